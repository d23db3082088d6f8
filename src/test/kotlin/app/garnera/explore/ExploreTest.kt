/*
 * Drives the Explorer tab through the UI. Hosts created with AppTest's helpers are listed,
 * narrowed by role chips and by search text, and opened to their profile. Two further tests cover
 * a slow relay answer arriving late and a backend that cannot be reached.
 */
package app.garnera.explore

import androidx.compose.ui.test.hasText
import app.garnera.AppTest
import app.garnera.main.backendDown
import app.garnera.main.book
import app.garnera.main.host
import app.garnera.main.patch
import app.garnera.main.see
import app.garnera.main.tab
import app.garnera.main.tap
import app.garnera.main.tapIcon
import app.garnera.main.type
import app.garnera.main.waitGone
import app.garnera.profile.throughRelay
import org.junit.Assert.assertTrue
import org.junit.Test

class ExploreTest : AppTest() {
    @Test
    fun exploreFiltersSearchesAndOpensAHost() {
        host("orage@explore.org", "Orage", "DOM")
        host("brise@explore.org", "Brise", "SUB")
        register("client@explore.org")
        logIn("client@explore.org")
        tab("Explorer")
        see("Orage")
        see("Brise")
        // After this chip is selected, Brise, the SUB host, disappears and Orage, the DOM host,
        // stays.
        tap("Cadrant·e")
        waitGone(hasText("Brise"))
        see("Orage")
        // Tous clears the role filter before the search text is typed.
        tap("Tous")
        // A query that matches no host shows the empty state, and bri then leaves only Brise.
        type("zzz")
        see("Aucun host trouve")
        type("bri")
        waitGone(hasText("Orage"))
        tap("Brise")
        see("@Brise")
        see("Aucun avis pour le moment")
    }

    @Test
    fun anEarlierFiltersLateAnswerLeavesTheLaterOnesHosts() = throughRelay { relay ->
        host("tonnerre@explore.org", "Tonnerre", "DOM")
        host("rosee@explore.org", "Rosee", "SUB")
        register("quick@explore.org")
        logIn("quick@explore.org")
        tab("Explorer")
        see("Tonnerre")
        // Holds back the answer to the request containing kinkRole=DOM, so that it arrives after
        // the answer for the second chip.
        relay.slow = "kinkRole=DOM"
        tap("Cadrant·e")
        tap("Explorateur·trice")
        see("Rosee")
        // The first filter's answer, 1.5 s late, does not replace the hosts of the second.
        compose.waitUntil(5_000) { relay.pending.get() == 0 }
        // Waits 2 s for Tonnerre to come back; the expected outcome is that this wait times out.
        val replaced = runCatching { compose.waitUntil(2_000) { compose.onAllNodes(hasText("Tonnerre")).fetchSemanticsNodes().isNotEmpty() } }
        assertTrue(replaced.isFailure)
    }

    @Test
    fun exploreShowsALoadErrorUntilDismissed() {
        register("offline@explore.org")
        logIn("offline@explore.org")
        // With the backend down, the list fails to load, and its error text stays until Fermer
        // dismisses it, leaving the empty state.
        backendDown()
        tab("Explorer")
        see("Failed to connect", substring = true)
        tapIcon("Fermer")
        waitGone(hasText("Failed to connect", substring = true))
        see("Aucun host trouve")
    }

    @Test
    fun hostProfileShowsServicesReviewsAndBioAndReachesChatAndReport() {
        // The bio is long enough to be cut short, so that Voir plus appears.
        val ambre = host("ambre@explore.org", "Ambre", bio = "Accueil bienveillant. ".repeat(8))
        reviewed(ambre, "Tres a l'ecoute")
        register("fan@explore.org")
        logIn("fan@explore.org")
        tab("Explorer")
        tap("Ambre")
        see("Accompagnement")
        tap("Voir plus")
        see("Voir moins")
        see("Tres a l'ecoute")
        tap("Message")
        see("Ecris un message")
        see("@Ambre")
        tapIcon("Retour")
        tapIcon("Signaler le profil")
        see("Quel est le probleme ?")
    }

    /** Another client books [host], both sign the consent, the session ends and the client reviews it. */
    private fun reviewed(host: String, text: String) {
        // Drives one booking with raw API calls in the order the backend accepts: acceptance,
        // consent with a safe word, the guest's and the host's signatures, check-in, completion,
        // and finally a 5-star review.
        val client = register("reviewer@explore.org")
        val id = book(client, host)
        api("POST", "/bookings/$id/accept", token = host)
        api("POST", "/consent/bookings/$id/consent", """{"safeWord":"rouge"}""", client)
        patch("/consent/bookings/$id/consent/sign", """{"guest":true}""", client)
        patch("/consent/bookings/$id/consent/sign", """{"host":true}""", host)
        api("POST", "/bookings/$id/checkin", token = host)
        api("POST", "/bookings/$id/complete", token = host)
        api("POST", "/reviews", """{"bookingId":"$id","rating":5,"body":"$text"}""", client)
    }
}
