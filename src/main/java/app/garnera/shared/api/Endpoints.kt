/*
 * Holds backend route paths. Fixed routes are constants, and routes with a variable segment are
 * functions that insert an id or code. Every path is relative and starts with a slash, so callers
 * join it to a base URL. Arguments go into the path as given, with no URL encoding, so a value
 * containing a slash or query character changes the path.
 */
package app.garnera.shared.api

/**
 * Endpoints backend.
 */
object Endpoints {
  // Auth
  const val LOGIN = "/auth/login"
  const val LOGOUT = "/auth/logout"
  const val REFRESH = "/auth/refresh"
  const val REGISTER = "/auth/register"
  const val FORGOT_PASSWORD = "/auth/forgot-password"
  const val RESET_PASSWORD = "/auth/reset-password"
  const val CHANGE_PASSWORD = "/auth/change-password"

  // Users
  const val ME = "/users/me"
  /**
   * Same string as ME, so either constant reaches the same route.
   */
  const val USER_ME = "/users/me"
  const val USER_ME_KYC = "/users/me/kyc"

  // Buddies
  const val BUDDIES = "/buddies"
  /**
   * Example: buddy("42") gives "/buddies/42", and buddyAccept("42") appends "/accept" to that.
   */
  fun buddy(id: String) = "/buddies/$id"
  fun buddyAccept(id: String) = "/buddies/$id/accept"
  fun buddyDecline(id: String) = "/buddies/$id/decline"

  // Bookings
  const val BOOKINGS = "/bookings"

  // Conversations & messages
  const val CONVERSATIONS = "/conversations"
  fun conversationById(id: String) = "/conversations/$id"
  fun messagesByConversation(id: String) = "/conversations/$id/messages"

  // SOS
  const val SOS_TRIGGER = "/sos/trigger"
  const val SOS_CHECKIN = "/sos/checkin"
  const val SOS_CHECKOUT = "/sos/checkout"
  /**
   * The alert id, not a booking id, sits in the path segment before "/cancel".
   */
  fun sosCancelAlert(alertId: String) = "/sos/alerts/$alertId/cancel"

  // Discovery
  const val CATALOG = "/catalog"
  const val CATEGORIES = "/catalog/categories"
  const val PRESTATAIRES = "/prestataires"
  const val HOME = "/home"
  fun prestataireById(id: String) = "/prestataires/$id"

  // Prestataire self-service
  const val PRESTATAIRE_ME = "/prestataires/me"
  const val PRESTATAIRE_ME_ANALYTICS = "/prestataires/me/analytics"

  // Invitations
  fun invitationValidate(code: String) = "/invitations/validate/$code"

  // Reviews
  const val REVIEWS = "/reviews"
  fun reviewsForUser(userId: String) = "/reviews/user/$userId"

  // Bookings (detail)
  fun bookingById(id: String) = "/bookings/$id"
  fun bookingAccept(id: String) = "/bookings/$id/accept"
  fun bookingDecline(id: String) = "/bookings/$id/decline"
  fun bookingCancel(id: String) = "/bookings/$id/cancel"
  fun bookingCheckin(id: String) = "/bookings/$id/checkin"
  fun bookingCheckout(id: String) = "/bookings/$id/checkout"
  fun bookingComplete(id: String) = "/bookings/$id/complete"

  // Consent sur booking
  fun consentByBooking(bookingId: String) = "/consent/bookings/$bookingId/consent"
  fun consentSign(bookingId: String) = "/consent/bookings/$bookingId/consent/sign"

  // Tip
  fun bookingTip(id: String) = "/bookings/$id/tip"

  // DSA + GDPR
  const val DSA_REPORT = "/dsa/report"
  const val GDPR_CONSENT = "/gdpr/consent"
  /**
   * Sits under /users/me alongside USER_ME_KYC.
   */
  const val USER_ME_EXPORT = "/users/me/data-export"
}
