/*
 * Holds one serializable booking between a client and a prestataire, with schedule, location and
 * price fields, plus computed getters that rename or derive values from them.
 */
package app.garnera.shared.models

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
data class Booking(
    val id: String,
    val clientId: String,
    val prestataireId: String,
    val categoryId: String = "",
    val status: BookingStatus,
    val scheduledAt: Instant,
    val durationHours: Int,
    val isImmediate: Boolean = false,
    val locationType: LocationType? = null,
    val address: String? = null,
    val city: String? = null,
    val postalCode: String? = null,
    val basePrice: Int = 0,
    val subtotal: Int = 0,
    val serviceFeeRate: Double = 0.05,
    val serviceFeeAmount: Int = 0,
    val totalClient: Int = 0,
    val totalProvider: Int = 0,
    val notes: String? = null,
    val scheduledAtEnd: Instant? = null,
    val createdAt: Instant? = null,
) {
    // Alias properties; duration is in minutes
    val dateTime: Instant get() = scheduledAt
    /**
     * Derived from whole hours, so 2 hours gives 120; these getters have no backing field, so
     * kotlinx.serialization leaves them out.
     */
    val duration: Int get() = durationHours * 60
    /**
     * A totalClient of zero or less, including the default, falls back to basePrice: totalClient 0
     * and basePrice 40 give 40.
     */
    val price: Int get() = if (totalClient > 0) totalClient else basePrice
    val hostId: String get() = prestataireId
    val serviceId: String get() = categoryId
    val guestId: String get() = clientId
}
