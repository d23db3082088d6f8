package app.garnera.shared.validators

object PhoneValidator {
    /**
     * Valide un numero de telephone mobile francais.
     *
     * Seuls les chiffres et '+' sont pris en compte, les autres caracteres sont ignores.
     *
     * Accepte :
     * - 06 / 07 + 8 chiffres  (10 chiffres total)
     * - +33 6/7 + 8 chiffres
     * - 0033 6/7 + 8 chiffres
     *
     * Refuse :
     * - Numeros fixes (01-05)
     * - Longueur incorrecte
     * - '+' ailleurs que dans l'indicatif
     */
    fun validateFR(input: String): ValidationResult {
        // A '+' is kept wherever it appears. Outside the prefix it fails the length or digits-only
        // check below.
        val clean = input.filter { it.isDigit() || it == '+' }

        val normalized = when {
            // "+33612345678" becomes "0612345678". A 0 written after the code stays, so
            // "+330612345678" has 11 characters and is rejected.
            clean.startsWith("+33") -> "0" + clean.drop(3)
            clean.startsWith("0033") -> "0" + clean.drop(4)
            else -> clean
        }

        return when {
            normalized.length != 10 -> ValidationResult.Invalid("10 chiffres attendus")
            !normalized.startsWith("0") -> ValidationResult.Invalid("Doit commencer par 0")
            // Indexing is safe because length 10 is guaranteed above.
            normalized[1] != '6' && normalized[1] != '7' ->
                ValidationResult.Invalid("Numero mobile FR (06 ou 07)")
            !normalized.all { it.isDigit() } -> ValidationResult.Invalid("Chiffres uniquement")
            else -> ValidationResult.Valid
        }
    }

    /**
     * Normalise un numero FR en format E.164 (+33...).
     *
     * Exemple : "0612345678" -> "+33612345678"
     *
     * @return le numero normalise, ou null si le format ou la longueur ne conviennent pas.
     */
    fun normalizeFR(input: String): String? {
        val clean = input.filter { it.isDigit() || it == '+' }
        val e164 = when {
            // Here a 0 after the code is dropped: "+330612345678" gives "+33612345678".
            clean.startsWith("+33") -> "+33" + clean.drop(3).trimStart('0')
            clean.startsWith("0033") -> "+33" + clean.drop(4).trimStart('0')
            clean.startsWith("0") -> "+33" + clean.drop(1)
            else -> return null
        }
        // 12 = "+33" plus 9 digits. The 06/07 prefix is not checked here.
        return if (e164.length == 12) e164 else null
    }
}
