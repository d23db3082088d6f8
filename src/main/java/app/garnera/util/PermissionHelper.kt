package app.garnera.util

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

fun isPermissionGranted(ctx: Context, permission: String): Boolean =
    ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED

/**
 * Returns a lambda the caller can invoke to trigger the system permission dialog.
 * The [onResult] callback receives true if granted, false if denied.
 */
@Composable
fun rememberPermissionRequester(
    permission: String,
    onResult: (Boolean) -> Unit
): () -> Unit {
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = onResult
    )
    // Keyed on the launcher so callers receive the same lambda across recompositions.
    return remember(launcher) { { launcher.launch(permission) } }
}

@Composable
fun rememberMultiplePermissionsRequester(
    permissions: List<String>,
    onResult: (Map<String, Boolean>) -> Unit
): () -> Unit {
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions(),
        onResult = onResult
    )
    // The permissions list is read when the lambda was first created.
    return remember(launcher) { { launcher.launch(permissions.toTypedArray()) } }
}

/**
 * Tracks whether [permission] is granted and always renders [content] with the
 * current grant state and a lambda that requests the permission.
 *
 * Usage:
 *   PermissionGate(permission) { granted, requestGrant ->
 *     // decide what to show based on granted
 *   }
 */
@Composable
fun PermissionGate(
    permission: String,
    rationale: String = "",
    content: @Composable (granted: Boolean, requestGrant: () -> Unit) -> Unit
) {
    val context = LocalContext.current
    // Seeded from the current grant state, so content sees the correct value on the first frame.
    var granted by remember { mutableStateOf(isPermissionGranted(context, permission)) }
    // The dialog result overwrites the tracked state directly, granted or denied.
    val requestGrant = rememberPermissionRequester(permission) { result -> granted = result }

    // Re-check the grant state after each successful composition
    val checkAgain = remember(context, permission) { { granted = isPermissionGranted(context, permission) } }
    // SideEffect runs after every successful recomposition, so a grant changed outside the dialog
    // shows up only when something recomposes.
    androidx.compose.runtime.SideEffect { checkAgain() }

    // content is called whether or not the permission is granted.
    content(granted, requestGrant)
}
