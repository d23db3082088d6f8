/*
 * Drives the app through what a client can do once a session has ended: send a tip, post a review,
 * report a booking or a profile. Each test registers a new client and a new host on the backend.
 * openCompletedBooking then seeds a completed booking and walks the client to its detail. Results
 * are checked twice: on screen through waitForText and see, and in backend data through the host's
 * analytics and the client's data export. The taps follow the order in which screens appear, and
 * each step waits for a text before the next tap, so steps cannot be reordered freely.
 */
package app.garnera.session

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.garnera.AppTest
import app.garnera.profile.completedBooking
import app.garnera.profile.dataExport
import app.garnera.profile.see
import app.garnera.profile.tap
import app.garnera.profile.tapIcon
import app.garnera.profile.type
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

/** What a client does once a session is over: tip, review, report. The review form does not scroll: a phone-sized screen. */
@Config(qualifiers = "w360dp-h640dp")
class AfterSessionTest : AppTest() {
    /** A completed booking between a new client and a new host; the client is signed in on its detail. */
    private fun openCompletedBooking(client: String, host: String): Pair<String, String> {
        // The host is registered first, with the host role, because completedBooking needs both
        // tokens. Both tokens are returned so a test can query either side's backend view.
        val hostToken = register("$host@example.org", "PRESTATAIRE", firstName = host)
        val clientToken = register("$client@example.org")
        completedBooking(clientToken, hostToken)
        logIn("$client@example.org")
        tap("Sessions")
        tap("Passees")
        tap("Termine")
        // The review button shows that the detail is open and the booking is complete before the
        // test starts acting on it.
        waitForText("Laisser un avis")
        return clientToken to hostToken
    }

    /**
     * Reads the host's tip total in cents: a 10€ tip reads back as 1000. Every `!!` fails the test
     * at once if the field is missing.
     */
    private fun tipsOf(hostToken: String) =
        api("GET", "/prestataires/me/analytics", token = hostToken)!!.jsonObject["tips"]!!.jsonObject["totalCents"]!!.jsonPrimitive.content.toInt()

    @Test
    fun tipIsSentAndGoesBack() {
        val (_, host) = openCompletedBooking("tipper", "Oscar")
        tap("Laisser un pourboire")
        tap("10€")
        type("Message", "Merci !")
        tap("Envoyer le pourboire")
        // The review button coming back means the tip sheet has closed after sending, so the total
        // is read only after that.
        waitForText("Laisser un avis", timeoutMs = 15_000)
        assertEquals(1000, tipsOf(host))
    }

    @Test
    fun zeroTipAndLongMessageShowTheirErrorsThenACustomTipIsSent() {
        val (_, host) = openCompletedBooking("stingy", "Paul")
        tap("Laisser un pourboire")
        type("Autre montant (€)", "0")
        waitForText("Le montant doit etre superieur a 0 €.")
        type("Autre montant (€)", "5")
        type("Message", "x".repeat(201))
        waitForText("Le message ne peut pas depasser 200 caracteres.")
        tap("Envoyer le pourboire")
        // The error is still shown after the send tap and the total stays at 0, so a 201-character
        // message blocks sending. The 200-character retry is the accepted limit, and the 5 €
        // custom amount reads back as 500 cents.
        waitForText("Le message ne peut pas depasser 200 caracteres.")
        assertEquals(0, tipsOf(host))
        type("Message", "x".repeat(200))
        tap("Envoyer le pourboire")
        waitForText("Laisser un avis", timeoutMs = 15_000)
        assertEquals(500, tipsOf(host))
    }

    @Test
    fun reviewIsPostedAndShowsOnTheHostsProfile() {
        openCompletedBooking("reviewer", "Quentin")
        tap("Laisser un avis")
        tapIcon("Note 4")
        type("Votre commentaire (optionnel)", "Tres a l'ecoute des limites")
        tap("Envoyer mon avis")
        waitForText("Laisser un avis")
        tapIcon("Retour")
        tap("Explorer")
        tap("Quentin")
        see("Tres a l'ecoute des limites")
    }

    /** Fills and sends the open report sheet. */
    private fun report(category: String, motive: String, anonymous: Boolean = false) {
        tap(category)
        type("Motif du signalement", motive)
        // isToggleable matches the checkboxes in composition order. Index 0 must be the anonymous
        // box and index 1 the good-faith box, so reordering them in the sheet breaks this helper.
        val boxes = compose.onAllNodes(isToggleable()) // anonymous, then good faith
        // A report that is not anonymous fills a contact e-mail instead. The test later asserts
        // that address as the notifier contact of the second report.
        if (anonymous) boxes[0].performClick() else type("Ton e-mail (suivi du signalement)", "temoin@example.org")
        // The good-faith box is scrolled into view first, because on this short screen it can lie
        // below the fold.
        boxes[1].performScrollTo().performClick()
        tap("Envoyer le signalement")
    }

    @Test
    fun bookingAndProfileAreReported() {
        val (token, _) = openCompletedBooking("witness", "Romain")
        tap("Signaler un probleme")
        report("Mineur", "Une personne presente semblait mineure.", anonymous = true)
        // This category brings up an extra warning step, which must be confirmed before the report
        // is sent.
        waitForText("Contenu illegal grave")
        tap("Continuer le signalement")
        waitForText("Signalement envoye")
        tap("Fermer")
        // Opened again, the sheet starts a new report.
        tap("Signaler un probleme")
        waitForText("Quel est le probleme ?")
        tapIcon("Retour")
        tap("Explorer")
        tap("Romain")
        tapIcon("Signaler le profil")
        report("Harcelement", "Messages insistants apres la session, malgre mon refus.")
        waitForText("Signalement envoye")
        val sent = dataExport(token)["reports"]!!.jsonArray.map { it.jsonObject }
        // Only the part before the last slash is compared, since the trailing id changes with each
        // run. The export lists reports in sending order: booking first, then profile.
        assertEquals(listOf("garnera://booking", "garnera://profile"), sent.map { it["reportedContentUrl"]!!.jsonPrimitive.content.substringBeforeLast('/') })
        assertEquals(listOf(true, false), sent.map { it["notifierAnonymous"]!!.jsonPrimitive.content.toBoolean() })
        assertEquals("temoin@example.org", sent[1]["notifierContact"]!!.jsonPrimitive.content)
    }

    @Test
    fun tooManyReportsShowTheRateLimitMessage() {
        register("simon@example.org", "PRESTATAIRE", firstName = "Simon")
        register("spammer@example.org")
        logIn("spammer@example.org")
        tap("Explorer")
        tap("Simon")
        // Each opening of the sheet on the same profile starts a new report.
        repeat(6) {
            tapIcon("Signaler le profil")
            report("Spam ou arnaque", "Propose un paiement hors de l'application.")
            if (it < 5) tap("Fermer")
        }
        waitForText("Trop de signalements, reessayez dans 1h.")
    }
}
