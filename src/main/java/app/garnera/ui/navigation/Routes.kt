/*
 * Holds the route strings for the navigation graph. The constants are the patterns that
 * destinations register, where "{name}" marks a path argument. The functions build concrete routes
 * by placing a value after the same prefix. Each builder has to keep its prefix in step with its
 * pattern: bookingDetail("42") gives "booking/42", which matches "booking/{id}" with id = "42".
 */
package app.garnera.ui.navigation

object Routes {
    const val SPLASH = "splash"
    const val ONBOARDING_WELCOME = "onboarding_welcome"
    const val ONBOARDING_CONSENT = "onboarding_consent"
    const val ONBOARDING_PROFILE = "onboarding_profile"
    const val AUTH = "auth"
    const val LOGIN = "login"
    const val SIGNUP = "signup"
    const val FORGOT_PASSWORD = "forgot_password"
    const val PIN_LOCK = "pin_lock"
    const val MAIN = "main"
    /**
     * The argument is named id, and RootNavigationBookingDetailContent reads it back with
     * getString("id").
     */
    const val BOOKING_DETAIL = "booking/{id}"
    const val HOST_PROFILE = "host/{id}"
    const val CONSENT = "consent/{bookingId}"
    const val CHAT = "chat/{conversationId}"
    const val SETTINGS = "settings"
    const val SOS = "sos/{bookingId}"
    const val EDIT_PROFILE = "profile/edit"
    const val ANALYTICS = "analytics"
    const val BUDDIES = "buddies"
    /**
     * SOS, CONSENT, REVIEW, TIP and this route all use the name bookingId, so only the prefix
     * tells them apart.
     */
    const val SESSION_EN_COURS = "session/{bookingId}"
    const val BOOKING_FLOW = "book/{hostId}"
    const val REVIEW = "review/{bookingId}"
    const val TIP = "tip/{bookingId}"

    /**
     * These routes have no placeholders and are passed to navigate exactly as written.
     */
    const val MANAGE_CONSENTS = "manage_consents"
    const val CHANGE_EMAIL = "change_email"
    const val CGU = "cgu"
    const val CHANGE_PASSWORD = "change_password"
    const val PRIVACY = "privacy"
    const val MENTIONS_LEGALES = "mentions_legales"
    const val GESTION_PRESTATIONS = "gestion_prestations"

    /**
     * Values are inserted without encoding, so an id must be a single path segment: "a/b" would
     * give "booking/a/b", which does not match "booking/{id}".
     */
    fun bookingDetail(id: String) = "booking/$id"
    fun hostProfile(id: String) = "host/$id"
    fun consent(bookingId: String) = "consent/$bookingId"
    fun chat(conversationId: String) = "chat/$conversationId"
    fun sos(bookingId: String) = "sos/$bookingId"
    fun sessionEnCours(bookingId: String) = "session/$bookingId"
    fun bookingFlow(hostId: String) = "book/$hostId"
    fun review(bookingId: String) = "review/$bookingId"
    fun tip(bookingId: String) = "tip/$bookingId"
}
