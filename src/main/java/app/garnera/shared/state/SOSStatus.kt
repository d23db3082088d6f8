/*
 * States of an SOS alert; RESOLVED has no outgoing transition.
 */
package app.garnera.shared.state

enum class SOSStatus { IDLE, ARMED, TRIGGERED, RESOLVED }
