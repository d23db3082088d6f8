/*
 * Provides UI helpers for the gate tests as extensions of AppTest. restart relaunches the activity
 * while keeping storage, and failPrompt cancels the pending biometric prompt through Robolectric's
 * shadow. type, tap, enterPin and pressBack act on Compose nodes and then wait for idle, so the
 * next assertion sees a settled UI.
 */
package app.garnera.gates

import android.hardware.biometrics.BiometricPrompt
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import app.garnera.AppTest
import org.robolectric.shadows.ShadowBiometricPrompt

/** Closes the app and starts it again as the launcher does; the stored prefs and tokens stay. */
fun AppTest.restart() {
    scenario.close()
    // Clears the shadow's prompt left over from the closed activity, so failPrompt waits for the
    // prompt of the new one.
    ShadowBiometricPrompt.reset()
    launch()
}

/** The user dismisses the fingerprint prompt ("Annuler"). */
fun AppTest.failPrompt() {
    waitForText("Authentification en cours...")
    compose.waitUntil(10_000) { ShadowBiometricPrompt.getCurrentPrompt() != null }
    ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Annuler")
    // Resetting after the error makes the next failPrompt wait for a new prompt instead of finding
    // this one.
    ShadowBiometricPrompt.reset()
    compose.waitForIdle()
}

/** Types [text] into the field labelled [label], replacing what it holds. */
fun AppTest.type(label: String, text: String) {
    waitForText(label)
    // Uses the first match when the label appears more than once. performScrollTo sits in
    // runCatching because it throws for a node that is not inside a scrollable container.
    compose.onAllNodesWithText(label)[0].apply { runCatching { performScrollTo() } }.performTextReplacement(text)
    compose.waitForIdle()
}

/** Scrolls to the first node showing [text] and clicks it. */
fun AppTest.tap(text: String) {
    waitForText(text)
    compose.onAllNodesWithText(text, useUnmergedTree = true)[0].apply { runCatching { performScrollTo() } }.performClick()
    compose.waitForIdle()
}

/** Types a PIN on the lock's keypad and submits it. */
fun AppTest.enterPin(pin: String) {
    // Each digit is clicked as its own keypad button.
    pin.forEach { click(it.toString()) }
    click("Valider")
}

fun AppTest.pressBack() {
    scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
    compose.waitForIdle()
}
