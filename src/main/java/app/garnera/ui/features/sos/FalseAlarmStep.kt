package app.garnera.ui.features.sos

/**
 * Steps of the two-step false-alarm confirmation on the SOS screen.
 */
internal enum class FalseAlarmStep {
    NONE,
    FIRST,
    SECOND,
}
