/*
 * Shows the booking detail destination. It reads the booking id from the back-stack entry and
 * turns each BookingDetailScreen callback into a call on the shared controller. Most callbacks
 * push a route that Routes builds from that id. Starting a session first stores the safe word in
 * MAIN's saved state, then opens the session and pops every entry above MAIN.
 */
package app.garnera.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.garnera.ui.features.bookings.BookingDetailScreen

internal class RootNavigationBookingDetailContent(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(back: NavBackStackEntry) {
        // With no "id" argument the method returns before composing anything, so the destination
        // stays blank.
        val id = back.arguments?.getString("id") ?: return
        val onBack: () -> Unit = { navController.popBackStack() }
        val onConsentClick: () -> Unit = { navController.navigate(Routes.consent(id)) }
        val onSosClick: () -> Unit = { navController.navigate(Routes.sos(id)) }
        val onReviewClick: () -> Unit = { navController.navigate(Routes.review(id)) }
        // A null safe word writes nothing, so any value already stored under "safeWord" in MAIN's
        // handle stays in place.
        val onSessionStart: (String, String?) -> Unit = { sessionId, safeWord ->
            // Keep the safe word in MAIN's saved state: MAIN stays below the session, which reads
            // it from its previous entry (this entry is popped).
            if (safeWord != null) navController.getBackStackEntry(Routes.MAIN).savedStateHandle["safeWord"] = safeWord
            navController.navigate(Routes.sessionEnCours(sessionId)) {
                // Without inclusive, MAIN stays on the stack and this detail entry and anything
                // else above MAIN are removed before the session is pushed.
                popUpTo(Routes.MAIN)
            }
        }
        val onChat: (String) -> Unit = { counterpartyId ->
            navController.navigate(Routes.chat(counterpartyId))
        }
        val onTipClick: () -> Unit = { navController.navigate(Routes.tip(id)) }
        BookingDetailScreen(
            bookingId = id,
            onBack = onBack,
            onConsentClick = onConsentClick,
            onSosClick = onSosClick,
            onReviewClick = onReviewClick,
            onSessionStart = onSessionStart,
            onChat = onChat,
            onTipClick = onTipClick,
        )
    }
}
