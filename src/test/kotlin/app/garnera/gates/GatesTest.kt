/*
 * Tests the startup gates from the launcher: the family code, the biometric lock with its PIN
 * fallback and attempt counters, and the splash and welcome screens. They rely on restart()
 * keeping stored prefs and tokens. assertSignedOutAcrossRestart checks that a lockout clears both
 * tokens and is still in force after a relaunch.
 */
package app.garnera.gates

import androidx.test.core.app.ApplicationProvider
import app.garnera.AppTest
import app.garnera.data.AppPrefs
import app.garnera.di.EncryptedTokenStore
import app.garnera.profile.prefs
import app.garnera.profile.storedToken
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.annotation.Config

/** Issue 5: the family gate, the lock, splash and welcome, from the launcher. */
class GatesTest : AppTest() {
    @Test
    fun familyCodeWrongThenRightOpensLockAndIsRemembered() {
        enterFamilyCode("CODE-FAUX")
        waitForText("Code invalide. Demande-le a ton contact.")
        type("Code famille", FAMILY_CODE)
        click("Valider")
        waitForText("Authentification en cours...")
        // After the restart the lock comes up directly, which shows that the valid code was
        // stored.
        restart()
        waitForText("Authentification en cours...")
        assertFalse("Code famille" in texts())
    }

    @Test
    fun splashThenWelcomeLeadsToSignupAndLogin() {
        enterFamilyCode()
        unlock()
        waitForText("Rencontres encadrees, consentement d'abord")
        waitForText("Bienvenue sur Garnera")
        click("Creer un compte")
        waitForText("Je m'inscris en tant que :")
        pressBack()
        click("Se connecter")
        waitForText("Content de te revoir.")
    }

    /** On a phone-sized screen: the keypad and its button don't fit on Robolectric's default 320x470dp. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun failedPromptFallsBackToPinWrongPinCountsThenRightPinUnlocks() {
        // The PIN is stored before launch, so the cancelled prompt falls back to the keypad.
        AppPrefs(ApplicationProvider.getApplicationContext()).setPin("246810")
        enterFamilyCode()
        failPrompt()
        waitForText("Code PIN")
        enterPin("135799")
        // One wrong PIN leaves 4 attempts.
        waitForText("Code incorrect. 4 essai(s) restant(s).")
        enterPin("246810")
        waitForText("Bienvenue sur Garnera")
    }

    @Test
    fun threeFailedPromptsWithoutPinSignOutThenThePasswordSignsBackIn() {
        register("lockout@example.org")
        logIn("lockout@example.org")
        restart()
        // Without a PIN, three cancelled prompts sign the user out.
        repeat(3) { failPrompt() }
        assertSignedOutAcrossRestart()
        click("Se connecter")
        type("Email", "lockout@example.org")
        type("Mot de passe", PASSWORD)
        tap("Se connecter")
        waitForText("Accueil")
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun fiveWrongPinsSignOut() {
        register("pinlock@example.org")
        logIn("pinlock@example.org")
        prefs().setPin("246810")
        restart()
        failPrompt()
        // Five wrong PINs use up every attempt and sign the user out.
        repeat(5) { enterPin("135799") }
        assertSignedOutAcrossRestart()
    }

    /** The lock-out leads to welcome with no token kept, and a restart does not bring the session back. */
    private fun assertSignedOutAcrossRestart() {
        waitForText("Bienvenue sur Garnera")
        // Clearing the token can lag behind the welcome screen, hence the wait. The refresh token
        // is read directly from EncryptedTokenStore.
        compose.waitUntil(5_000) { storedToken() == null }
        assertNull(EncryptedTokenStore(ApplicationProvider.getApplicationContext()).readRefresh())
        restart()
        // After the restart the lock must be passed again before welcome can be checked.
        unlock()
        waitForText("Bienvenue sur Garnera")
    }
}
