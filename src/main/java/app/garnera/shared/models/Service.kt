/*
 * Serializable service record whose getters re-expose stored values under other names, with
 * duration converted to minutes, e.g. 2 hours gives 120.
 */
package app.garnera.shared.models

import kotlinx.serialization.Serializable

@Serializable
data class Service(
    val id: String,
    val name: String,
    val description: String = "",
    val basePrice: Int = 0,
    val durationHours: Int = 1,      // hours
    val categoryId: String = "",
    val prestataireId: String = ""
) {
    /**
     * Getter without a backing field, so kotlinx.serialization never writes it.
     */
    val price: Int get() = basePrice
    // duration in minutes
    val duration: Int get() = durationHours * 60
    val hostId: String get() = prestataireId
}
