/*
 * Drives the login screen from the welcome screen against an account created beforehand over the
 * API. One test walks through local validation, then a server-side rejection, then success, and
 * ends by checking that back leaves the app. The other covers the forgotten-password resend
 * countdown under a fake main-looper clock.
 */
package app.garnera.auth

import app.garnera.AppTest
import app.garnera.gates.pressBack
import app.garnera.gates.tap
import app.garnera.gates.type
import org.junit.Assert.assertTrue
import org.junit.Test
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Issue 6: log in, from the welcome screen. */
class LogInTest : AppTest() {
    @Test
    fun invalidFieldsThenWrongPasswordThenRightOneReachesMainForGood() {
        register("bob@example.org")
        enterFamilyCode()
        unlock()
        click("Se connecter")
        // Both values fail local checks: the email has no top-level domain and the password is too
        // short.
        type("Email", "bob@example")
        type("Mot de passe", "court")
        tap("Se connecter")
        waitForText("Format email invalide")
        waitForText("12 caracteres minimum")
        type("Email", "bob@example.org")
        type("Mot de passe", "Wrong-Pass-2026!")
        tap("Se connecter")
        // Only a well-formed request reaches the server, which rejects the wrong password.
        waitForText("Email ou mot de passe incorrect")
        type("Mot de passe", PASSWORD)
        tap("Se connecter")
        waitForText("Accueil")
        // Back leaves the app: login is not under main.
        pressBack()
        // isFinishing proves that the back press closed the activity instead of returning to the
        // login screen.
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun forgotPasswordSendsThenResendsAfterCountdown() {
        register("oubli@example.org")
        enterFamilyCode()
        unlock()
        click("Se connecter")
        click("Mot de passe oublie ?")
        type("Adresse email", "oubli@example.org")
        click("Envoyer le lien")
        // The confirmation masks the address, keeping only its first two characters and the
        // domain.
        waitForText("Lien envoye a ou***@example.org")
        waitForText("Renvoyer dans 60s")
        // Moves the main looper 61 seconds forward, past the 60-second countdown, so the resend
        // button becomes clickable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        click("Renvoyer")
        waitForText("Renvoyer dans 60s")
    }
}
