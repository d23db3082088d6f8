/*
 * Decides whether an action may move a booking on from its current status, returning the next
 * status or a French denial reason. It keeps no state: callers supply the status, action, actor
 * role and consent flag, and must store the Ok status themselves.
 */
package app.garnera.shared.state

import app.garnera.shared.models.BookingStatus
import app.garnera.shared.models.UserRole

object BookingStateMachine {

    fun transition(
        current: BookingStatus,
        action: BookingAction,
        actorRole: UserRole,
        isConsentSigned: Boolean = false
    ): TransitionResult {
        // Terminal checks run first, so every action, cancels included, is denied on a completed
        // or cancelled booking.
        if (current == BookingStatus.COMPLETED) return TransitionResult.Denied("Session terminee")
        if (current == BookingStatus.CANCELLED) return TransitionResult.Denied("Session annulee")

        return when (action) {
            BookingAction.HOST_CONFIRM -> when {
                // Any role but CLIENT may confirm, and only from PENDING.
                actorRole == UserRole.CLIENT -> TransitionResult.Denied("Seul le prestataire peut accepter")
                current != BookingStatus.PENDING -> TransitionResult.Denied("Session deja acceptee")
                else -> TransitionResult.Ok(BookingStatus.ACCEPTED)
            }
            // Cancels succeed from any open status, for any role.
            BookingAction.HOST_CANCEL,
            BookingAction.GUEST_CANCEL,
            BookingAction.EMERGENCY_CANCEL -> TransitionResult.Ok(BookingStatus.CANCELLED)
            BookingAction.GUEST_CHECKIN,
            BookingAction.HOST_CHECKIN -> when {
                // Status is checked before consent; actorRole is not consulted for either
                // check-in.
                current != BookingStatus.ACCEPTED -> TransitionResult.Denied("Confirmation requise avant check-in")
                !isConsentSigned -> TransitionResult.Denied("Consentement non signe par les deux")
                else -> TransitionResult.Ok(BookingStatus.IN_PROGRESS)
            }
            BookingAction.COMPLETE -> when {
                current != BookingStatus.IN_PROGRESS -> TransitionResult.Denied("Session pas en cours")
                else -> TransitionResult.Ok(BookingStatus.COMPLETED)
            }
        }
    }

    /**
     * Mirrors the terminal checks at the top of transition.
     */
    fun canCancel(current: BookingStatus): Boolean =
        current != BookingStatus.COMPLETED && current != BookingStatus.CANCELLED
}
