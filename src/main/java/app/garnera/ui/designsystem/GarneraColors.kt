package app.garnera.ui.designsystem

import androidx.compose.ui.graphics.Color

object GarneraColors {
    // Backgrounds
    val background     = Color(0xFF0F172A)
    val surface        = Color(0xFF1E293B)
    val card           = Color(0xFF334155)
    /**
     * Same value as surface, but the two can be changed independently.
     */
    val inputBg        = Color(0xFF1E293B)
    val inputBorder    = Color(0xFF475569)

    // Brand accent
    val primary        = Color(0xFF8B5CF6)
    val primaryHover   = Color(0xFF7C3AED)
    val primaryLight   = Color(0xFFC4B5FD)
    val brand          = primary
    val accent         = primaryLight

    // Text
    val textPrimary    = Color(0xFFFFFFFF)
    val textSecondary  = Color(0xFF94A3B8)
    val textDisabled   = Color(0xFF64748B)
    val textMuted      = textSecondary

    // Semantic
    val success        = Color(0xFF10B981)
    val warning        = Color(0xFFF59E0B)
    val error          = Color(0xFFEF4444)
    /**
     * Darker than error and not linked to it.
     */
    val SOSRed         = Color(0xFFDC2626)

    // Focus ring
    val borderFocus    = primary

    // Role badges
    val badgeHost      = primary
    val badgeGuest     = Color(0xFF06B6D4)
    /**
     * These badges alias the semantic colors, so changing error or success also recolors them.
     */
    val badgeDom       = error
    val badgeSub       = success
    val badgeOnline    = success
}
