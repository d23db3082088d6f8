/*
 * Settings screen tests: the local switches and PIN kept in the app's prefs, the buddy phone with
 * its SMS test, the data export file, account deletion, logout, and every link that leaves the
 * screen. Each test registers and signs in a fresh user, then opens Settings and waits for its
 * danger-zone section as the sign that the screen is shown.
 */
package app.garnera.profile

import android.Manifest
import android.app.Application
import android.telephony.SmsManager
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import app.garnera.AppTest
import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SettingsTest : AppTest() {
    private fun openSettings(email: String) {
        register(email)
        logIn(email)
        click("Profil")
        tap("Parametres et RGPD")
        waitForText("Zone danger")
    }

    /**
     * Each digit is clicked as a text node, as on the on-screen PIN pad.
     */
    private fun pin(digits: String) = digits.forEach { click(it.toString()) }

    @Test
    fun togglesAreKeptInPrefs() {
        openSettings("toggles@example.org")
        val switches = compose.onAllNodes(isToggleable())
        // Index 1 is turned off and index 3 turned on; the untouched biometric lock and vague
        // notifications must stay on.
        switches[1].performClick()          // Secouer pour SOS
        switches[3].performScrollTo().performClick() // Statistiques anonymisees
        compose.waitForIdle()
        assertFalse(prefs().shakeSOSEnabled)
        assertTrue(prefs().analyticsOptIn)
        assertTrue(prefs().biometricLockEnabled && prefs().vagueNotifications)
    }

    @Test
    fun pinIsSetChangedAndRemoved() {
        openSettings("pin@example.org")
        tap("Configurer")
        // Setting a PIN takes it twice; changing it takes the current PIN, then the new one twice;
        // removing it takes the current one.
        pin("123456")
        waitForText("Confirmer le code PIN")
        pin("123456")
        waitForText("Code PIN active.")
        tap("Modifier")
        pin("123456")
        waitForText("Nouveau code PIN")
        pin("654321")
        pin("654321")
        waitForText("Code PIN modifie.")
        assertTrue(prefs().verifyPin("654321"))
        compose.waitUntil(5_000) { "Code PIN modifie." !in texts() }
        tap("Desactiver")
        pin("654321")
        waitForText("Code PIN supprime.")
        waitForText("Configurer")
        assertFalse(prefs().isPinEnabled)
    }

    @Test
    fun wrongPinConfirmationSetsNoPin() {
        openSettings("pinko@example.org")
        tap("Configurer")
        pin("123456")
        // A confirmation that differs by one digit starts the choice over and stores no PIN.
        pin("123457")
        waitForText("Les codes ne correspondent pas. Recommence.")
        waitForText("Choisir un code PIN")
        assertFalse(prefs().isPinEnabled)
    }

    @Test
    fun buddyPhoneIsValidatedSavedAndTested() {
        // SEND_SMS is granted through the shadow application so the test SMS can go out.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.SEND_SMS)
        openSettings("phone@example.org")
        // A number that does not start with 06 or 07 shows the format hint and keeps Save
        // disabled.
        type("Numero du buddy (+33...)", "0112345678")
        waitForText("Numero mobile FR (06 ou 07)")
        compose.onAllNodesWithText("Enregistrer")[0].assertIsNotEnabled()
        type("Numero du buddy (+33...)", "06 12 34 56 78")
        tap("Enregistrer")
        waitForText("Numero enregistre", substring = true)
        // Saved in international form, with spaces dropped and the leading 0 replaced by +33, so
        // 06 12 34 56 78 becomes +33612345678.
        assertEquals("+33612345678", prefs().buddyPhone)
        tap("Tester (SMS)")
        // Robolectric's shadow SmsManager records the last text sent, which shows the test SMS
        // went to the saved number.
        val sms = shadowOf(ApplicationProvider.getApplicationContext<Application>().getSystemService(SmsManager::class.java)).lastSentTextMessageParams
        assertEquals("+33612345678", sms.destinationAddress)
    }

    @Test
    fun exportIsSavedAsJsonFile() {
        openSettings("export@example.org")
        tap("Exporter mes donnees (Art. 15)")
        click("Telecharger JSON")
        waitForText("Export enregistre", substring = true)
        // The confirmation ends with the file's path after a fixed prefix; the file is read back
        // and must hold the user's email.
        val path = texts().first { it.startsWith("Export enregistre : ") }.removePrefix("Export enregistre : ")
        val export = Json.parseToJsonElement(File(path).readText()).jsonObject
        assertEquals("export@example.org", export["user"]!!.jsonObject["email"]!!.jsonPrimitive.content)
    }

    @Test
    fun accountIsDeletedAfterTypingSupprimer() = throughRelay { relay ->
        openSettings("bye@example.org")
        tap("Supprimer mon compte")
        waitForText("Supprimer votre compte ?")
        // Confirmation stays disabled until the word is typed.
        compose.onAllNodesWithText("Confirmer la suppression")[0].assertIsNotEnabled()
        type("Tape SUPPRIMER pour confirmer", "SUPPRIMER")
        // The dialog stays, with its spinner, while the deletion is on its way.
        relay.delayMs = 2_000
        click("Confirmer la suppression")
        assertTrue("Supprimer votre compte ?" in texts())
        unlock()
        waitForText("Se connecter")
        // api throws when the login fails, so isFailure shows the account is gone on the backend.
        assertTrue(runCatching { api("POST", "/auth/login", """{"email":"bye@example.org","password":"$PASSWORD"}""") }.isFailure)
    }

    @Test
    fun logOutLeadsToWelcome() {
        openSettings("out@example.org")
        tap("Se deconnecter")
        unlock()
        waitForText("Se connecter")
        compose.waitUntil(5_000) { storedToken() == null }
    }

    @Test
    fun everyLinkReachesItsScreenAndComesBack() {
        openSettings("links@example.org")
        listOf(
            "Gerer mes consentements" to "Mes consentements",
            "Gerer mes prestations (Host)" to "Mes prestations",
            "Modifier l'email" to "Nouvel email",
            "Modifier le mot de passe" to "Mot de passe actuel",
            "Mentions legales" to "Aucun paiement n'est demande ni encaisse pendant l'alpha.",
            "CGU" to "Conditions generales d'utilisation",
            "Politique de confidentialite" to "Tu peux consulter et retirer tes consentements, exporter tes donnees (art. 15) et supprimer ton compte depuis les parametres.",
        ).forEach { (link, shown) ->
            tap(link)
            waitForText(shown)
            tapIcon("Retour")
            // Waiting for Settings again before the next link makes each tap start from the same
            // screen.
            waitForText("Zone danger")
        }
    }
}
