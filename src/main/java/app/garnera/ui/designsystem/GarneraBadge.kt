/*
 * Renders a small pill-shaped text label whose colors depend on the badge type. The composable
 * first maps the type to a background and text color pair, then draws the label with a rounded
 * clip, a fill and padding.
 */
package app.garnera.ui.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun GarneraBadge(
    label: String,
    type: BadgeType = BadgeType.HOST,
    modifier: Modifier = Modifier
) {
    // The when has no else branch, so adding a BadgeType value stops compilation until a color
    // pair is given here.
    val (bg, fg) = when (type) {
        BadgeType.HOST -> GarneraColors.badgeHost to GarneraColors.textPrimary
        BadgeType.GUEST -> GarneraColors.badgeGuest to GarneraColors.textPrimary
        BadgeType.DOM -> GarneraColors.badgeDom to GarneraColors.textPrimary
        BadgeType.SUB -> GarneraColors.badgeSub to GarneraColors.textPrimary
        BadgeType.ONLINE -> GarneraColors.badgeOnline to GarneraColors.textPrimary
        BadgeType.VERIFIED -> GarneraColors.primary to GarneraColors.textPrimary
        // SWITCH and CURIOUS take the screen background color for their text instead of
        // textPrimary.
        BadgeType.SWITCH -> GarneraColors.warning to GarneraColors.background
        BadgeType.CURIOUS -> GarneraColors.textSecondary to GarneraColors.background
        BadgeType.OPTIONAL -> GarneraColors.textDisabled to GarneraColors.textPrimary
        BadgeType.SENSITIVE -> Color(0xFFF97316) to GarneraColors.textPrimary
    }

    // Clip comes before background so the fill is rounded, and padding comes after it so the
    // padding sits inside the colored area.
    Text(
        text = label,
        color = fg,
        fontSize = 11.sp,
        fontWeight = FontWeight.Medium,
        modifier = modifier
            .clip(RoundedCornerShape(20.dp))
            .background(bg)
            .padding(horizontal = 8.dp, vertical = 3.dp)
    )
}

enum class BadgeType { HOST, GUEST, DOM, SUB, ONLINE, VERIFIED, SWITCH, CURIOUS, OPTIONAL, SENSITIVE }
