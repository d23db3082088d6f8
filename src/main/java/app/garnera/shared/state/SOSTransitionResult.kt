package app.garnera.shared.state

/**
 * Same shape as TransitionResult, carrying SOSStatus instead of BookingStatus.
 */
sealed class TransitionResult2 {
    data class Ok(val next: SOSStatus) : TransitionResult2()
    data class Denied(val reason: String) : TransitionResult2()
    fun isOk(): Boolean = this is Ok
}
