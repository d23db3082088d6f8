package app.garnera.shared.validators

/**
 * Resultat d'une validation avec message d'erreur UI-ready.
 */
sealed class ValidationResult {
    data object Valid : ValidationResult()

    data class Invalid(
        /** Message court, en francais, pret a afficher en helper/error text. */
        val reason: String
    ) : ValidationResult()

    /**
     * True only for Valid. Any Invalid gives false, whatever its reason.
     */
    val isValid: Boolean get() = this is Valid
}
