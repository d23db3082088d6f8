/*
 * Navigates to every named route through the running NavHostController, waits for a text that only
 * that screen shows, then pops back to Accueil. The controller is found by reflection over the
 * observers registered on the activity's lifecycle.
 */
package app.garnera.gates

import androidx.navigation.NavHostController
import app.garnera.AppTest
import org.junit.Test

/** Every route of RootNavigation's NavHost reaches its screen. */
class RoutesTest : AppTest() {
    /** The NavHost's controller: it observes the activity's lifecycle. */
    private fun navController(): NavHostController {
        lateinit var nav: NavHostController
        scenario.onActivity { a ->
            val map = a.lifecycle.javaClass.getDeclaredField("observerMap").apply { isAccessible = true }.get(a.lifecycle)
            val observers = map.javaClass.getDeclaredField("mHashMap").apply { isAccessible = true }.get(map) as Map<*, *>
            // Takes the first observer that has any field holding a NavHostController;
            // firstNotNullOf throws if no observer has one.
            nav = observers.keys.firstNotNullOf { o ->
                o!!.javaClass.declaredFields.firstNotNullOfOrNull { f -> runCatching { f.isAccessible = true; f.get(o) as? NavHostController }.getOrNull() }
            }
        }
        return nav
    }

    @Test
    fun everyRouteReachesItsScreen() {
        register("routes@example.org")
        logIn("routes@example.org")
        val nav = navController()
        // Ids such as b0, h0 and c0 match no record, so some screens show their not-found text
        // instead of content.
        mapOf(
            "onboarding_welcome" to "Bienvenue sur Garnera", "login" to "Content de te revoir.",
            "signup" to "Je m'inscris en tant que :", "onboarding_consent" to "Consentements & RGPD",
            "onboarding_profile" to "Choisis ton pseudo", "forgot_password" to "Envoyer le lien",
            "booking/b0" to "Reservation introuvable", "host/h0" to "Profil introuvable", "book/h0" to "Choisir la date",
            "consent/b0" to "Activites acceptees", "session/b0" to "Session en cours", "chat/c0" to "Ecris un message",
            "sos/b0" to "Déclencher le SOS", "settings" to "Verrou biometrique", "profile/edit" to "Style de pratiques",
            "review/b0" to "Votre avis", "manage_consents" to "Traitement des donnees sensibles kink",
            "gestion_prestations" to "Mes prestations", "mentions_legales" to "Mentions legales",
            "cgu" to "Conditions generales d'utilisation", "privacy" to "Politique de confidentialite",
            "change_email" to "Modifier l'email", "change_password" to "Modifier le mot de passe",
            "analytics" to "Statistiques", "buddies" to "Mes buddies", "tip/b0" to "Envoyer le pourboire",
        ).forEach { (route, text) ->
            scenario.onActivity { nav.navigate(route) }
            waitForText(text)
            // Each route must pop back to Accueil before the next one, so every screen is opened
            // from the same back stack.
            scenario.onActivity { nav.popBackStack() }
            waitForText("Accueil")
        }
    }
}
