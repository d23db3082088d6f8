/*
 * Formats kotlinx-datetime instants and minute counts as French text without accents, using
 * hand-written day and month name tables. Instants are converted to local date-time in the given
 * zone, defaulting to the system zone, while relativeFR compares two instants directly in
 * milliseconds.
 */
package app.garnera.shared.util

import java.time.DayOfWeek
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

object DateFormatter {

    /**
     * Ordered from Sunday, matching the indices dayIndexFR returns.
     */
    private val dayNames = listOf(
        "dimanche", "lundi", "mardi", "mercredi", "jeudi", "vendredi", "samedi"
    )

    private val monthNames = listOf(
        "janvier", "fevrier", "mars", "avril", "mai", "juin",
        "juillet", "aout", "septembre", "octobre", "novembre", "decembre"
    )

    fun dateTimeFR(instant: Instant, zone: TimeZone = TimeZone.currentSystemDefault()): String {
        val local = instant.toLocalDateTime(zone)
        val day = dayNames[dayIndexFR(local.dayOfWeek)]
        val month = monthNames[local.monthNumber - 1]
        // Whole hours omit minutes: 14:00 gives "14h", 14:05 gives "14h05". The hour itself is
        // never padded.
        val time = if (local.minute == 0) "" else pad2(local.minute)
        return "$day ${local.dayOfMonth} $month a ${local.hour}h$time"
    }

    fun shortDateFR(instant: Instant, zone: TimeZone = TimeZone.currentSystemDefault()): String {
        val local = instant.toLocalDateTime(zone)
        return "${pad2(local.dayOfMonth)}/${pad2(local.monthNumber)}/${local.year}"
    }

    fun shortTimeFR(instant: Instant, zone: TimeZone = TimeZone.currentSystemDefault()): String {
        val local = instant.toLocalDateTime(zone)
        return "${pad2(local.hour)}h${pad2(local.minute)}"
    }

    fun relativeFR(past: Instant, now: Instant): String {
        val diffMs = now.toEpochMilliseconds() - past.toEpochMilliseconds()
        // A past instant later than now yields a future phrase rather than a negative count.
        if (diffMs < 0) return "dans un instant"
        val diffSec = diffMs / 1000
        // Integer division truncates, so 5400 s gives "il y a 1h". From 30 days (2,592,000 s) on,
        // no count is shown.
        return when {
            diffSec < 60 -> "a l'instant"
            diffSec < 3600 -> "il y a ${diffSec / 60} min"
            diffSec < 86400 -> "il y a ${diffSec / 3600}h"
            diffSec < 86400 * 30 -> "il y a ${diffSec / 86400}j"
            else -> "il y a longtemps"
        }
    }

    fun durationFR(minutes: Int): String {
        val h = minutes / 60
        val m = minutes % 60
        // 90 gives "1h30", 45 gives "45 min", 120 gives "2h", and 0 gives "0 min".
        return when {
            h == 0 -> "$m min"
            m == 0 -> "${h}h"
            else -> "${h}h${pad2(m)}"
        }
    }

    private fun pad2(value: Int): String = if (value < 10) "0$value" else value.toString()

    /**
     * Maps to the Sunday-first order of dayNames, unlike the Monday-first numbering of java.time.
     */
    private fun dayIndexFR(day: DayOfWeek): Int = when (day) {
        DayOfWeek.SUNDAY -> 0
        DayOfWeek.MONDAY -> 1
        DayOfWeek.TUESDAY -> 2
        DayOfWeek.WEDNESDAY -> 3
        DayOfWeek.THURSDAY -> 4
        DayOfWeek.FRIDAY -> 5
        DayOfWeek.SATURDAY -> 6
        else -> 0
    }
}
