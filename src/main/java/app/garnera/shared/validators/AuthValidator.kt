/*
 * Checks email, password and pseudo strings against format and length rules, returning a
 * ValidationResult whose Invalid carries a short French message ready to display. Each function
 * tests its rules in a fixed order inside one when, so only the first rule that fails is reported.
 * Email and pseudo are trimmed before any check, while passwords are checked exactly as given.
 */
package app.garnera.shared.validators

object AuthValidator {
    // Format simplifie : verifie la forme locale@domaine.tld, pas l'existence de l'adresse.
    private val EMAIL_REGEX = Regex(
        "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$"
    )

    /**
     * Valide un email (format basique, longueur max).
     *
     * Maximum 254 caracteres.
     */
    fun validateEmail(email: String): ValidationResult {
        val trimmed = email.trim()
        return when {
            // Because trimming comes first, an input made only of spaces is reported as missing,
            // not as malformed.
            trimmed.isEmpty() -> ValidationResult.Invalid("L'email est requis")
            trimmed.length > 254 -> ValidationResult.Invalid("Email trop long")
            !EMAIL_REGEX.matches(trimmed) -> ValidationResult.Invalid("Format email invalide")
            else -> ValidationResult.Valid
        }
    }

    /**
     * Valide un mot de passe :
     * - 12 caracteres min
     * - 1 majuscule + 1 minuscule + 1 chiffre + 1 special
     * - 128 caracteres max
     */
    fun validatePassword(password: String): ValidationResult {
        return when {
            password.length < 12 -> ValidationResult.Invalid("12 caracteres minimum")
            password.length > 128 -> ValidationResult.Invalid("Mot de passe trop long")
            // These checks are Unicode-aware, and any character that is neither a letter nor a
            // digit counts as special, spaces included; for example "Abcdefghijk1" (12 characters)
            // passes every rule before failing only the special-character test.
            !password.any { it.isUpperCase() } -> ValidationResult.Invalid("Au moins 1 majuscule")
            !password.any { it.isLowerCase() } -> ValidationResult.Invalid("Au moins 1 minuscule")
            !password.any { it.isDigit() } -> ValidationResult.Invalid("Au moins 1 chiffre")
            !password.any { !it.isLetterOrDigit() } -> ValidationResult.Invalid("Au moins 1 caractere special")
            else -> ValidationResult.Valid
        }
    }

    /**
     * Valide un pseudo :
     * - 3 a 24 caracteres
     * - alphanum + underscore + dash
     */
    fun validatePseudo(pseudo: String): ValidationResult {
        val trimmed = pseudo.trim()
        return when {
            trimmed.length < 3 -> ValidationResult.Invalid("3 caracteres minimum")
            trimmed.length > 24 -> ValidationResult.Invalid("24 caracteres maximum")
            // Non-ASCII letters are accepted too, so "éa1" passes.
            !trimmed.all { it.isLetterOrDigit() || it == '_' || it == '-' } ->
                ValidationResult.Invalid("Lettres, chiffres, _ ou - uniquement")
            else -> ValidationResult.Valid
        }
    }
}
