package app.garnera.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.flow.first
import app.garnera.ui.features.splash.SplashScreen

private const val KEY_SAFE_WORD = "safeWord"

@Composable
fun RootNavigation(
    isAuthenticated: Boolean,
    activeBookingId: String?,
    onAuthenticated: () -> Unit,
    onLoggedOut: () -> Unit,
    shortcutAction: String? = null,
    shortcutCount: Int = 0,
) {
    val navController = rememberNavController()
    // Every launch goes through splash, and the signed-in check waits until it finishes.
    val startDestination = "splash"

    // Handles app shortcut actions once the user is signed in.
    LaunchedEffect(shortcutAction, shortcutCount, isAuthenticated, activeBookingId) {
        // The effect is keyed on these values, so a shortcut that arrives while signed out runs
        // again once isAuthenticated turns true, and again once AppRoot has re-read the booking;
        // the count makes the same shortcut again (a second SOS) run it again too.
        if (!isAuthenticated) return@LaunchedEffect
        // Waits until splash is gone: splash pops itself inclusively, which would drop an entry
        // pushed above it.
        navController.currentBackStackEntryFlow.first { it.destination.route != "splash" }
        // SOS is dropped when there is no active booking. SESSIONS, null and any other action do
        // nothing. The route from Routes.sos must match the sos/{bookingId} pattern below, or
        // navigate throws.
        when (shortcutAction) {
            "app.garnera.action.SOS" -> activeBookingId?.let { navController.navigate(Routes.sos(it)) }
            "app.garnera.action.SESSIONS" -> Unit
        }
    }

    // A session ended elsewhere (refresh refused, account gone) leaves the signed-in screens even
    // when no lock screen takes over first.
    LaunchedEffect(isAuthenticated) {
        if (!isAuthenticated && runCatching { navController.getBackStackEntry("main") }.isSuccess) {
            navController.navigate("onboarding_welcome") { popUpTo(0) { inclusive = true } }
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

        composable("onboarding_welcome") { with(OnboardingWelcomeRoute(navController)) { invoke(it) } }
        composable("login") { LoginDestination(onAuthenticated, navController)(this, it) }
        composable("signup") { SignupDestination(navController)(this, it) }
        composable("onboarding_consent") { ConsentOnboardingDestination(navController)(this, it) }
        composable("onboarding_profile") { OnboardingProfileDestination(onAuthenticated, navController)(this, it) }
        composable("forgot_password") { ForgotPasswordDestination(navController)(this, it) }
        composable("main") { with(RootNavigationMainContent(navController, onLoggedOut)) { Content(it) } }
        // The name in braces is the argument key the destination receives.
        composable("booking/{id}") { with(RootNavigationBookingDetailContent(navController)) { Content(it) } }
        composable("host/{id}") { HostProfileRoute(navController)(this, it) }
        composable("book/{hostId}") { BookingFlowRoute(navController)(this, it) }
        composable("consent/{bookingId}") { ConsentRoute(navController)(this, it) }
        composable("session/{bookingId}") { SessionEnCoursRoute(navController)(this, it) }
        composable("chat/{conversationId}") { ChatRoute(navController)(this, it) }
        composable("sos/{bookingId}") { SosRoute(navController)(this, it) }
        composable("settings") { with(SettingsRoute(navController, onLoggedOut)) { invoke(it) } }
        composable("profile/edit") { with(EditProfileRoute(navController)) { invoke(it) } }
        composable("review/{bookingId}") { with(ReviewRoute(navController)) { invoke(it) } }
        composable("manage_consents") { with(GererConsentsRoute(navController)) { invoke(it) } }
        composable("gestion_prestations") { GestionPrestationsRoute(navController)(this, it) }
        composable("mentions_legales") { MentionsLegalesRoute(navController)(this, it) }
        composable("cgu") { CguRoute(navController)(this, it) }
        composable("privacy") { PrivacyRoute(navController)(this, it) }
        composable("change_email") { ChangeEmailRoute(navController)(this, it) }
        composable("change_password") { ChangePasswordRoute(navController)(this, it) }
        composable("analytics") { AnalyticsRoute(navController)(this, it) }
        composable("buddies") { BuddiesRoute(navController)(this, it) }
        composable("tip/{bookingId}") { TipDestination(navController)(this, it) }
    }
}
