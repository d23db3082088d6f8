/*
 * Compose tests of the messages feature: the conversation list and its search, sending from a
 * host's profile, the timed pickup of replies, the contact-details warning and the draft kept
 * after a failed send. Each test seeds users and messages through the backend API, then drives the
 * app as the signed-in client.
 */
package app.garnera.messages

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import app.garnera.AppTest
import app.garnera.main.backendDown
import app.garnera.main.host
import app.garnera.main.pass
import app.garnera.main.see
import app.garnera.main.tab
import app.garnera.main.tap
import app.garnera.main.tapIcon
import app.garnera.main.type
import app.garnera.main.userId
import app.garnera.main.waitGone
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test

class MessagesTest : AppTest() {
    @Test
    fun conversationsShowEachHandleAndOpenOne() {
        val azur = host("azur@msg.org", "Azur")
        val me = userId(register("client@msg.org"))
        logIn("client@msg.org")
        tab("Messages")
        see("Aucune conversation")
        api("POST", "/conversations/$me/messages", """{"body":"Salut, bienvenue"}""", azur)
        // The host has written into the conversation addressed by the client's user id; leaving
        // the tab and coming back loads the list again so that conversation shows.
        tab("Accueil")
        tab("Messages")
        see("@Azur")
        see("Salut, bienvenue")
        // The search filters on the handle: a query that no handle matches empties the list, and a
        // lower-case prefix still finds the capitalised handle.
        type("@zz")
        see("Aucune conversation")
        type("@az")
        tap("@Azur")
        see("Ecris un message")
        see("Salut, bienvenue")
    }

    @Test
    fun chatFromAHostProfileSendsAndShowsTheReply() {
        val jade = host("jade@msg.org", "Jade")
        val me = userId(register("fan@msg.org"))
        logIn("fan@msg.org")
        tab("Explorer")
        tap("Jade")
        tap("Message")
        see("@Jade")
        type("Bonjour Jade")
        tapIcon("Envoyer")
        // The field no longer holding the draft marks the send as done.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction() and hasText("Bonjour Jade")).fetchSemanticsNodes().isEmpty() }
        // The host reads it in the one-to-one conversation with the sender.
        val read = api("GET", "/conversations/$me/messages", token = jade)!!.jsonArray
        assertEquals("Bonjour Jade", read.single().jsonObject["body"]!!.jsonPrimitive.content)
        api("POST", "/conversations/$me/messages", """{"body":"Ravie de te lire"}""", jade)
        // The reply must stay hidden after 4 s of main-looper time and show after one more second,
        // so the chat picks up new messages on a delay that ends between the two.
        pass(4)
        assertEquals(0, compose.onAllNodes(hasText("Ravie de te lire")).fetchSemanticsNodes().size)
        pass(1)
        see("Ravie de te lire")
    }

    @Test
    fun chatWarnsOnContactDetailsAndKeepsTheDraftWhenSendingFails() {
        host("perle@msg.org", "Perle")
        register("bavard@msg.org")
        logIn("bavard@msg.org")
        tab("Explorer")
        tap("Perle")
        tap("Message")
        see("@Perle")
        // A phone number in the draft brings up the warning; replacing the text with plain words
        // clears it.
        type("Appelle-moi au 06 12 34 56 78")
        see("ne partage pas de coordonnees", substring = true)
        type("A bientot")
        waitGone(hasText("ne partage pas de coordonnees", substring = true))
        // With the stub stopped, the send fails to connect and its error is shown.
        backendDown()
        tapIcon("Envoyer")
        see("Failed to connect", substring = true)
        // Kept in the field to send again, not shown as sent.
        assertEquals(1, compose.onAllNodes(hasText("A bientot")).fetchSemanticsNodes().size)
        assertEquals(1, compose.onAllNodes(hasSetTextAction() and hasText("A bientot")).fetchSemanticsNodes().size)
    }
}
