/*
 * Collects the consent view model's UI state in a lifecycle-aware way. It draws an error banner
 * while an error is set, then one card per consent in list order. Each card's content comes from
 * ConsentItemContent, built from the item, the view model and the State object itself, and that
 * result is then invoked with the card's scope. With an empty consent list, only the scaffold and
 * any banner appear.
 */
package app.garnera.ui.features.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.garnera.ui.designsystem.GarneraCard
import app.garnera.ui.designsystem.GarneraErrorBanner
import app.garnera.ui.features.account.AccountScaffold

/** Gestion des consentements RGPD : une carte par consentement, chaque bascule est envoyée au serveur. */
@Composable
fun GererConsentementsScreen(
    onBack: () -> Unit,
    viewModel: ConsentManageViewModel = hiltViewModel(),
) {
    // Gardé comme State : ConsentItemContent le lit lui-même.
    val state = viewModel.uiState.collectAsStateWithLifecycle()
    AccountScaffold("Mes consentements", onBack) {
        // The banner shows only while error is non-null, and closing it goes through the view
        // model's dismissError.
        state.value.error?.let { GarneraErrorBanner(message = it, onDismiss = viewModel::dismissError) }
        state.value.consents.forEach { item ->
            GarneraCard(modifier = Modifier.fillMaxWidth()) { ConsentItemContent(item, viewModel, state)(this) }
        }
    }
}
