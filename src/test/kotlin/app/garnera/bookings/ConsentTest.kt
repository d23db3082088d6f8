/*
 * Tests the consent form on a booking, plus the rule that a session can start only once both
 * parties have signed. Checkboxes are found by their row's vertical position, fields are filled
 * after scrolling, and signing goes through withFingerprint. Each result is read back through the
 * consent endpoint or the booking's fields.
 */
package app.garnera.bookings

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import app.garnera.session.SessionTest
import app.garnera.session.Party
import app.garnera.session.accept
import app.garnera.session.book
import app.garnera.session.field
import app.garnera.session.fillConsent
import app.garnera.session.openDetail
import app.garnera.session.party
import app.garnera.session.prefs
import app.garnera.session.readyBooking
import app.garnera.session.sign
import app.garnera.session.startSession
import app.garnera.session.tap
import app.garnera.session.withFingerprint
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import kotlin.math.abs

/** The consent form, its signatures, and the session start they unlock. */
class ConsentTest : SessionTest() {
    /** Ticks the checkbox on the label's row. */
    private fun tick(label: String) {
        // The vertical center of the label, measured after scrolling the label into view.
        val y = compose.onNodeWithText(label, useUnmergedTree = true).performScrollTo().fetchSemanticsNode().boundsInRoot.center.y
        val boxes = compose.onAllNodes(isToggleable())
        // Clicks the toggleable whose center lies within 4 px of the label's center, which is the
        // box on the same row; indexOfFirst gives -1 when no box lines up.
        boxes[boxes.fetchSemanticsNodes().indexOfFirst { abs(it.boundsInRoot.center.y - y) < 4f }].performClick()
    }

    /**
     * Scrolls the field into view first, because the form is longer than the screen.
     */
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performScrollTo().performTextInput(text)

    /**
     * Reads the saved form as the client; the cast assumes the data member is an object.
     */
    private fun consent(p: Party, id: String) = api("GET", "/consent/bookings/$id/consent", token = p.client) as JsonObject

    @Test
    fun guestFillsSavesAndSignsTheForm() {
        val p = party("form")
        val (id, at) = book(p, 2 * 24 * 60)
        accept(p, id)
        openDetail(p.clientEmail, at)
        tap("Remplir le formulaire")
        waitForText("Activites acceptees")
        tick("Massage")
        tick("Fessee")
        type("Nouvelle limite", "Photos")
        tap("Ajouter")
        type("Safe word", "ananas")
        type("Notes (optionnel)", "Pas de marques")
        // Signing before ticking "J'ai lu et compris" only shows a hint.
        withFingerprint { tap("Signer (guest)") }
        waitForText("Coche 'J'ai lu et compris' pour activer la signature.")
        tick("J'ai lu et compris")
        tap("Enregistrer")
        // Saving is asynchronous, so the server is polled until the safe word arrives.
        compose.waitUntil(10_000) { consent(p, id)["safeWord"]?.jsonPrimitive?.content == "ananas" }
        withFingerprint { tap("Signer (guest)") }
        waitForText("Guest : signe ✓")
        val form = consent(p, id)
        // The activities come back in the order they were ticked.
        assertEquals(listOf("Massage", "Fessee"), form["activities"]!!.jsonArray.map { it.jsonPrimitive.content })
        assertEquals(listOf("Photos"), form["limits"]!!.jsonArray.map { it.jsonPrimitive.content })
        assertEquals("Pas de marques", form["notes"]!!.jsonPrimitive.content)
        // The flag is compared as its JSON text, "true".
        assertEquals("true", form["signedByClient"]!!.jsonPrimitive.content)
    }

    @Test
    fun sessionStartsOnlyOnceBothHaveSigned() {
        val p = party("both")
        val (id, at) = book(p, 5)
        accept(p, id)
        fillConsent(p, id)
        sign(p, id, asHost = false)
        // Only the client has signed, so the host's view still shows the consent as unsigned and
        // offers no start button.
        openDetail("both-host@example.org", at)
        waitForText("Consentement non signe")
        assertFalse("Commencer la session" in texts())
        tap("Remplir le formulaire")
        waitForText("Host : non signe")
        tick("J'ai lu et compris")
        withFingerprint { tap("Signer (host)") }
        waitForText("Host : signe ✓")
        compose.onNodeWithContentDescription("Retour").performClick()
        waitForText("Consentement signe ✓")
        // The host's signature completes the pair, and the start button appears.
        waitForText("Commencer la session")
    }

    @Test
    fun checkInOpensTheLiveSessionWithTheSafeWord() {
        val p = party("start")
        val (id, at) = readyBooking(p, safeWord = "ananas")
        startSession(p, at)
        // The safe word is shown inside guillemets with non-breaking spaces on each side.
        waitForText("Safe word : «\u00a0ananas\u00a0»")
        assertEquals("IN_PROGRESS", field(p, id, "status"))
        assertEquals(id, prefs().activeBookingId)
    }
}
