package app.garnera.ui.features.sos

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Reports press progress while the hold gesture is active and fires [onTrigger]
 * once the press has lasted 2000 ms; progress is refreshed every 32 ms.
 */
internal suspend fun CoroutineScope.runHoldProgress(
    pressStart: Long,
    onHoldProgressChange: (Float) -> Unit,
    onTrigger: () -> Unit,
) {
    var triggered = false
    // Ends after onTrigger runs once, or when the scope is cancelled.
    while (!triggered && isActive) {
        val elapsed = System.currentTimeMillis() - pressStart
        // Clamped to 0..1: 500 ms held gives 0.25, and any time past 2000 ms gives 1.
        val progress = (elapsed / SOS_HOLD_MS.toFloat()).coerceIn(0f, 1f)
        onHoldProgressChange(progress)
        if (elapsed >= SOS_HOLD_MS) {
            triggered = true
            onTrigger()
        } else {
            delay(HOLD_TICK_MS)
        }
    }
}
