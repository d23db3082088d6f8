/*
 * Books a host from the Explore tab through to the booking's own page, running inside at18h, which
 * supplies the zone used to build the expected day and start time. The first test shows a slot
 * within the hour refused locally, then a later slot accepted, with the server's record checked
 * for start time and notes. The second test shows a server refusal (booking oneself) surfaced with
 * its reason.
 */
package app.garnera.bookings

import app.garnera.AppTest
import app.garnera.main.at18h
import app.garnera.main.host
import app.garnera.main.pass
import app.garnera.main.see
import app.garnera.main.tab
import app.garnera.main.tap
import app.garnera.main.tapIcon
import app.garnera.profile.type
import java.time.LocalDate
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test

class BookingFlowTest : AppTest() {
    @Test
    fun bookingRefusesASlotWithinTheHourThenBooksAndOpensTheBooking() = at18h { zone ->
        val today = LocalDate.now(zone.toZoneId())
        host("corail@book.org", "Corail")
        val client = register("client@book.org")
        logIn("client@book.org")
        tab("Explorer")
        tap("Corail")
        tap("Reserver")
        see("Avec Corail")
        tap("Accompagnement")
        type("Notes pour le host", "Pas de parfum, merci")
        // The day is chosen by its number on the calendar.
        tap("${today.dayOfMonth}")
        tap("19h00")
        tap("Voir le recap")
        see("Recap de la reservation")
        see("Accompagnement")
        see("${today.dayOfMonth}/${today.monthValue}/${today.year}")
        tap("Confirmer la reservation")
        // 19h00 is refused with the one-hour minimum message, while 21h00 is accepted further on.
        see("Reservation min 1h a l'avance")
        tapIcon("Retour")
        tap("21h00")
        tap("Voir le recap")
        see("21h00")
        tap("Confirmer la reservation")
        see("Reservation confirmee !")
        pass(2)
        // The booking's own page: its start as the server recorded it.
        see(today.atTime(21, 0).atZone(zone.toZoneId()).toInstant().toString())
        see("Prestataire")
        // The notes typed on the first step reach the host's booking.
        assertEquals("Pas de parfum, merci", api("GET", "/bookings", token = client)!!.jsonArray.single().jsonObject["notes"]!!.jsonPrimitive.content)
    }

    @Test
    fun bookingRefusedByTheServerShowsItsReason() = at18h {
        host("self@book.org", "Miroir")
        logIn("self@book.org")
        tab("Explorer")
        tap("Miroir")
        tap("Reserver")
        tap("21h00")
        tap("Voir le recap")
        tap("Confirmer la reservation")
        // The server's reason is matched as a substring because the app shows it inside a longer
        // message.
        see("Impossible de se reserver soi-meme", substring = true)
    }
}
