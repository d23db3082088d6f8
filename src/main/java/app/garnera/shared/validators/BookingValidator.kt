/*
 * Checks a booking's duration in minutes, its start instant relative to now, and its price in
 * cents against fixed bounds exposed as public constants. Each check returns a ValidationResult
 * naming the first rule broken. The current instant is a parameter that defaults to the system
 * clock, so a caller can pass a fixed instant and get repeatable results.
 */
package app.garnera.shared.validators

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

object BookingValidator {
    const val MIN_DURATION_MINUTES = 30
    /**
     * 480 minutes, which validateDuration shows as "8h".
     */
    const val MAX_DURATION_MINUTES = 60 * 8
    const val MAX_LEAD_TIME_DAYS = 90
    const val MIN_LEAD_TIME_MINUTES = 60

    fun validateDuration(minutes: Int): ValidationResult {
        return when {
            minutes < MIN_DURATION_MINUTES -> ValidationResult.Invalid("Duree minimum $MIN_DURATION_MINUTES min")
            minutes > MAX_DURATION_MINUTES -> ValidationResult.Invalid("Duree max ${MAX_DURATION_MINUTES / 60}h")
            // Bounds are tested first: 20 fails the minimum, while 50 passes both bounds and then
            // fails here.
            minutes % 15 != 0 -> ValidationResult.Invalid("Multiple de 15 min")
            else -> ValidationResult.Valid
        }
    }

    /**
     * Valide une date de debut de reservation.
     *
     * @param dateTime    date de debut proposee.
     * @param now         instant courant (par defaut l'horloge systeme).
     */
    fun validateDateTime(
        dateTime: Instant,
        now: Instant = Clock.System.now(),
    ): ValidationResult {
        val deltaMs = dateTime.toEpochMilliseconds() - now.toEpochMilliseconds()
        if (deltaMs < 0) return ValidationResult.Invalid("Date dans le passe")

        // Integer division truncates, so a start 59 min 59 s away gives 59 and is rejected.
        val deltaMinutes = deltaMs / (60 * 1000)
        if (deltaMinutes < MIN_LEAD_TIME_MINUTES) {
            return ValidationResult.Invalid("Reservation min 1h a l'avance")
        }

        // Truncation again: 90 days and 23 hours gives 90 and is accepted, while 91 days is
        // rejected.
        val deltaDays = deltaMinutes / (60 * 24)
        if (deltaDays > MAX_LEAD_TIME_DAYS) {
            return ValidationResult.Invalid("Max $MAX_LEAD_TIME_DAYS jours a l'avance")
        }

        return ValidationResult.Valid
    }

    /**
     * Valide le montant en centimes.
     */
    fun validatePriceCents(cents: Int): ValidationResult {
        return when {
            cents < 0 -> ValidationResult.Invalid("Prix negatif")
            // 1000 cents is the inclusive 10 EUR floor, and 1_000_000 is the inclusive ceiling.
            cents < 1000 -> ValidationResult.Invalid("Prix minimum 10 EUR")
            cents > 1_000_000 -> ValidationResult.Invalid("Prix max 10 000 EUR")
            else -> ValidationResult.Valid
        }
    }
}
