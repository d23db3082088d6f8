package app.garnera.ui.features.analytics

import app.garnera.shared.models.ProviderAnalytics

/**
 * État de l'écran Statistiques. analytics reste null tant qu'aucune session n'est terminée.
 */
data class AnalyticsUiState(
    val analytics: ProviderAnalytics? = null,
    val isLoading: Boolean = true,
    val error: String? = null,
)
