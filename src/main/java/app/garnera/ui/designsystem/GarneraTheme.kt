/*
 * Sets up the Material 3 theme from the Garnera palette, along with a few shared text styles and
 * text composables. Material components inside GarneraTheme pick up the palette without per-call
 * colours.
 */
package app.garnera.ui.designsystem

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Material 3 theme built on the Garnera palette (dark only). */
@Composable
fun GarneraTheme(content: @Composable () -> Unit) {
    // Only these roles are mapped; every other colour role keeps darkColorScheme's default.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = GarneraColors.primary,
            onPrimary = GarneraColors.textPrimary,
            background = GarneraColors.background,
            onBackground = GarneraColors.textPrimary,
            surface = GarneraColors.surface,
            onSurface = GarneraColors.textPrimary,
            onSurfaceVariant = GarneraColors.textSecondary,
            error = GarneraColors.error,
        ),
        content = content,
    )
}

object GarneraType {
    val TitleMedium = TextStyle(color = GarneraColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
}

object GarneraIcons {
    /**
     * AutoMirrored, so the chevron points the other way in right-to-left layouts.
     */
    val ChevronLeft = Icons.AutoMirrored.Filled.KeyboardArrowLeft
}

@Composable
fun Title(text: String) {
    // Bold at 18sp, unlike GarneraType.TitleMedium, which is SemiBold at the same size.
    Text(text, color = GarneraColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
}

@Composable
fun Body(text: String) {
    Text(text, color = GarneraColors.textSecondary, fontSize = 14.sp)
}

@Composable
fun Eyebrow(text: String) {
    Text(text, color = GarneraColors.primary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
}
