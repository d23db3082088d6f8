package app.garnera.ui.designsystem

import androidx.compose.ui.graphics.Color

object GarneraColors {
    // Backgrounds
    val Background     = Color(0xFF0F172A)
    val Surface        = Color(0xFF1E293B)
    val Card           = Color(0xFF334155)
    /**
     * Same value as Surface, but the two can be changed independently.
     */
    val InputBg        = Color(0xFF1E293B)
    val InputBorder    = Color(0xFF475569)

    // Brand accent
    val Primary        = Color(0xFF8B5CF6)
    val PrimaryHover   = Color(0xFF7C3AED)
    val OnPrimaryLight = Color(0xFFC4B5FD)

    // Text
    val TextPrimary    = Color(0xFFFFFFFF)
    val TextSecondary  = Color(0xFF94A3B8)
    val TextDisabled   = Color(0xFF64748B)

    // Semantic
    val Success        = Color(0xFF10B981)
    val Warning        = Color(0xFFF59E0B)
    val Error          = Color(0xFFEF4444)
    /**
     * Darker than Error and not linked to it.
     */
    val SOSRed         = Color(0xFFDC2626)

    // Focus ring
    val BorderFocus    = Primary

    // Role badges
    val BadgeHost      = Primary
    val BadgeGuest     = Color(0xFF06B6D4)
    /**
     * These badges alias the semantic colors, so changing Error or Success also recolors them.
     */
    val BadgeDom       = Error
    val BadgeSub       = Success
    val BadgeOnline    = Success
}
