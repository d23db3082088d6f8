/*
 * Immutable snapshot of the buddies screen state, starting as loading with an empty list and no
 * messages.
 */
package app.garnera.ui.features.buddies

import app.garnera.shared.models.BuddyList

data class BuddyUiState(
    val list: BuddyList = BuddyList(emptyList(), emptyList()),
    val isLoading: Boolean = true,
    val error: String? = null,
    val actionInFlight: Boolean = false,
    val successMessage: String? = null,
)
