/*
 * Tests of the safety-buddy screen reached from the profile tab: invitations by email, with their
 * validation and server errors, and the answers given to incoming invitations.
 */
package app.garnera.profile

import app.garnera.AppTest
import org.junit.Test

class BuddyTest : AppTest() {
    private fun openBuddies(email: String) {
        logIn(email)
        click("Profil")
        tap("Mes buddies de securite")
        see("Mes buddies")
    }

    @Test
    fun inviteByEmailAndItsErrors() {
        register("ines@example.org", firstName = "Ines")
        register("basile@example.org", firstName = "Basile")
        openBuddies("ines@example.org")
        type("E-mail du buddy", "pas-un-email")
        // Errors follow the order of checking: a malformed address, then an address with no
        // account, before a valid invitation is sent and shown as pending.
        tap("Inviter")
        see("Format email invalide")
        type("E-mail du buddy", "personne@example.org")
        tap("Inviter")
        see("Aucun compte avec cet email")
        type("E-mail du buddy", "basile@example.org")
        tap("Inviter")
        see("Invitation envoyee a basile@example.org")
        see("Basile")
        see("En attente")
    }

    @Test
    fun incomingInvitationsAreAcceptedDeclinedAndRemoved() {
        register("jade@example.org", firstName = "Jade")
        // register returns the inviter's token, so each invitation is posted as that user to the
        // signed-in one.
        api("POST", "/buddies", """{"buddyEmail":"jade@example.org"}""", register("karim@example.org", firstName = "Karim"))
        api("POST", "/buddies", """{"buddyEmail":"jade@example.org"}""", register("lou@example.org", firstName = "Lou"))
        openBuddies("jade@example.org")
        see("Karim")
        // tap takes the first match, so each action lands on the first row that still offers it;
        // the last wait shows the accepted inviter's row is the one removed.
        tap("Accepter")
        see("Buddy accepte")
        see("Actif")
        tap("Refuser")
        see("Invitation refusee")
        see("Refuse")
        tap("Retirer")
        see("Buddy retire")
        compose.waitUntil(5_000) { "Karim" !in texts() }
    }
}
