/*
 * Runs a report flow in a bottom sheet, driven entirely by the ReportSheetViewModel state. Each
 * composition shows exactly one view, checked in this order: the success message, the category
 * list, then the form for the chosen category. A random key kept with rememberSaveable gives each
 * opening its own view model, and the same key survives recreation. Both the form's send button
 * and the dialog's confirm button call one shared submit lambda. The Pharos dialog is drawn over
 * the sheet whenever state.showPharosDialog is true.
 */
package app.garnera.ui.features.reports

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.garnera.ui.designsystem.GarneraButton
import app.garnera.ui.designsystem.GarneraCard
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.GarneraErrorBanner
import app.garnera.ui.designsystem.GarneraInput
import java.util.UUID

/**
 * Signalement DSA d'un profil ou d'une reservation : categorie, motif, anonyme ou e-mail,
 * declaration de bonne foi, envoi. CRITICAL categories show the Pharos notice before sending.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReportSheet(
    targetType: String,
    targetId: String,
    targetUserId: String? = null,
    onDismiss: () -> Unit,
    // A view model of its own for each opening, so that each starts a new report.
    viewModel: ReportSheetViewModel = hiltViewModel(key = rememberSaveable { UUID.randomUUID().toString() }),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Built once per composition with the target arguments, so both submit paths always send the
    // same target type, id and user id.
    val send = { viewModel.submit(targetType, targetId, targetUserId) }

    // skipPartiallyExpanded opens the sheet fully. Swiping it away or tapping outside calls
    // onDismiss directly.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = GarneraColors.surface
    ) {
        // The scroll keeps the longer form reachable when the keyboard takes up part of the sheet.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp)
                .padding(bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Copying selectedCategory into a local val lets the else branch use cat as non-null.
            val cat = state.selectedCategory
            // Branch order matters. success wins over any step, and a null category falls back to
            // the list, so the form never draws without a category.
            when {
                state.success -> {
                    Text("Signalement envoye", color = GarneraColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Text(
                        "Merci. Notre equipe de moderation va l'examiner et te tiendra informe·e si tu as laisse ton e-mail.",
                        color = GarneraColors.textSecondary, fontSize = 13.sp
                    )
                    GarneraButton(text = "Fermer", onClick = onDismiss, modifier = Modifier.fillMaxWidth())
                }
                state.step == ReportStep.CATEGORY || cat == null -> {
                    Text("Signaler", color = GarneraColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Text("Quel est le probleme ?", color = GarneraColors.textSecondary, fontSize = 13.sp)
                    // There is one tappable card per entry in reportCategories. Tapping hands that
                    // meta to selectCategory.
                    reportCategories.forEach { meta ->
                        GarneraCard(modifier = Modifier.fillMaxWidth(), onClick = { viewModel.selectCategory(meta) }) {
                            Row(
                                modifier = Modifier.padding(14.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                // The icon is decorative (contentDescription is null), so screen
                                // readers read only the label next to it.
                                Icon(meta.icon, contentDescription = null, tint = GarneraColors.primary, modifier = Modifier.size(22.dp))
                                Text(meta.labelFr, color = GarneraColors.textPrimary, fontSize = 15.sp)
                            }
                        }
                    }
                }
                else -> {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The back arrow only calls goBack. Leaving the form screen is decided by
                        // the view model's step and category.
                        IconButton(onClick = viewModel::goBack) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, "Retour", tint = GarneraColors.textPrimary)
                        }
                        Text(cat.labelFr, color = GarneraColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    }
                    // The counter shows the trimmed length: "  abc  " shows "3 / 5000". The 20 and
                    // 5000 appear only as text here; this field itself does not block input at
                    // either limit.
                    GarneraInput(
                        value = state.motif,
                        onValueChange = viewModel::setMotif,
                        label = "Motif du signalement",
                        supportingText = "${state.motif.trim().length} / 5000 (20 minimum)",
                        singleLine = false,
                        maxLines = 8
                    )
                    LabeledCheckbox("Signaler anonymement", state.anonymous, viewModel::setAnonymous)
                    // The e-mail field exists only while anonymous is off.
                    if (!state.anonymous) {
                        GarneraInput(
                            value = state.notifierEmail,
                            onValueChange = viewModel::setEmail,
                            label = "Ton e-mail (suivi du signalement)",
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
                        )
                    }
                    LabeledCheckbox(
                        "Je declare de bonne foi que les informations fournies sont exactes et completes.",
                        state.goodFaithChecked,
                        viewModel::setGoodFaith
                    )
                    // This banner has no dismiss action, so it stays visible for as long as
                    // state.error is set.
                    state.error?.let { GarneraErrorBanner(message = it) }
                    // The button is disabled during a request, so a second tap cannot start
                    // another submit while one is loading.
                    GarneraButton(
                        text = "Envoyer le signalement",
                        onClick = send,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !state.isLoading,
                        isLoading = state.isLoading
                    )
                }
            }
        }
    }

    // Confirming submits again: the second submit goes past the notice.
    if (state.showPharosDialog) {
        // Tapping outside the dialog and pressing "Annuler" both call dismissPharos.
        AlertDialog(
            onDismissRequest = viewModel::dismissPharos,
            confirmButton = { TextButton(onClick = send) { Text("Continuer le signalement", color = GarneraColors.primary) } },
            dismissButton = { TextButton(onClick = viewModel::dismissPharos) { Text("Annuler", color = GarneraColors.textSecondary) } },
            title = { Text("Contenu illegal grave", color = GarneraColors.textPrimary) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        "Les contenus pedocriminels ou terroristes doivent aussi etre signales sur PHAROS " +
                            "(internet-signalement.gouv.fr). En cas de danger immediat, appelle le 17 ou le 112.",
                        color = GarneraColors.textSecondary
                    )
                    // The error is repeated inside the dialog because the dialog sits over the
                    // sheet's own banner.
                    state.error?.let { Text(it, color = GarneraColors.error, fontSize = 13.sp) }
                }
            },
            containerColor = GarneraColors.surface
        )
    }
}

/**
 * Only the Checkbox reacts to taps. The text beside it is a plain label and does not toggle the
 * value.
 */
@Composable
private fun LabeledCheckbox(text: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = checked, onCheckedChange = onChange, colors = CheckboxDefaults.colors(checkedColor = GarneraColors.primary))
        Text(text, color = GarneraColors.textPrimary, fontSize = 13.sp, modifier = Modifier.padding(start = 4.dp))
    }
}
