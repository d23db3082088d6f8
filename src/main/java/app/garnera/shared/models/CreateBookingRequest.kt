/*
 * Serializable client payload for creating a booking, with duration in whole hours; unset fields
 * default to the provider's home, empty address text, no notes and not immediate, and a companion
 * factory builds one from a duration in minutes.
 */
package app.garnera.shared.models

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * Demande de création de réservation côté client.
 */
@Serializable
data class CreateBookingRequest(
    val prestataireId: String,
    val categoryId: String,
    val scheduledAt: Instant,
    val durationHours: Int,
    val locationType: LocationType = LocationType.PRESTATAIRE_HOME,
    val address: String = "",
    val city: String = "",
    val postalCode: String = "",
    val notes: String? = null,
    val isImmediate: Boolean = false,
) {
    /**
     * legacy truncates minutes by integer division before the floor of 1, so 90 gives 1 hour, 30
     * gives 0 then 1, and 150 gives 2; location type, notes and immediacy keep their defaults.
     */
    companion object {
        /**
         * Construit une requête minimale à partir d'une durée en minutes,
         * convertie en heures (au moins 1).
         */
        fun legacy(
            hostId: String,
            serviceId: String,
            dateTime: Instant,
            duration: Int,
            address: String = "",
            city: String = "",
            postalCode: String = "",
        ): CreateBookingRequest = CreateBookingRequest(
            prestataireId = hostId,
            categoryId = serviceId,
            scheduledAt = dateTime,
            durationHours = (duration / 60).coerceAtLeast(1),
            address = address,
            city = city,
            postalCode = postalCode,
        )
    }
}
