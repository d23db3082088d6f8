package app.garnera.ui.features.profile

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Item affiché dans l'écran de gestion des consentements.
 */
data class ConsentManageItem(
    val id: Int,
    val title: String,
    val description: String,
    val isSensitive: Boolean = false,
    val enabled: Boolean = true,
    val date: String = SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE).format(Date())
)
