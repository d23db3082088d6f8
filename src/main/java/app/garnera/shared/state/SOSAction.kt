/*
 * Actions that SOSStateMachine.transition applies to an SOS alert.
 */
package app.garnera.shared.state

enum class SOSAction { ARM, TRIGGER, RESOLVE, DISARM }
