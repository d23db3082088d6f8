package app.garnera.gates

import android.hardware.biometrics.BiometricPrompt
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextReplacement
import app.garnera.AppTest
import org.robolectric.shadows.ShadowBiometricPrompt

/** Closes the app and starts it again as the launcher does; the stored prefs and tokens stay. */
fun AppTest.restart() {
    scenario.close()
    ShadowBiometricPrompt.reset()
    launch()
}

/** The user dismisses the fingerprint prompt ("Annuler"). */
fun AppTest.failPrompt() {
    waitForText("Authentification en cours...")
    compose.waitUntil(10_000) { ShadowBiometricPrompt.getCurrentPrompt() != null }
    ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Annuler")
    ShadowBiometricPrompt.reset()
    compose.waitForIdle()
}

/** Types [text] into the field labelled [label], replacing what it holds. */
fun AppTest.type(label: String, text: String) {
    waitForText(label)
    compose.onAllNodesWithText(label)[0].performTextReplacement(text)
    compose.waitForIdle()
}

/** Types a PIN on the lock's keypad and submits it. */
fun AppTest.enterPin(pin: String) {
    pin.forEach { click(it.toString()) }
    click("Valider")
}

fun AppTest.pressBack() {
    scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
    compose.waitForIdle()
}
