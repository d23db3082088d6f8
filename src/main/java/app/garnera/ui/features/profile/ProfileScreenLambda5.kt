package app.garnera.ui.features.profile

import androidx.compose.runtime.Composer

/**
 * Restart callback of the profile screen: re-runs its content with the captured
 * callbacks, view model and flags when the composer asks for recomposition.
 */
class ProfileScreenLambda5(
    val action0: () -> Unit,
    val action1: () -> Unit,
    val action2: () -> Unit,
    val action3: () -> Unit,
    val action4: () -> Unit,
    val viewModel: app.garnera.ui.features.profile.ProfileViewModel,
    val flags: Int,
    val flags1: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * The stored callbacks, view model and flags are reused on every restart; only the composer
     * and changed bits come from the caller.
     */
    override fun invoke(composer: Composer, changed: Int) {
        profileScreenContent(action0, action1, action2, action3, action4, viewModel, flags, flags1, composer, changed)
    }
}
