/*
 * Holds three fixed 64-character hexadecimal strings as compile-time constants, named by consent
 * document and version.
 */
package app.garnera.shared.repository

object ConsentVersionHashes {

    const val CGU_V1_ALPHA: String =
        "8b6f0d7c2e9a4f1d3b5c7e9a1f3d5b7c9e1f3a5d7b9c1e3f5a7d9b1c3e5f7a9d"

    const val CONSENT_TEXT_DEFAULT: String =
        "f1e3d5c7b9a1f3e5d7c9b1a3f5e7d9c1b3a5f7e9d1c3b5a7f9e1d3c5b7a9f1e3"

    const val PRIVACY_V1_ALPHA: String =
        "a1c3e5b7d9f1a3c5e7b9d1f3a5c7e9b1d3f5a7c9e1b3d5f7a9c1e3b5d7f9a1c3"
}
