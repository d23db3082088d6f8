/*
 * Result of an SOS status transition: Ok holds the status to move to, and Denied holds the reason
 * it was refused.
 */
package app.garnera.shared.state

/**
 * Same shape as TransitionResult, carrying SOSStatus instead of BookingStatus.
 */
sealed class SOSTransitionResult {
    data class Ok(val next: SOSStatus) : SOSTransitionResult()
    data class Denied(val reason: String) : SOSTransitionResult()
    fun isOk(): Boolean = this is Ok
}
