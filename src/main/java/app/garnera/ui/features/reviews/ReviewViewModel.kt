/*
 * Keeps a review form in one observed state flow. The setters limit rating and text length. submit
 * posts the booking id, rating and trimmed body to /reviews, then either marks the review
 * submitted or stores the failure message.
 */
package app.garnera.ui.features.reviews

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garnera.shared.api.ApiClient
import dagger.hilt.android.lifecycle.HiltViewModel
import io.ktor.http.HttpMethod
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel laissé avis après prestation.
 * POST /reviews
 */
@HiltViewModel
class ReviewViewModel @Inject constructor(
    private val api: ApiClient,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ReviewUiState())
    val uiState: StateFlow<ReviewUiState> = _uiState.asStateFlow()

    /**
     * Out-of-range ratings are clamped, so 7 becomes 5 and 0 becomes 1.
     */
    fun setRating(v: Int) = _uiState.update { it.copy(rating = v.coerceIn(1, 5)) }
    /**
     * Extra characters beyond 500 are cut off; the body sent is also trimmed, so it may be
     * shorter.
     */
    fun setBody(v: String) = _uiState.update { it.copy(body = v.take(500)) }
    fun setRecommend(v: Boolean) = _uiState.update { it.copy(recommend = v) }

    fun submit(bookingId: String) = viewModelScope.launch {
        // The request uses this snapshot, taken before the submitting flag changes.
        val s = _uiState.value
        // Clears any earlier error so a retry starts fresh.
        _uiState.update { it.copy(isSubmitting = true, error = null) }
        try {
            // The response body is Unit, so it is not read
            api.executeRaw(
                HttpMethod.Post,
                "/reviews",
                CreateReviewRequest(bookingId = bookingId, rating = s.rating, body = s.body.trim()),
                emptyMap(),
            )
            _uiState.update { it.copy(isSubmitting = false, submitted = true) }
        } catch (e: Exception) {
            // On failure submitted stays false and error holds the exception message, which may be
            // null.
            _uiState.update { it.copy(isSubmitting = false, error = e.message) }
        }
    }
}
