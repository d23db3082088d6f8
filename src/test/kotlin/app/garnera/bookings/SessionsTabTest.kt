/*
 * Covers the Sessions tab's three lists (upcoming, pending, past), pull to refresh, and a host
 * answering requests. Bookings are created and moved between states through the API, and each is
 * identified on screen by cardText of its start time. The answers are checked both in the lists
 * and through the status fields on the server.
 */
package app.garnera.bookings

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import app.garnera.session.SessionTest
import app.garnera.session.accept
import app.garnera.session.book
import app.garnera.session.cardText
import app.garnera.session.field
import app.garnera.session.party
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** The Sessions tab: its three lists, pull to refresh, and a host answering requests. */
class SessionsTabTest : SessionTest() {
    @Test
    fun tabsSortMySessionsAndPullRefreshes() {
        val p = party("tabs")
        val (upcoming, upAt) = book(p, 2 * 24 * 60)
        val (pending, pendingAt) = book(p, 3 * 24 * 60)
        // This booking is cancelled by the host, which puts it in the past list.
        val (past, pastAt) = book(p, 4 * 24 * 60)
        accept(p, upcoming)
        api("POST", "/bookings/$past/cancel", token = p.host)
        logIn(p.clientEmail)
        click("Sessions")
        waitForText(cardText(upAt))
        // The default tab shows only the accepted booking; the pending and cancelled ones are on
        // the other tabs.
        assertFalse(cardText(pendingAt) in texts() || cardText(pastAt) in texts())
        click("Passees")
        waitForText(cardText(pastAt))
        click("En attente")
        waitForText(cardText(pendingAt))
        // The host accepts meanwhile; pulling the list down shows it.
        accept(p, pending)
        // Swipes down by 400 px from the card's center to trigger pull to refresh.
        compose.onNodeWithText(cardText(pendingAt)).performTouchInput { swipeDown(centerY, centerY + 400f) }
        // After the refresh, the accepted booking has left the pending list, which is now empty.
        waitForText("Aucune demande en attente.")
        click("A venir")
        waitForText(cardText(pendingAt))
    }

    @Test
    fun hostAcceptsOneRequestAndRefusesAnother() {
        val p = party("answer")
        val (first, firstAt) = book(p, 2 * 24 * 60)
        val (second, secondAt) = book(p, 3 * 24 * 60)
        logIn("answer-host@example.org")
        click("Sessions")
        click("En attente")
        waitForText(cardText(secondAt))
        // The first "Accepter" belongs to the first booking, whose card then disappears from the
        // list.
        click("Accepter")
        compose.waitUntil(10_000) { cardText(firstAt) !in texts() }
        // The only request left is the second one, so this refuses it.
        click("Refuser")
        waitForText("Aucune demande en attente.")
        assertEquals("ACCEPTED", field(p, first, "status"))
        // A refused request ends up CANCELLED on the server.
        assertEquals("CANCELLED", field(p, second, "status"))
        click("A venir")
        waitForText("Confirme")
        click("Passees")
        waitForText("Annule")
    }

    @Test
    fun acceptingTwiceShowsTheRefusal() {
        val p = party("twice")
        val (id, at) = book(p, 2 * 24 * 60)
        logIn("twice-host@example.org")
        click("Sessions")
        click("En attente")
        waitForText(cardText(at))
        // The server already holds the acceptance, so the next click gets a refusal.
        accept(p, id) // already accepted from another device
        click("Accepter")
        waitForText("Session deja acceptee")
        compose.onNodeWithContentDescription("Fermer").performClick()
        // Closing the dialog removes the refusal message from the screen.
        compose.waitUntil(10_000) { "Session deja acceptee" !in texts() }
    }
}
