/*
 * Actions that BookingStateMachine.transition maps to a next booking status.
 */
package app.garnera.shared.state

enum class BookingAction { HOST_CONFIRM, HOST_CANCEL, GUEST_CANCEL, GUEST_CHECKIN, HOST_CHECKIN, COMPLETE, EMERGENCY_CANCEL }
