/*
 * Draws the settings screen as one scrolling column of sections. Every value it shows comes from
 * SettingsViewModel's uiState, and every change the user makes goes back through a view-model
 * setter, so the switches and fields hold no values of their own. Three overlays sit above the
 * Scaffold: the PIN sheet, the export confirmation and the account-deletion dialog. Each is driven
 * by a flag remembered in this composable. The buddy phone flow has three steps: edit a draft that
 * the view model validates, save it, or send a test SMS, asking for the SMS permission first when
 * it is missing. Leaving the screen only happens through the navigation callbacks the caller
 * passes in.
 */
package app.garnera.ui.features.profile

import android.Manifest
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.garnera.shared.validators.PhoneValidator
import app.garnera.ui.designsystem.GarneraButton
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.GarneraDangerButton
import app.garnera.ui.designsystem.GarneraErrorBanner
import app.garnera.ui.designsystem.GarneraInput
import app.garnera.ui.designsystem.GarneraSecondaryButton
import app.garnera.ui.features.settings.PinSetupSheet
import app.garnera.util.isPermissionGranted
import app.garnera.util.rememberPermissionRequester

@OptIn(ExperimentalMaterial3Api::class)
@Suppress("LongParameterList", "LongMethod", "CognitiveComplexMethod", "CyclomaticComplexMethod")
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onLoggedOut: () -> Unit,
    onGererConsentements: () -> Unit = {},
    onGestionPrestations: () -> Unit = {},
    onChangeEmail: () -> Unit = {},
    onChangePassword: () -> Unit = {},
    onMentionsLegales: () -> Unit = {},
    onCguClick: () -> Unit = {},
    onPrivacyClick: () -> Unit = {},
    viewModel: SettingsViewModel = hiltViewModel(),
) {
    // The state is collected with lifecycle awareness, so collection pauses while the screen is
    // below STARTED. Each new state recomposes every section below, and the toggles, fields and
    // banners all read it.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Back from "Mes consentements", which sets the same pref, the switch shows it again.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.setAnalytics(viewModel.prefs.analyticsOptIn) }
    val context = LocalContext.current
    // The dialog and sheet flags use remember rather than rememberSaveable, so they reset to
    // closed if the composition is recreated. They never reach the view model.
    var showDeleteDialog by remember { mutableStateOf(false) }
    var showExportDialog by remember { mutableStateOf(false) }
    // null means no sheet is shown. Any other value opens PinSetupSheet at the bottom of this
    // function and is passed to it as its mode.
    var pinSheetMode by remember { mutableStateOf<String?>(null) } // "create"/"change"/"disable"

    // The only key is context, so the permission check runs when the screen is first composed and
    // that answer is reused on every recomposition after that.
    val smsPermissionGranted = remember(context) {
        isPermissionGranted(context, Manifest.permission.SEND_SMS)
    }
    // The callback is rebuilt whenever state changes. That way, when the permission result
    // arrives, it reads the current buddyPhoneDraft and not the draft from an earlier composition.
    val onSmsResult = remember(state, context) { { granted: Boolean ->
        if (granted) {
            // If normalizeFR yields null, the draft is sent exactly as it is stored in state.
            val phone = PhoneValidator.normalizeFR(state.buddyPhoneDraft) ?: state.buddyPhoneDraft
            sendBuddyTestSms(context, phone)
        }
    } }
    // The returned function is called by the test button when permission was missing. The user's
    // answer is then handed to onSmsResult.
    val requestSms = rememberPermissionRequester(Manifest.permission.SEND_SMS, onSmsResult)

    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Retour",
                            tint = GarneraColors.textPrimary,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = GarneraColors.background),
            )
        },
        containerColor = GarneraColors.background,
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Each switch shows the value held in state, so a flip only stays on screen once the
            // view model publishes the new value.
            SectionHeader("Compte")
            SettingToggleRow(
                title = "Verrou biometrique",
                subtitle = "Face ID / empreinte a l'ouverture",
                checked = state.biometricEnabled,
                onCheckedChange = remember(viewModel) { { v -> viewModel.setBiometricEnabled(v) } },
            )
            SettingToggleRow(
                title = "Secouer pour SOS",
                subtitle = "3 secousses = alerte discrete",
                checked = state.shakeSOSEnabled,
                onCheckedChange = remember(viewModel) { { v -> viewModel.setShakeSOSEnabled(v) } },
            )
            SettingToggleRow(
                title = "Notifications vagues",
                subtitle = "Masque les contenus sur ecran verrouille",
                checked = state.vagueNotifs,
                onCheckedChange = remember(viewModel) { { v -> viewModel.setVagueNotifs(v) } },
            )

            HorizontalDivider(color = GarneraColors.inputBorder.copy(alpha = 0.4f))
            SectionHeader("Securite")

            // The row only records which action was chosen. Opening the sheet and refreshing the
            // PIN state afterwards both happen in the pinSheetMode block after the Scaffold.
            PinSettingRow(
                isPinEnabled = state.isPinEnabled,
                onConfigure = { pinSheetMode = "create" },
                onChange = { pinSheetMode = "change" },
                onDisable = { pinSheetMode = "disable" },
            )

            HorizontalDivider(color = GarneraColors.inputBorder.copy(alpha = 0.4f))
            SectionHeader("Securite & buddy")
            // Every keystroke goes to setBuddyPhoneDraft. buddyPhoneError comes back in state and
            // drives both the error flag and the message under the field. The check-mark icon
            // appears for any non-blank draft, even one that has an error.
            GarneraInput(
                value = state.buddyPhoneDraft,
                onValueChange = remember(viewModel) { { v -> viewModel.setBuddyPhoneDraft(v) } },
                label = "Numero du buddy (+33...)",
                modifier = Modifier.fillMaxWidth(),
                placeholder = "+33612345678",
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                hasError = state.buddyPhoneError != null,
                error = state.buddyPhoneError,
                trailingIcon = if (state.buddyPhoneDraft.isBlank()) null else {
                    { Text("\u2713", color = GarneraColors.success, fontSize = 14.sp) }
                },
            )
            // Alignment.Top keeps both buttons level even if one of them grows taller.
            Row(verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Both buttons use the same enable rule: the draft is non-blank and
                // buddyPhoneError is null. With no error, saving is left to the view model's
                // saveBuddyPhone.
                GarneraButton(
                    text = "Enregistrer",
                    onClick = { viewModel.saveBuddyPhone() },
                    enabled = state.buddyPhoneDraft.isNotBlank() && state.buddyPhoneError == null,
                    modifier = Modifier.weight(1f),
                )
                GarneraSecondaryButton(
                    text = "Tester (SMS)",
                    modifier = Modifier.weight(1f),
                    enabled = state.buddyPhoneDraft.isNotBlank() && state.buddyPhoneError == null,
                    onClick = {
                        val phone = state.buddyPhoneDraft.trim()
                        if (phone.isBlank()) return@GarneraSecondaryButton
                        if (smsPermissionGranted) {
                            // The number is normalized when normalizeFR returns a value. Otherwise
                            // the trimmed text is sent.
                            val safe = PhoneValidator.normalizeFR(phone) ?: phone
                            sendBuddyTestSms(context, safe)
                        } else {
                            // Without permission, sending moves to onSmsResult. That callback
                            // sends only when granted is true, so a refusal sends nothing.
                            requestSms()
                        }
                    },
                )
            }
            // The confirmation line appears when buddySaved is true. Tapping the check mark calls
            // dismissBuddySaved, which is the only way to hide it from this screen.
            AnimatedVisibility(visible = state.buddySaved) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Text(
                        text = "\u2713",
                        color = GarneraColors.success,
                        fontSize = 12.sp,
                        modifier = Modifier.clickable { viewModel.dismissBuddySaved() },
                    )
                    Text(
                        text = "Numero enregistre. Le SMS partira si tu nous envoies un signal.",
                        color = GarneraColors.success,
                        fontSize = 12.sp,
                    )
                }
            }

            HorizontalDivider(color = GarneraColors.inputBorder.copy(alpha = 0.4f))
            SectionHeader("Notifications")
            // This switch is also re-synced from prefs on every resume by the lifecycle effect
            // near the top, so a change made elsewhere shows up here.
            SettingToggleRow(
                title = "Statistiques anonymisees",
                subtitle = "Aide a ameliorer Garnera",
                checked = state.analytics,
                onCheckedChange = remember(viewModel) { { v -> viewModel.setAnalytics(v) } },
            )

            HorizontalDivider(color = GarneraColors.inputBorder.copy(alpha = 0.4f))
            SectionHeader("Confidentialite (RGPD)")
            GarneraSecondaryButton(
                text = "Gerer mes consentements",
                onClick = onGererConsentements,
                modifier = Modifier.fillMaxWidth(),
            )
            // While isExporting is true, the button is disabled and shows the in-progress label,
            // so no second export can start from it. The progress bar below shows under the same
            // condition.
            GarneraSecondaryButton(
                text = if (state.isExporting) "Export en cours..." else "Exporter mes donnees (Art. 15)",
                onClick = { showExportDialog = true },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.isExporting,
            )
            if (state.isExporting) {
                LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth(),
                    color = GarneraColors.primary,
                    trackColor = GarneraColors.surface,
                )
            }
            // The message line shows only while exportMessage is non-null. Tapping its check mark
            // calls dismissExportMessage.
            state.exportMessage?.let {
                AnimatedVisibility(visible = true) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(
                            text = "\u2713",
                            color = GarneraColors.textSecondary,
                            fontSize = 12.sp,
                            modifier = Modifier.clickable { viewModel.dismissExportMessage() },
                        )
                        Text(it, color = GarneraColors.textSecondary, fontSize = 12.sp)
                    }
                }
            }
            // onRetry calls exportData directly, so a retry skips the confirmation dialog that the
            // first export went through.
            state.exportError?.let { err ->
                GarneraErrorBanner(
                    message = err,
                    onRetry = remember(viewModel, context) { { viewModel.exportData(context) } },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // This is a navigation callback only. The default is an empty lambda, so nothing
            // happens unless the caller supplies one.
            GarneraSecondaryButton(
                text = "Gerer mes prestations (Host)",
                onClick = onGestionPrestations,
                modifier = Modifier.fillMaxWidth(),
            )

            HorizontalDivider(color = GarneraColors.inputBorder.copy(alpha = 0.4f))
            SectionHeader("Mon compte")
            // Each navigation row just calls the lambda it is given. Most of these default to
            // empty lambdas in the signature.
            SettingNavRow(title = "Modifier l'email", onClick = onChangeEmail)
            SettingNavRow(title = "Modifier le mot de passe", onClick = onChangePassword)

            HorizontalDivider(color = GarneraColors.inputBorder.copy(alpha = 0.4f))
            SectionHeader("Informations legales")
            SettingNavRow(title = "Mentions legales", onClick = onMentionsLegales)
            SettingNavRow(title = "CGU", onClick = onCguClick)
            SettingNavRow(title = "Politique de confidentialite", onClick = onPrivacyClick)

            HorizontalDivider(color = GarneraColors.inputBorder.copy(alpha = 0.4f))
            SectionHeader("A propos")
            Text("Version alpha : 1.0.0-alpha", color = GarneraColors.textSecondary, fontSize = 13.sp)
            Text("Backend : api.service.example", color = GarneraColors.textSecondary, fontSize = 13.sp)
            Text("Alpha famille (GARNERA-FAMILY-2026). Pas de paiement.", color = GarneraColors.textDisabled, fontSize = 12.sp)

            HorizontalDivider(color = GarneraColors.inputBorder.copy(alpha = 0.4f))
            SectionHeader("Zone danger")
            // The view model's logout runs first, and the caller's onLoggedOut navigation runs
            // after it, in that order within the same click.
            GarneraSecondaryButton(
                text = "Se deconnecter",
                onClick = { viewModel.logout(); onLoggedOut() },
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(4.dp))
            GarneraDangerButton(
                text = "Supprimer mon compte",
                onClick = { showDeleteDialog = true },
                modifier = Modifier.fillMaxWidth(),
            )

            // The bottom spacer leaves room under the delete button when the column is scrolled to
            // the end.
            Spacer(Modifier.height(24.dp))
        }
    }

    // This is drawn after the Scaffold, so the sheet sits above the screen whenever pinSheetMode
    // holds a mode.
    pinSheetMode?.let { mode ->
        val prefs = viewModel.prefs
        // Dismissal first clears the mode, which closes the sheet. It then asks the view model to
        // re-read the PIN state, so PinSettingRow switches between Configurer and
        // Modifier/Desactiver to match what the sheet did.
        val onPinSheetDone = remember(viewModel) {
            {
                pinSheetMode = null
                viewModel.refreshPinState()
            }
        }
        // The sheet receives viewModel.prefs and works on it directly. The view model's
        // isPinEnabled only catches up through refreshPinState when the sheet is dismissed.
        PinSetupSheet(
            mode = mode,
            prefs = prefs,
            onDismiss = onPinSheetDone,
        )
    }

    // Confirming closes the dialog before exportData starts. Progress and outcome then show on the
    // screen through isExporting, exportMessage and exportError.
    if (showExportDialog) {
        AlertDialog(
            onDismissRequest = { showExportDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showExportDialog = false
                    viewModel.exportData(context)
                }) { Text("Telecharger JSON", color = GarneraColors.primary) }
            },
            dismissButton = {
                TextButton(onClick = { showExportDialog = false }) { Text("Annuler", color = GarneraColors.textSecondary) }
            },
            title = { Text("Exporter mes donnees", color = GarneraColors.textPrimary) },
            text = {
                Text(
                    "Tu vas recevoir un fichier JSON contenant tes donnees (Droit d'acces, art. 15 RGPD).",
                    color = GarneraColors.textSecondary,
                )
            },
            containerColor = GarneraColors.surface,
        )
    }

    if (showDeleteDialog) {
        // Annuler also clears deleteConfirmText, so the next time the dialog opens its field
        // starts empty. Closing by tapping outside only hides the dialog.
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        // The dialog stays up while the deletion runs, so its spinner and error show.
                        viewModel.deleteAccount { showDeleteDialog = false; onLoggedOut() }
                    },
                    enabled = (state.deleteConfirmText == "SUPPRIMER") && !state.isDeletingAccount,
                ) {
                    // While isDeletingAccount is true, a small spinner replaces the confirm label
                    // inside the button.
                    if (state.isDeletingAccount) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            strokeWidth = 2.dp,
                            color = GarneraColors.primary,
                        )
                    } else {
                        Text("Confirmer la suppression", color = GarneraColors.error)
                    }
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    showDeleteDialog = false
                    viewModel.setDeleteConfirmText("")
                }) { Text("Annuler", color = GarneraColors.textSecondary) }
            },
            title = { Text("Supprimer votre compte ?", color = GarneraColors.error) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(
                        "Cette action est irreversible. Toutes tes donnees seront effacees dans 30 jours.",
                        color = GarneraColors.textSecondary,
                    )
                    // A blank field shows no error. Any other text that is not exactly "SUPPRIMER"
                    // marks the field as wrong.
                    GarneraInput(
                        value = state.deleteConfirmText,
                        onValueChange = remember(viewModel) { { v -> viewModel.setDeleteConfirmText(v); Unit } },
                        label = "Tape SUPPRIMER pour confirmer",
                        hasError = state.deleteConfirmText.isNotBlank() && state.deleteConfirmText != "SUPPRIMER",
                    )
                    // The error banner here has no retry action. If the word is still typed
                    // correctly and no deletion is running, the confirm button is enabled again
                    // for another try.
                    state.deleteError?.let { err ->
                        GarneraErrorBanner(message = err)
                    }
                }
            },
            containerColor = GarneraColors.surface,
        )
    }
}

/**
 * Shows Configurer when no PIN is set, and Modifier plus Desactiver when one is. Each button only
 * calls its callback and leaves the sheet to the caller.
 */
@Composable
private fun PinSettingRow(
    isPinEnabled: Boolean,
    onConfigure: () -> Unit,
    onChange: () -> Unit,
    onDisable: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the two text lines take the width the buttons leave free, so the buttons
        // stay at the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "Code PIN secondaire",
                color = GarneraColors.textPrimary,
                fontSize = 14.sp,
            )
            Text(
                text = "6 chiffres, fallback si biometrie indisponible. Optionnel.",
                color = GarneraColors.textSecondary,
                fontSize = 12.sp,
            )
        }
        Spacer(Modifier.width(8.dp))
        if (!isPinEnabled) {
            TextButton(onClick = onConfigure) {
                Text("Configurer", color = GarneraColors.primary, fontSize = 13.sp)
            }
        } else {
            TextButton(onClick = onChange) {
                Text("Modifier", color = GarneraColors.primary, fontSize = 13.sp)
            }
            TextButton(onClick = onDisable) {
                Text("Desactiver", color = GarneraColors.error, fontSize = 13.sp)
            }
        }
    }
}

/**
 * Draws a small primary-coloured title that starts each group of settings. The padding adds a
 * little space on top of the column's 12dp spacing.
 */
@Composable
private fun SectionHeader(title: String) {
    Text(
        text = title,
        color = GarneraColors.primary,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(top = 4.dp, bottom = 2.dp),
    )
}

/**
 * The whole row responds to taps. clickable comes before padding in the modifier chain, so the
 * touch area and ripple include the 12dp vertical padding.
 */
@Composable
private fun SettingNavRow(title: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight pushes the arrow to the right edge, and long titles wrap instead of pushing
        // the icon out. The arrow has no content description, so screen readers read only the
        // title.
        Text(title, color = GarneraColors.textPrimary, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = GarneraColors.textSecondary,
        )
    }
}

/**
 * Stateless toggle row. The caller supplies checked and gets the new value through
 * onCheckedChange; nothing is stored here.
 */
@Composable
private fun SettingToggleRow(
    title: String,
    subtitle: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = GarneraColors.textPrimary, fontSize = 14.sp)
            Text(subtitle, color = GarneraColors.textSecondary, fontSize = 12.sp)
        }
        // When checked, the thumb is full primary and the track is primary at 40% alpha. Unchecked
        // colours stay at the SwitchDefaults values.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(
                checkedThumbColor = GarneraColors.primary,
                checkedTrackColor = GarneraColors.primary.copy(alpha = 0.4f),
            ),
        )
    }
}

/**
 * Envoie un SMS de test au numero du buddy via SmsManager.
 * Les erreurs d'envoi sont ignorees.
 */
private fun sendBuddyTestSms(
    context: android.content.Context,
    phone: String,
) {
    // From API 31 (S) on, the SmsManager comes from getSystemService, which may return null, hence
    // the safe call below. Older releases use getDefault, which is deprecated at that level.
    val sms = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
        context.getSystemService(android.telephony.SmsManager::class.java)
    } else {
        @Suppress("DEPRECATION")
        android.telephony.SmsManager.getDefault()
    }
    // The first null is the service-centre address, so the default one is used. The last two nulls
    // mean no sent or delivery PendingIntent is registered. The Result is dropped, so the screen
    // gets no signal about whether the message left.
    runCatching {
        sms?.sendTextMessage(
            phone,
            null,
            "Garnera : ceci est un test de ton buddy. Si tu recois ce message, tout est bien configure.",
            null,
            null,
        )
    }
}
