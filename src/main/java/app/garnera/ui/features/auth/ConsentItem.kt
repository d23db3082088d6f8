/*
 * Describes one consent option shown to the user, required or optional.
 */
package app.garnera.ui.features.auth

data class ConsentItem(
    val id: Int,
    val title: String,
    val description: String,
    val required: Boolean,
    val isSensitive: Boolean = false,
)
