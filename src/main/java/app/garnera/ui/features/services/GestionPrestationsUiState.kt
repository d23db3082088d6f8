package app.garnera.ui.features.services

import app.garnera.shared.models.Service

/**
 * État UI de l'écran Gestion des Prestations.
 */
data class GestionPrestationsUiState(
    val services: List<Service> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    // Formulaire nouvelle prestation
    val newName: String = "",
    val newDescription: String = "",
    val newDuration: Int = 60,
    val newPriceEur: String = "50",
    val newCategory: String = "",
    val isSaving: Boolean = false,
)
