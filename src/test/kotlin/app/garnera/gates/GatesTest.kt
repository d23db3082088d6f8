package app.garnera.gates

import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import app.garnera.AppTest
import app.garnera.data.AppPrefs
import app.garnera.ui.AppRootViewModel
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
        AppPrefs(ApplicationProvider.getApplicationContext()).setPin("246810")
        enterFamilyCode()
        failPrompt()
        waitForText("Code PIN")
        enterPin("135799")
        waitForText("Code incorrect. 4 essai(s) restant(s).")
        enterPin("246810")
        waitForText("Bienvenue sur Garnera")
    }

    @Test
    fun threeFailedPromptsWithoutPinLockOutAndPublishLoggedOut() {
        register("lockout@example.org")
        logIn("lockout@example.org")
        restart()
        repeat(3) { failPrompt() }
        waitForText("Compte verrouille - vous avez ete deconnecte.")
        // LoggedOut reached the root: the signed-in user is no longer authenticated.
        scenario.onActivity {
            val root = ViewModelProvider(it)[AppRootViewModel::class.java].uiState.value
            assertTrue(root.biometricRequired && !root.isAuthenticated)
        }
    }
}
