package app.garnera.ui.features.sos

/**
 * Private to this file, so only code here can use these steps.
 */
private enum class FalseAlarmStep {
    NONE,
    FIRST,
    SECOND,
}
