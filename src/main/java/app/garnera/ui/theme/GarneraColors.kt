/*
 * Forwards theme colors to the design-system object of the same name. Each property is a getter,
 * so it reads the design-system value on every access instead of storing a copy.
 */
package app.garnera.ui.theme

import androidx.compose.ui.graphics.Color

/** Color references delegating to the design system. */
object GarneraColors {
    val primary: Color get() = app.garnera.ui.designsystem.GarneraColors.primary
    val background: Color get() = app.garnera.ui.designsystem.GarneraColors.background
    val surface: Color get() = app.garnera.ui.designsystem.GarneraColors.surface
    val textPrimary: Color get() = app.garnera.ui.designsystem.GarneraColors.textPrimary
    val textSecondary: Color get() = app.garnera.ui.designsystem.GarneraColors.textSecondary
    /**
     * Named danger here but reads the design system's error color.
     */
    val danger: Color get() = app.garnera.ui.designsystem.GarneraColors.error
    val success: Color get() = app.garnera.ui.designsystem.GarneraColors.success
}
