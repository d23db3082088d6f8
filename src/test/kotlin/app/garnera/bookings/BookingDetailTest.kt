/*
 * Checks the booking detail screen. The bookings are set up through the session helpers and the
 * API, opened as client or host, and the result is checked both on screen and through server
 * fields, prefs and WorkManager state. It covers when the host's identity is shown, when the start
 * button appears, a message sent from the booking, the host confirming (which schedules an
 * hour-early reminder) and cancelling a session that is in progress.
 */
package app.garnera.bookings

import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import app.garnera.session.SessionTest
import app.garnera.session.accept
import app.garnera.session.book
import app.garnera.session.cardText
import app.garnera.session.deadManSettled
import app.garnera.session.field
import app.garnera.session.openDetail
import app.garnera.session.party
import app.garnera.session.prefs
import app.garnera.session.runWorker
import app.garnera.session.scheduledInput
import app.garnera.session.work
import app.garnera.main.tapIcon
import app.garnera.main.type
import app.garnera.services.SessionReminderWorker
import app.garnera.session.fillConsent
import app.garnera.session.sign
import app.garnera.session.readyBooking
import app.garnera.session.tap
import kotlinx.datetime.Clock
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

/** A booking's detail: identity, consent status, host confirmation, cancellation, the reminder. */
class BookingDetailTest : SessionTest() {
    /**
     * Read on each use and needed only for the notification service.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Test
    fun hostIdentityStaysMaskedUntilItsTime() {
        val p = party("mask")
        val (far, farAt) = book(p, 2 * 24 * 60)
        accept(p, far)
        val (_, nearAt) = readyBooking(p)
        // The host's handle is "@" followed by the first 12 characters of the host id.
        val handle = "@" + p.hostId.take(12)
        openDetail(p.clientEmail, farAt)
        waitForText(handle)
        waitForText("Consentement non signe")
        // The far-off booking shows the handle but has no "Identite" line.
        assertFalse(texts().any { it.startsWith("Identite") })
        compose.onNodeWithContentDescription("Retour").performClick()
        // Opens the ready booking's card to compare with the far-off one.
        click(cardText(nearAt))
        waitForText("Identite : $handle")
        waitForText("Consentement signe ✓")
        waitForText("Safe word : rouge")
    }

    @Test
    fun startShowsOnceTheQuarterHourBeforeTheSessionOpens() {
        val p = party("early")
        // The session starts 15 minutes 20 seconds from now, so the start button should appear
        // about 20 seconds later, once the quarter-hour window opens.
        val at = Clock.System.now() + 15.minutes + 20.seconds
        val id = api("POST", "/bookings", """{"prestataireId":"${p.hostId}","categoryId":"seance","scheduledAt":"$at","durationHours":1}""", p.client)!!
            .jsonObject["id"]!!.jsonPrimitive.content
        accept(p, id)
        fillConsent(p, id)
        sign(p, id, asHost = true)
        sign(p, id, asHost = false)
        openDetail(p.clientEmail, at)
        waitForText("Consentement signe ✓")
        // The button is absent at first, which proves the window is still closed.
        assertFalse("Commencer la session" in texts())
        // The 40-second limit covers the roughly 20 seconds until the window opens, plus margin.
        waitForText("Commencer la session", timeoutMs = 40_000)
    }

    @Test
    fun hostsMessageFromTheBookingReachesTheClient() {
        val p = party("talk")
        val (id, at) = book(p, 3 * 60)
        accept(p, id)
        openDetail("talk-host@example.org", at)
        tap("Envoyer un message")
        type("Bonjour, a bientot")
        tapIcon("Envoyer")
        // Polls the server, as the client, until the conversation with the host holds a message.
        compose.waitUntil(10_000) { api("GET", "/conversations/${p.hostId}/messages", token = p.client)!!.jsonArray.isNotEmpty() }
    }

    @Test
    fun hostConfirmsAndIsRemindedAnHourBefore() {
        val p = party("confirm")
        val (id, at) = book(p, 3 * 60)
        // An unaccepted booking is listed under "En attente", so its detail is opened from that
        // tab.
        openDetail("confirm-host@example.org", at, tab = "En attente")
        tap("Confirmer (host)")
        waitForText("Confirme")
        assertEquals("ACCEPTED", field(p, id, "status"))
        // The confirmation enqueues a unique work named reminder_ plus the booking id.
        assertEquals(WorkInfo.State.ENQUEUED, work("reminder_$id").state)
        // Due an hour before the session; run now, it posts the reminder.
        val reminder = work("reminder_$id")
        // The expected delay is the start time, minus one hour, minus now. For example, a session
        // 3 h ahead gives about 2 h, or 7,200,000 ms.
        val due = (at - 1.hours - Clock.System.now()).inWholeMilliseconds
        // A tolerance of one minute absorbs the time that passes between scheduling and this
        // check.
        assertEquals(due.toDouble(), reminder.initialDelayMillis.toDouble(), 60_000.0)
        // Runs the worker at once with the scheduled input, without waiting out the delay.
        runWorker(SessionReminderWorker::class.java, scheduledInput(reminder))
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Session dans 1h", posted.extras.getString("android.title"))
        // The reminder is posted on the "bookings" channel.
        assertEquals("bookings", posted.channelId)
    }

    @Test
    fun cancellingAnActiveSessionFromTheDetailClearsIt() {
        val p = party("cancel")
        val (id, at) = readyBooking(p)
        // After the host's check-in the session is in progress, so the detail shows "En cours" and
        // the active booking id is stored.
        api("POST", "/bookings/$id/checkin", token = p.host)
        openDetail(p.clientEmail, at)
        waitForText("En cours")
        assertEquals(id, prefs().activeBookingId)
        // deadManSettled waits for the dead-man work to be in place before the cancellation.
        deadManSettled(id)
        tap("Annuler la session")
        waitForText("Annulee")
        assertEquals("CANCELLED", field(p, id, "status"))
        assertNull(prefs().activeBookingId)
        // Cancelling clears the active booking and cancels the unique work named dead_man_ plus
        // the id.
        assertEquals(WorkInfo.State.CANCELLED, work("dead_man_$id").state)
    }
}
