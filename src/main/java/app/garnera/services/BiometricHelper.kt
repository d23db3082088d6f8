/*
 * Wraps BiometricPrompt's callback API in a suspending call. authenticate shows the prompt on the
 * activity and resumes with the first success or error, and cancelling the coroutine dismisses the
 * prompt. isAvailable checks the same authenticator class the prompt is limited to.
 */
package app.garnera.services

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** Authentification biométrique via androidx.biometric (BiometricPrompt sur une FragmentActivity). */
object BiometricHelper {
    /**
     * Weak biometrics only; because device credentials are not allowed, the prompt must carry a
     * negative button.
     */
    private const val AUTHENTICATORS = BiometricManager.Authenticators.BIOMETRIC_WEAK

    /** true si une biométrie est disponible et enrôlée. */
    fun isAvailable(activity: FragmentActivity): Boolean =
        BiometricManager.from(activity).canAuthenticate(AUTHENTICATORS) == BiometricManager.BIOMETRIC_SUCCESS

    /**
     * Affiche le prompt et renvoie true si l'utilisateur est authentifié, false sur erreur ou
     * annulation. Un essai non reconnu laisse le prompt ouvert pour réessayer.
     */
    suspend fun authenticate(activity: FragmentActivity, title: String, subtitle: String): Boolean =
        suspendCancellableCoroutine { cont ->
            val callback = object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    // The isActive check stops a late callback from resuming twice, e.g. an error
                    // reported after cancellation has already closed the coroutine.
                    if (cont.isActive) cont.resume(true)
                }

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    // Also reached when the user taps "Annuler", so the negative button yields
                    // false.
                    if (cont.isActive) cont.resume(false)
                }
            }
            val prompt = BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback)
            val info = BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setSubtitle(subtitle)
                .setNegativeButtonText("Annuler")
                .setAllowedAuthenticators(AUTHENTICATORS)
                .build()
            // Registered before the prompt is shown, so a cancellation at any point closes it.
            cont.invokeOnCancellation { prompt.cancelAuthentication() }
            prompt.authenticate(info)
        }
}
