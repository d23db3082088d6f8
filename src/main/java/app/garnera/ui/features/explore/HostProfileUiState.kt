/*
 * Holds a host profile screen's state: the host, its reviews with their own loading flag, an error
 * and bio expansion.
 */
package app.garnera.ui.features.explore

import app.garnera.shared.models.HostProfile
import app.garnera.shared.models.Review

/**
 * isLoading defaults to true while isLoadingReviews defaults to false.
 */
data class HostProfileUiState(
    val host: HostProfile? = null,
    val reviews: List<Review> = emptyList(),
    val isLoading: Boolean = true,
    val isLoadingReviews: Boolean = false,
    val error: String? = null,
    val bioExpanded: Boolean = false,
)
