/*
 * Shows a consent onboarding screen: a scrollable list of cards built from consentItems, each with
 * a checkbox, and a Continue button pinned below the list. All checkbox state comes from the view
 * model's uiState.checked map. Toggles go through setChecked, and Continue calls submitConsent.
 * When uiState reports success, the screen calls onComplete. An error in the state shows a banner
 * whose retry clears the error and then submits again. The button is enabled only while ids 1 to 3
 * are all checked and no submission is loading.
 */
package app.garnera.ui.features.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.garnera.ui.designsystem.GarneraBadge
import app.garnera.ui.designsystem.GarneraButton
import app.garnera.ui.designsystem.GarneraCard
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.GarneraErrorBanner
import app.garnera.ui.designsystem.BadgeType

/**
 * Each id is the key used in state.checked and passed to setChecked. The required flags here match
 * the hard-coded 1..3 range further down, so changing ids or required flags means updating that
 * range too.
 */
internal val consentItems =
    listOf(
        ConsentItem(1, "Conditions generales d'utilisation", "J'accepte les CGU d'Garnera et confirme avoir 18 ans ou plus.", required = true),
        ConsentItem(
            2,
            "Traitement des donnees sensibles",
            "J'accepte que mes donnees relatives aux orientations et pratiques kink soient traitees conformement au RGPD Art. 9.",
            required = true,
            isSensitive = true,
        ),
        ConsentItem(3, "Politique de confidentialite", "J'ai lu et accepte la politique de confidentialite d'Garnera.", required = true),
        ConsentItem(4, "Notifications et rappels", "J'accepte de recevoir des notifications liees a mes reservations et sessions.", required = false),
        ConsentItem(5, "Amelioration du service", "J'accepte de contribuer anonymement a l'amelioration d'Garnera via des statistiques d'usage.", required = false),
    )

@Composable
fun ConsentOnboardingScreen(
    onComplete: () -> Unit,
    viewModel: ConsentOnboardingViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. Each new
    // uiState triggers recomposition of everything below.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on state.success, so the effect restarts only when that value changes. Recomposing
    // with success still true does not call onComplete again. It fires once per switch from false
    // to true.
    LaunchedEffect(state.success) {
        if (state.success) onComplete()
    }

    // Les 3 consentements requis (id 1, 2, 3) doivent être cochés
    val requiredAllChecked = (1..3).all { state.checked[it] == true }
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .background(GarneraColors.background),
    ) {
        // Scrollable consent list — pinned button stays outside the scroll area
        Column(
            modifier =
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 24.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Consentements & RGPD", color = GarneraColors.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Text("Garnera est conforme au RGPD. Aucune case n'est pre-cochee.", color = GarneraColors.textSecondary, fontSize = 14.sp)

            consentItems.forEach { item ->
                GarneraCard(Modifier.fillMaxWidth()) {
                    Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.Top) {
                        // The checkbox keeps no local state. A tap only shows as checked once the
                        // view model updates checked[item.id] and the new state is collected.
                        Checkbox(
                            checked = state.checked[item.id] == true,
                            onCheckedChange = { viewModel.setChecked(item.id, it) },
                            modifier = Modifier.padding(top = 2.dp),
                            colors =
                                CheckboxDefaults.colors(
                                    checkedColor = GarneraColors.primary,
                                    uncheckedColor = GarneraColors.inputBorder,
                                ),
                        )
                        Spacer(Modifier.width(12.dp))
                        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                Text(item.title, color = GarneraColors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                                // Order matters: isSensitive is tested first, so an item that is
                                // both sensitive and optional shows only the sensitive badge.
                                // Required, non-sensitive items get no badge. With the current
                                // list, id 2 gets the Art. 9 badge, ids 4 and 5 get Facultatif,
                                // and ids 1 and 3 get none.
                                when {
                                    item.isSensitive -> GarneraBadge("Donnees sensibles Art. 9", BadgeType.SENSITIVE)
                                    !item.required -> GarneraBadge("Facultatif", BadgeType.OPTIONAL)
                                }
                            }
                            Text(item.description, color = GarneraColors.textSecondary, fontSize = 13.sp, lineHeight = 18.sp)
                        }
                    }
                }
            }

            // The banner sits inside the scrolling column, after the last card, so on long lists
            // the user may need to scroll to see it.
            state.error?.let { error ->
                // Retry dismisses the error and resubmits the consents.
                GarneraErrorBanner(
                    message = error,
                    onRetry = {
                        viewModel.dismissError()
                        viewModel.submitConsent()
                    },
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
        }

        // Bouton pinned at the bottom — always visible, never behind the scroll
        Column(
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp),
        ) {
            // This hint shows while any of ids 1 to 3 is unchecked and disappears once all three
            // are checked.
            if (!requiredAllChecked) {
                Text(
                    "Les 3 premiers consentements sont obligatoires pour acceder a Garnera.",
                    color = GarneraColors.textDisabled,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(bottom = 8.dp),
                )
            }
            // Disabling the button while isLoading stops a second submitConsent call during a
            // pending one. isLoading also makes the button show its loading indicator.
            GarneraButton("Continuer", onClick = viewModel::submitConsent, modifier = Modifier.fillMaxWidth(), enabled = requiredAllChecked && !state.isLoading, isLoading = state.isLoading)
        }
    }
}
