/*
 * Booking transition outcome: Ok carries the next status, Denied a user-facing reason.
 */
package app.garnera.shared.state

import app.garnera.shared.models.BookingStatus

sealed class TransitionResult {
    data class Ok(val next: BookingStatus) : TransitionResult()
    data class Denied(val reason: String) : TransitionResult()
    fun isOk(): Boolean = this is Ok
}
