package app.garnera.shared.state

object SOSStateMachine {

    /**
     * RESOLVED has no outgoing transition: every action from it is denied.
     */
    fun transition(current: SOSStatus, action: SOSAction): TransitionResult2 {
        return when (action) {
            SOSAction.ARM -> when (current) {
                SOSStatus.IDLE -> TransitionResult2.Ok(SOSStatus.ARMED)
                else -> TransitionResult2.Denied("Seul IDLE peut passer en ARMED")
            }
            // IDLE is accepted too, so an alert can fire without arming first.
            SOSAction.TRIGGER -> when (current) {
                SOSStatus.IDLE, SOSStatus.ARMED -> TransitionResult2.Ok(SOSStatus.TRIGGERED)
                else -> TransitionResult2.Denied("SOS deja declenche ou resolu")
            }
            SOSAction.RESOLVE -> when (current) {
                SOSStatus.TRIGGERED -> TransitionResult2.Ok(SOSStatus.RESOLVED)
                else -> TransitionResult2.Denied("Rien a resoudre")
            }
            // Returning to IDLE lets the ARM/DISARM cycle repeat.
            SOSAction.DISARM -> when (current) {
                SOSStatus.ARMED -> TransitionResult2.Ok(SOSStatus.IDLE)
                else -> TransitionResult2.Denied("Seul ARMED peut etre desarme")
            }
        }
    }
}
