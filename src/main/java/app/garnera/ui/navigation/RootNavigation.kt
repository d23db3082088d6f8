package app.garnera.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.garnera.ui.features.splash.SplashScreen

private const val KEY_SAFE_WORD = "safeWord"

@Composable
fun RootNavigation(
    isAuthenticated: Boolean,
    activeBookingId: String?,
    onAuthenticated: () -> Unit,
    onLoggedOut: () -> Unit,
    shortcutAction: String? = null,
) {
    val navController = rememberNavController()
    // Every launch goes through splash, and the signed-in check waits until it finishes.
    val startDestination = "splash"

    // Handles app shortcut actions once the user is signed in.
    LaunchedEffect(shortcutAction, isAuthenticated) {
        // The effect is keyed on both values, so a shortcut that arrives while signed out runs
        // again once isAuthenticated turns true.
        if (!isAuthenticated) return@LaunchedEffect
        // SOS is dropped when there is no active booking. SESSIONS, null and any other action do
        // nothing. The route from Routes.sos must match the sos/{bookingId} pattern below, or
        // navigate throws.
        when (shortcutAction) {
            "app.garnera.action.SOS" -> activeBookingId?.let { navController.navigate(Routes.sos(it)) }
            "app.garnera.action.SESSIONS" -> Unit
        }
    }

    NavHost(navController = navController, startDestination = startDestination) {

        composable("splash") {
            // popUpTo with inclusive removes splash from the back stack, so Back from main or
            // onboarding leaves the app instead of returning here.
            SplashScreen(
                onFinished = {
                    val dest = if (isAuthenticated) "main" else "onboarding_welcome"
                    navController.navigate(dest) { popUpTo("splash") { inclusive = true } }
                },
            )
        }

        composable("onboarding_welcome") { onboardingWelcome(navController) }
        composable("login") { login(onAuthenticated, navController) }
        composable("signup") { signup(navController) }
        composable("onboarding_consent") { onboardingConsent(navController) }
        composable("onboarding_profile") { onboardingProfile(onAuthenticated, navController) }
        composable("forgot_password") { forgotPassword(navController) }
        composable("main") { main(navController, onLoggedOut) }
        // The name in braces is the argument key the destination receives.
        composable("booking/{id}") { booking(navController) }
        composable("host/{id}") { host(navController) }
        composable("book/{hostId}") { book(navController) }
        composable("consent/{bookingId}") { consent(navController) }
        composable("session/{bookingId}") { session(navController) }
        composable("chat/{conversationId}") { chat(navController) }
        composable("sos/{bookingId}") { sos(navController) }
        composable("settings") { settings(navController, onLoggedOut) }
        composable("profile/edit") { profileEdit(navController) }
        composable("review/{bookingId}") { review(navController) }
        composable("manage_consents") { manageConsents(navController) }
        composable("gestion_prestations") { gestionPrestations(navController) }
        composable("mentions_legales") { mentionsLegales(navController) }
        composable("cgu") { cgu(navController) }
        composable("privacy") { privacy(navController) }
        composable("change_email") { changeEmail(navController) }
        composable("change_password") { changePassword(navController) }
        composable("analytics") { analytics(navController) }
        composable("buddies") { buddies(navController) }
        composable("tip/{bookingId}") { tip(navController) }
    }
}
