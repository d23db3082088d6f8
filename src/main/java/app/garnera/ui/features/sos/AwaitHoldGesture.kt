package app.garnera.ui.features.sos

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Tracks a press-and-hold gesture: reports press progress and fires [onTrigger] when held
 * long enough, or calls [onCancelled] when all pointers are released before that.
 */
internal suspend fun AwaitPointerEventScope.awaitHoldGesture(
    scope: CoroutineScope,
    onCancelled: () -> Unit,
    onHoldProgressChange: (Float) -> Unit,
    onTrigger: () -> Unit,
) {
    // requireUnconsumed = false lets a press that another handler already consumed still start the
    // hold.
    awaitFirstDown(requireUnconsumed = false)
    val pressStart = System.currentTimeMillis()
    // Runs in the given scope, so progress keeps ticking while this coroutine waits for pointer
    // events.
    val holdJob = scope.launch {
        runHoldProgress(
            pressStart = pressStart,
            onHoldProgressChange = onHoldProgressChange,
            onTrigger = onTrigger,
        )
    }
    try {
        while (true) {
            val event = awaitPointerEvent()
            val pressed = event.changes.any { it.pressed }
            if (!pressed) {
                // After onTrigger the loop has already finished, so a release then reports no
                // cancellation.
                if (holdJob.isActive) {
                    holdJob.cancel()
                    onCancelled()
                }
                break
            }
        }
    } catch (e: Throwable) {
        // The gesture was interrupted: stop the progress loop, report it and pass it on.
        if (holdJob.isActive) {
            holdJob.cancel()
            onCancelled()
        }
        throw e
    }
}
