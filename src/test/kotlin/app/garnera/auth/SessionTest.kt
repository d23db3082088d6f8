/*
 * Checks that a signed-in session survives a restart, with the biometric lock on or off. It also
 * checks that the next server call after the tokens are revoked (a password change made with
 * another token) sends the user back to the welcome screen.
 */
package app.garnera.auth

import app.garnera.AppTest
import app.garnera.gates.restart
import app.garnera.profile.prefs
import org.junit.Test
import org.robolectric.shadows.ShadowBiometricPrompt

/** Issue 6: the session outlives a restart, and ends on the welcome screen once it can't be refreshed. */
class SessionTest : AppTest() {
    @Test
    fun staysSignedInAcrossRestartUntilTheSessionIsRevoked() {
        val otherDevice = register("dan@example.org")
        logIn("dan@example.org")
        // The restart leaves the stored session in place, so the home tab appears again without a
        // new login.
        restart()
        unlock()
        waitForText("Accueil")
        // Clears the prompt that has already been handled, so the next unlock() waits for a fresh
        // one.
        ShadowBiometricPrompt.reset()
        // A password change on another device revokes this device's tokens, refresh token included.
        api("POST", "/auth/change-password", """{"currentPassword":"$PASSWORD","newPassword":"Other-Pass-2026!"}""", otherDevice)
        // Opening Sessions sends a request with the revoked tokens; the failed refresh is what
        // ends the session.
        click("Sessions")
        unlock()
        waitForText("Bienvenue sur Garnera")
    }

    @Test
    fun withTheLockOffARevokedSessionStillEndsOnWelcome() {
        val otherDevice = register("eve@example.org")
        logIn("eve@example.org")
        // With the lock off, no prompt appears after the restart, so there is no unlock() call
        // here.
        prefs().biometricLockEnabled = false
        restart()
        waitForText("Accueil")
        api("POST", "/auth/change-password", """{"currentPassword":"$PASSWORD","newPassword":"Other-Pass-2026!"}""", otherDevice)
        click("Sessions")
        waitForText("Bienvenue sur Garnera")
    }
}
