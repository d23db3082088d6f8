/*
 * Holds the explore screen's state as one immutable value: host list, role filter, search query,
 * loading flag and error.
 */
package app.garnera.ui.features.explore

import app.garnera.shared.models.HostProfile
import app.garnera.shared.models.KinkRole

/**
 * Defaults mean no role filter, an empty query and nothing loading.
 */
data class ExploreUiState(
    val hosts: List<HostProfile> = emptyList(),
    val roleFilter: KinkRole? = null,
    val query: String = "",
    val isLoading: Boolean = false,
    val error: String? = null,
)
