package app.garnera

import android.Manifest
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.fragment.app.FragmentActivity
import app.garnera.data.AppPrefs
import app.garnera.ui.AppRoot
import app.garnera.ui.designsystem.Body
import app.garnera.ui.designsystem.Eyebrow
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.Title
import app.garnera.ui.theme.GarneraTheme
import app.garnera.util.isPermissionGranted
import app.garnera.util.rememberPermissionRequester
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Activité unique : les portes (code famille, verrou) puis la navigation. Les raccourcis du lanceur
 * (`app.garnera.action.SOS` / `.SESSIONS`), le SOS par secousse et le check-in de la notification du
 * dead man's switch (`app.garnera.action.CHECKIN` + `bookingId`) arrivent par [onNewIntent].
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var prefs: AppPrefs

    private var shortcutAction by mutableStateOf<String?>(null)

    /** Counts the intents, so that the same action again (a second SOS) is handled again. */
    private var shortcutCount by mutableIntStateOf(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
        setContent {
            GarneraTheme {
                // The notification snackbar takes its own room below the screens: it covers none of
                // their controls.
                Column(Modifier.fillMaxSize()) {
                    Box(Modifier.weight(1f)) { AppRoot(shortcutAction = shortcutAction, shortcutCount = shortcutCount) }
                    NotificationPermissionRequest(this@MainActivity)
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        if (intent?.action == "app.garnera.action.CHECKIN") {
            // A check-in restarts the countdown from stage 0, as SOSRepository's check-in does.
            intent.getStringExtra("bookingId")?.let {
                prefs.resetEscalation(it)
                prefs.setLastCheckinTimestamp(it)
            }
        } else {
            shortcutAction = intent?.action
            shortcutCount++
        }
    }
}

/**
 * Wrapper Compose qui :
 * 1. Détecte si POST_NOTIFICATIONS est déjà accordée → no-op.
 * 2. Sinon, vérifie le rationale → AlertDialog explicatif.
 * 3. Sinon (rationale ne montre pas — 1ère demande ou "don't ask again") → Snackbar puis demande de permission.
 *
 * Le flag [permissionRequested] empêche le LaunchedEffect de relancer la détection une fois
 * qu'une demande a été initiée.
 */
@Composable
internal fun NotificationPermissionRequest(activity: FragmentActivity) {
    // Branche GrantedOk : vérifier si la permission est déjà accordée
    if (isPermissionGranted(activity, Manifest.permission.POST_NOTIFICATIONS)) {
        // No-op si déjà accordée.
        return
    }

    // These flags survive recomposition, so the branch chosen once stays fixed.
    var showRationaleDialog by remember { mutableStateOf(false) }
    var showSnackbar by remember { mutableStateOf(false) }
    var permissionRequested by remember { mutableStateOf(false) }

    // Lambda pour demander la permission (utilisée par le dialog et la snackbar)
    val requestNotif = rememberPermissionRequester(Manifest.permission.POST_NOTIFICATIONS) {
        // No-op callback — le résultat n'est pas exploité ici.
    }

    // Détection de la branche via le rationale au premier lancement
    LaunchedEffect(Unit) {
        // The remembered flag keeps detection from running twice while this composable stays in
        // composition. A dismissed dialog or snackbar is therefore never shown again here.
        if (permissionRequested) return@LaunchedEffect
        permissionRequested = true
        // This returns false both before the first request and after a permanent refusal, so both
        // cases take the snackbar path.
        val rationale = activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
        if (rationale) {
            showRationaleDialog = true
        } else {
            showSnackbar = true
        }
    }

    // Branche ShowRationale : AlertDialog explicatif
    if (showRationaleDialog) {
        // Dismissing, by "Plus tard" or outside tap, closes the dialog without requesting the
        // permission.
        AlertDialog(
            onDismissRequest = { showRationaleDialog = false },
            containerColor = GarneraColors.surface,
            title = { Title("Activer les notifications ?") },
            text = {
                Body(
                    "Garnera utilise les notifications pour te prévenir des bookings, sessions et SOS uniquement.\n\nSans ça tu risques de manquer un appel de tuteur ou une urgence SOS.",
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    showRationaleDialog = false
                    requestNotif()
                }) {
                    Eyebrow("Activer")
                }
            },
            dismissButton = {
                TextButton(onClick = { showRationaleDialog = false }) {
                    Eyebrow("Plus tard")
                }
            },
        )
    }

    // Branche ShouldWarn : Snackbar explicative (la demande est déclenchée une fois la snackbar terminée)
    if (showSnackbar) {
        // The host state lives only while the snackbar branch is composed.
        val hostState = remember { SnackbarHostState() }
        LaunchedEffect(showSnackbar) {
            hostState.showSnackbar(
                message = "Garnera utilise les notifications pour bookings, sessions et SOS uniquement.",
                actionLabel = "OK",
                duration = SnackbarDuration.Short,
            )
            showSnackbar = false
            // showSnackbar suspends until the snackbar is dismissed, times out or its action is
            // tapped, so the request follows in every case, not only on "OK".
            requestNotif()
        }
        SnackbarHost(hostState = hostState)
    }
}
