/*
 * Settings tests for consents, email change and password change. Each test registers a user and
 * opens one settings link. The consent tests then check that the switches, the app's stored prefs
 * and the consents the backend exports all agree. Tests run through a relay cut or slow the
 * connection, to check rollback on failure and that a save still lands after its screen is left.
 */
package app.garnera.profile

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.garnera.AppTest
import app.garnera.main.waitGone
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Consents, email and password, from the settings screen. */
class AccountTest : AppTest() {
    /**
     * Returns the new user's token so tests can query the backend as that user.
     */
    private fun openSettingsLink(email: String, link: String): String {
        val token = register(email)
        logIn(email)
        click("Profil")
        tap("Parametres et RGPD")
        tap(link)
        return token
    }

    /**
     * Indexes every toggleable node on screen in tree order and scrolls it into view before
     * returning it; a given consent sits at a different index on the consent screen than in
     * Settings.
     */
    private fun consentSwitch(index: Int) = compose.onAllNodes(isToggleable())[index].also { it.performScrollTo() }

    @Test
    fun consentTogglesArePostedAndKept() {
        val token = openSettingsLink("gdpr@example.org", "Gerer mes consentements")
        waitForText("Mes consentements")
        consentSwitch(3).performClick() // Notifications
        consentSwitch(4).performClick() // Statistiques anonymisees
        compose.waitForIdle()
        consentSwitch(3).assertIsOff()
        consentSwitch(4).assertIsOn()
        assertTrue(prefs().analyticsOptIn)
        // Each tap posts one consent; in order, switch 3 going off and switch 4 going on give
        // caseId 4 false, then caseId 5 true.
        compose.waitUntil(5_000) { exported(token).size == 2 }
        val posted = exported(token).map { it.jsonObject }
        assertEquals(listOf(4 to false, 5 to true), posted.map { it["caseId"]!!.jsonPrimitive.content.toInt() to it["granted"]!!.jsonPrimitive.content.toBoolean() })
        // Back in Settings, its own switch shows the consent just given.
        tapIcon("Retour")
        waitForText("Zone danger")
        // Waiting for the consent title to leave ensures the switch read next belongs to Settings.
        waitGone(hasText("Mes consentements"))
        // Settings re-reads the pref when it resumes, which may come a few frames after the transition.
        compose.waitUntil("Statistiques anonymisees shows On", 10_000) { runCatching { consentSwitch(3).assertIsOn() }.isSuccess }
        // Reopened, the consent screen shows the choices made.
        tap("Gerer mes consentements")
        // Waiting for Settings to leave ensures the switches read next belong to the reopened
        // consent screen.
        waitGone(hasText("Zone danger"))
        consentSwitch(3).assertIsOff()
        consentSwitch(4).assertIsOn()
    }

    private fun exported(token: String) = dataExport(token)["gdprConsents"]!!.jsonArray

    @Test
    fun failedConsentPostIsRolledBackWithAnError() = throughRelay { relay ->
        openSettingsLink("gdprko@example.org", "Gerer mes consentements")
        waitForText("Mes consentements")
        // From here the relay closes each connection unanswered, so the consent post fails.
        relay.down = true
        consentSwitch(4).performClick()
        waitForText("Impossible d'enregistrer la modification", substring = true)
        // The switch goes back to off and the pref stays false: the failed change is undone on
        // screen and in storage.
        consentSwitch(4).assertIsOff()
        assertTrue(!prefs().analyticsOptIn)
    }

    @Test
    fun leavingWhileAConsentIsSavedKeepsIt() = throughRelay { relay ->
        openSettingsLink("gdprleave@example.org", "Gerer mes consentements")
        waitForText("Mes consentements")
        // Each answer comes 1 s late, so the screen is left while the post is still in flight.
        relay.delayMs = 1_000
        consentSwitch(4).performClick() // Statistiques anonymisees
        tapIcon("Retour")
        waitGone(hasText("Mes consentements"))
        // pending reaching 0 means the relay has sent its answer; the pref is then checked to be
        // set although its screen is gone.
        compose.waitUntil(5_000) { relay.pending.get() == 0 }
        compose.waitForIdle()
        assertTrue(prefs().analyticsOptIn)
    }

    @Test
    fun emailIsChanged() {
        openSettingsLink("old@example.org", "Modifier l'email")
        type("Nouvel email", "new@example.org")
        tap("Enregistrer")
        waitForText("Email modifie.")
        // api throws on a failed login, so this line fails the test unless the new email works
        // with the same password.
        api("POST", "/auth/login", """{"email":"new@example.org","password":"$PASSWORD"}""")
    }

    @Test
    fun passwordIsChangedAndAWrongCurrentOneShowsTheServerError() {
        openSettingsLink("pwd@example.org", "Modifier le mot de passe")
        type("Mot de passe actuel", "Not-The-Pass-2026!")
        type("Nouveau mot de passe", "Fresh-Secret-2027?")
        tap("Enregistrer")
        // The server's refusal of the wrong current password is shown; the same form is then sent
        // again with the right one.
        waitForText("Mot de passe actuel incorrect", substring = true)
        type("Mot de passe actuel", PASSWORD)
        tap("Enregistrer")
        waitForText("Mot de passe modifie.")
        api("POST", "/auth/login", """{"email":"pwd@example.org","password":"Fresh-Secret-2027?"}""")
    }
}
