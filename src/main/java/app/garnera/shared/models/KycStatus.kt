/*
 * Serializable four-state status, from not started through pending to approved or rejected.
 */
package app.garnera.shared.models

import kotlinx.serialization.Serializable

@Serializable
enum class KycStatus {
    NOT_STARTED,
    PENDING,
    APPROVED,
    REJECTED
}
