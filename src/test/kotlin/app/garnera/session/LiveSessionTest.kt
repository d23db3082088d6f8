/*
 * Drives a live session started through the session helpers on a phone-sized screen. It covers the
 * running timer, the check-in that resets the dead-man timestamp and stage, ending the session,
 * withdrawing consent, and backend failures. It also follows DeadManForegroundService: Robolectric
 * only records service starts and stops, so a test finds the start intent, builds the service from
 * it and checks the later stop. The relay switch from throughRelay cuts the backend to show that a
 * failed end keeps the service.
 */
package app.garnera.session

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import app.garnera.profile.throughRelay
import app.garnera.services.DeadManForegroundService
import java.time.Duration
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The live session (on a phone-sized screen): timer, check-in, its end, and the dead-man service it holds. */
@Config(qualifiers = "w360dp-h800dp")
class LiveSessionTest : SessionTest() {
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Test
    fun checkInThenTerminateEndsOnMain() {
        val p = party("live")
        val (id, at) = readyBooking(p)
        startSession(p, at)
        waitForText("Safe word : «\u00a0rouge\u00a0»")
        // Advances the main looper by 5 s of virtual time. The regex then accepts 00:04 or 00:05,
        // because when the timer began relative to that advance can vary.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        compose.waitUntil(10_000) { texts().any { it.matches(Regex("00:0[45]")) } }
        // The check-in is backdated to 1 ms after the epoch and the stage set to 2, so the click
        // visibly resets both values.
        prefs().setLastCheckinTimestamp(id, 1L)
        prefs().setEscalationStage(id, 2)
        click("Check-in")
        compose.waitUntil(10_000) { prefs().lastCheckinTimestampFor(id) > System.currentTimeMillis() - 60_000 }
        assertEquals(0, prefs().escalationStageFor(id))
        click("Terminer la session")
        click("Terminer")
        waitForText("Accueil")
        assertEquals("COMPLETED", field(p, id, "status"))
        val checkout = api("GET", "/prestataires/me/analytics", token = p.host)!!.jsonObject["checkout"]!!.jsonObject
        // The host's analytics counts one checkout, sent back as a string.
        assertEquals("1", checkout["checkouts"]!!.jsonPrimitive.content)
    }

    @Test
    fun deadManServiceRunsUntilConsentIsWithdrawn() {
        val p = party("withdraw")
        val (id, at) = readyBooking(p)
        startSession(p, at)
        // The service start goes through the main looper, so it is idled on every poll until
        // Robolectric has recorded a start.
        compose.waitUntil(30_000) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).peekNextStartedService() != null
        }
        val started = shadowOf(app).nextStartedService
        assertEquals(DeadManForegroundService::class.java.name, started.component!!.className)
        // Robolectric does not run a started service. It is built here from the recorded intent,
        // created and started, so the test can check its foreground notification uses the sos
        // channel.
        val service = Robolectric.buildService(DeadManForegroundService::class.java, started).create().startCommand(0, 1)
        assertEquals("sos", shadowOf(service.get()).lastForegroundNotification.channelId)
        assertEquals(WorkInfo.State.ENQUEUED, work("dead_man_$id").state)
        assertEquals(id, prefs().activeBookingId)

        click("Retirer mon consentement")
        click("Retirer")
        waitForText("Accueil")
        assertEquals("CANCELLED", field(p, id, "status"))
        assertEquals("consent_withdrawn", field(p, id, "cancelReason"))
        // Withdrawing consent records a stop of the service. destroy() is then called by hand, as
        // the shadow does not tear the service down itself.
        assertEquals(DeadManForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.destroy()
        assertEquals(WorkInfo.State.CANCELLED, work("dead_man_$id").state)
        assertNull(prefs().activeBookingId)
    }

    @Test
    fun failuresToReachTheBackendShowAndKeepTheDeadManService() = throughRelay { relay ->
        val p = party("offline")
        val (_, at) = readyBooking(p)
        startSession(p, at)
        compose.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); shadowOf(app).peekNextStartedService() != null }
        relay.down = true
        // Held for 2100 ms, just past the 2 s threshold, so the SOS is actually triggered.
        compose.onNodeWithText("SOS", useUnmergedTree = true).performTouchInput { longClick(durationMillis = 2100) }
        waitForText("Déclencher le SOS")
        click("Retour")
        waitForText("SOS échoué", substring = true)
        // The session could not end: its dead-man service keeps watching until it has.
        click("Terminer la session")
        click("Terminer")
        // The end button becomes enabled again once the failed end call has returned. Only then is
        // the absence of a stop meaningful.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Terminer la session") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        assertNull(shadowOf(app).nextStoppedService)
        relay.down = false
        click("Terminer la session")
        click("Terminer")
        waitForText("Accueil")
        assertEquals(DeadManForegroundService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
    }

    @Test
    fun endingTheSessionFromItsDetailStopsTheDeadManService() {
        val p = party("detailend")
        val (_, at) = readyBooking(p)
        startSession(p, at)
        compose.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); shadowOf(app).peekNextStartedService() != null }
        // Back leaves the live screen for the list, where the booking's card is found by its date
        // line.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        click(cardText(at))
        tap("Terminer la session")
        waitForText("Terminee")
        assertEquals(DeadManForegroundService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
    }
}
