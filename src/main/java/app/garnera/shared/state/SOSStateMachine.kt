/*
 * Validates SOS alert transitions without keeping state, returning the next SOSStatus or a French
 * denial reason. ARM and DISARM toggle between IDLE and ARMED, TRIGGER fires from either, and
 * RESOLVE closes a triggered alert.
 */
package app.garnera.shared.state

object SOSStateMachine {

    fun transition(current: SOSStatus, action: SOSAction): SOSTransitionResult {
        return when (action) {
            SOSAction.ARM -> when (current) {
                SOSStatus.IDLE -> SOSTransitionResult.Ok(SOSStatus.ARMED)
                else -> SOSTransitionResult.Denied("Seul IDLE peut passer en ARMED")
            }
            // Arming is optional, since TRIGGER works straight from IDLE. RESOLVED accepts no
            // action, so it is final.
            SOSAction.TRIGGER -> when (current) {
                SOSStatus.IDLE, SOSStatus.ARMED -> SOSTransitionResult.Ok(SOSStatus.TRIGGERED)
                else -> SOSTransitionResult.Denied("SOS deja declenche ou resolu")
            }
            SOSAction.RESOLVE -> when (current) {
                SOSStatus.TRIGGERED -> SOSTransitionResult.Ok(SOSStatus.RESOLVED)
                else -> SOSTransitionResult.Denied("Rien a resoudre")
            }
            SOSAction.DISARM -> when (current) {
                SOSStatus.ARMED -> SOSTransitionResult.Ok(SOSStatus.IDLE)
                else -> SOSTransitionResult.Denied("Seul ARMED peut etre desarme")
            }
        }
    }
}
