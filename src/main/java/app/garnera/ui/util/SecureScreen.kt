package app.garnera.ui.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext

/**
 * Marks the screen as secure, blocking screenshots and recent-apps previews.
 * The flag is cleared again when the composable leaves the composition.
 *
 * Usage: call inside a @Composable scope.
 *   SecureScreen()
 */
@Composable
fun SecureScreen() {
    val context = LocalContext.current
    // Keyed on Unit, the flag is set once on entering composition, not on each recomposition.
    DisposableEffect(Unit) {
        val activity = findActivity(context)
        activity?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        // Runs when the composable leaves composition, removing the flag from the same window.
        onDispose {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }
}

/**
 * Walks the ContextWrapper chain to its Activity; null means no window, so nothing is flagged.
 */
private fun findActivity(context: Context): Activity? {
    var ctx = context
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    return null
}
