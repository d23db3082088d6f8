package app.garnera.ui.features.session

import android.content.Context
import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Gestion du maintien long (2s) – isolée pour SessionEnCoursScreen. */
internal suspend fun PressGestureScope.awaitSosLongPress(
    context: Context,
    viewModel: SessionEnCoursViewModel,
    onSOS: () -> Unit,
    sosLongPressProgress: MutableFloatState,
    @Suppress("UNUSED_PARAMETER") offset: Offset,
) {
    val startTs = System.currentTimeMillis()
    val duration = 2000L
    val tick = 32L
    try {
        coroutineScope {
            // Completes when the finger lifts: the hold then stops without SOS.
            val release = launch { tryAwaitRelease() }
            while (true) {
                delay(tick)
                if (release.isCompleted) break
                // Elapsed time is read from the clock rather than by counting ticks, since each
                // delay can run longer than 32 ms.
                val elapsed = System.currentTimeMillis() - startTs
                // For example, 1000 ms elapsed gives 0.5, and anything past 2000 ms is clamped to
                // 1.
                sosLongPressProgress.floatValue = (elapsed.toFloat() / duration).coerceIn(0f, 1f)
                if (elapsed >= duration) {
                    hapticHeavy(context)
                    viewModel.triggerSOS()
                    onSOS()
                    break
                }
            }
            release.cancel()
        }
    } finally {
        // Remise à zéro de la progression et attente du relâchement, même en cas d'annulation
        sosLongPressProgress.floatValue = 0f
        tryAwaitRelease()
    }
}
