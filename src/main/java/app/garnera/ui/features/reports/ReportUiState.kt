package app.garnera.ui.features.reports

/**
 * État du signalement.
 */
data class ReportUiState(
    val step: ReportStep = ReportStep.CATEGORY,
    val selectedCategory: ReportCategoryMeta? = null,
    val motif: String = "",
    val anonymous: Boolean = false,
    /** Adresse e-mail du notifiant. */
    val notifierEmail: String = "",
    val goodFaithChecked: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val success: Boolean = false,
    /** Affiche la popup d'alerte PHAROS. */
    val showPharosDialog: Boolean = false,
)
