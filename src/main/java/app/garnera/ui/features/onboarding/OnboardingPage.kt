/*
 * Immutable content for one onboarding page; bullets default empty, accent absent.
 */
package app.garnera.ui.features.onboarding

internal data class OnboardingPage(
    val emoji: String,
    val title: String,
    val description: String,
    val bullets: List<String> = emptyList(),
    val accent: String? = null,
)
