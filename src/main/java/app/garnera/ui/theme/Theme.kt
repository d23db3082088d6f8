package app.garnera.ui.theme

import androidx.compose.runtime.Composable

/** Theme wrapper delegating to the design system. */
@Composable
fun GarneraTheme(content: @Composable () -> Unit) {
    // Passes content straight through, so all theming comes from the design-system theme.
    app.garnera.ui.designsystem.GarneraTheme(content = content)
}
