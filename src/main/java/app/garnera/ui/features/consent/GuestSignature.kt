/*
 * Records the guest's consent signature for a booking through the view model, but only after a
 * biometric prompt succeeds.
 */
package app.garnera.ui.features.consent

import androidx.fragment.app.FragmentActivity

import app.garnera.services.BiometricHelper

/**
 * Guest signature. Asks for biometric authentication when an activity is
 * available; without one nothing is signed.
 */
internal suspend fun signAsGuest(
    activity: FragmentActivity?,
    viewModel: ConsentViewModel,
    bookingId: String,
) {
    val ok = activity?.let {
        BiometricHelper.authenticate(it, "Signer consentement (guest)", "Garnera")
    } ?: false
    if (ok) {
        // These flags are the reverse of the pair that signAsHost passes.
        viewModel.sign(bookingId, false, true)
    }
}
