package app.garnera.shared.models

import kotlinx.serialization.Serializable

/**
 * Only the English constant names are serialized; the trailing French notes are not.
 */
@Serializable
enum class LocationType {
    CLIENT_HOME,         // Domicile du client
    PRESTATAIRE_HOME,    // Domicile du prestataire
    OUTDOOR,             // Extérieur
    HOTEL,               // Hôtel
    OTHER                // Autre
}
