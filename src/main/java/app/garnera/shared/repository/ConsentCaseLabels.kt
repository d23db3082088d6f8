/*
 * Holds the string keys for six consent cases as compile-time constants.
 */
package app.garnera.shared.repository

/**
 * Etiquettes des cas de consentement.
 */
object ConsentCaseLabels {
    const val IDENTITY = "identity"
    const val GEOLOCATION = "geolocation"
    const val COMM_BETA = "comm_beta"
    const val COMM_POST_BETA = "comm_post_beta"
    const val PROFILING = "profiling"
    const val ART9_SENSITIVE = "art9_sensitive"
}
