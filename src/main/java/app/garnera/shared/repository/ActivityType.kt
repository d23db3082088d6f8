package app.garnera.shared.repository

import kotlinx.serialization.Serializable

/**
 * Type d'un item du fil d'activité provider ([ActivityItem]).
 */
@Serializable
enum class ActivityType { NEW_BOOKING, BOOKING_ACCEPTED, NEW_MESSAGE, REVIEW_RECEIVED }
