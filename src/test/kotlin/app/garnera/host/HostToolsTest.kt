/*
 * Tests a host's own tools, reached from the profile. They cover the services list with adding and
 * swipe-to-delete, and the statistics screen with its figures, its empty state and a retry after
 * the relay fails. The class-level Config qualifier gives a phone-sized screen, on which the add
 * sheet fits.
 */
package app.garnera.host

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import app.garnera.AppTest
import app.garnera.profile.completedBooking
import app.garnera.profile.see
import app.garnera.profile.tap
import app.garnera.profile.tapIcon
import app.garnera.profile.throughRelay
import app.garnera.profile.type
import org.junit.Test
import org.robolectric.annotation.Config

/** A host's own tools: services and statistics. The add sheet does not scroll: a phone-sized screen. */
@Config(qualifiers = "w360dp-h640dp")
class HostToolsTest : AppTest() {
    private fun openStatistics(email: String) {
        logIn(email)
        click("Profil")
        tap("Mes statistiques")
    }

    @Test
    fun servicesAreListedAddedAndSwipedAway() {
        register("atelier@example.org", "PRESTATAIRE")
        logIn("atelier@example.org")
        click("Profil")
        tap("Parametres et RGPD")
        tap("Gerer mes prestations (Host)")
        // A newly registered host already lists these two services.
        waitForText("Seance decouverte")
        waitForText("Accompagnement")

        tapIcon("Ajouter une prestation")
        type("Nom", "Initiation cordes")
        type("Prix (EUR)", "70")
        tap("Ajouter")
        see("Initiation cordes")
        see("70 EUR")

        see("80 EUR") // the price at the right of the card, swiped to its left
        // Swipes the card left by 250 px from its centre, and the card's service name must then
        // disappear.
        compose.onAllNodesWithText("80 EUR", useUnmergedTree = true)[0].performTouchInput { swipeLeft(centerX, centerX - 250f) }
        compose.waitUntil(5_000) { "Seance decouverte" !in texts() }
        see("Initiation cordes")
    }

    @Test
    fun statisticsShowTheHostsFigures() {
        val host = register("stats@example.org", "PRESTATAIRE")
        // completedBooking takes one booking to completion, so the statistics count one finished
        // session.
        completedBooking(register("stats-client@example.org"), host)
        openStatistics("stats@example.org")
        waitForText("65/100")
        see("Revenus")
        see("1 terminees, 1 sur 30 jours")
    }

    @Test
    fun statisticsWithoutSessionShowTheEmptyState() {
        register("new-host@example.org", "PRESTATAIRE")
        openStatistics("new-host@example.org")
        waitForText("Pas encore de session")
    }

    @Test
    fun statisticsErrorOffersRetry() = throughRelay { relay ->
        register("flaky@example.org", "PRESTATAIRE")
        logIn("flaky@example.org")
        click("Profil")
        waitForText("Mes statistiques")
        // While relay.down is set, loading the statistics fails and the retry button appears;
        // clearing it lets the retry succeed.
        relay.down = true
        tap("Mes statistiques")
        waitForText("Reessayer")
        relay.down = false
        tap("Reessayer")
        waitForText("Pas encore de session")
    }
}
