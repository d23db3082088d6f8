/*
 * Tests the escalation that DeadManWorker performs when check-ins stop. The last check-in is
 * backdated in the preferences, then the worker is run once through the real WorkManager. Effects
 * are read from Robolectric shadows: the notification on the sos channel, the vibrator, the SMS
 * manager and started activities. The escalation stage stored in the preferences carries over from
 * one run to the next, so tests call escalate with growing silences. A check-in resets both the
 * timestamp and the stage.
 */
package app.garnera.session

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.VibratorManager
import android.telephony.SmsManager
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.NetworkType
import app.garnera.MainActivity
import app.garnera.profile.throughRelay
import app.garnera.services.DeadManWorker
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The dead man's switch: what a missed and a recorded check-in lead to. */
@Config(qualifiers = "w360dp-h800dp")
class DeadManTest : SessionTest() {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Shadow of the default vibrator, read after a run to tell whether that stage started
     * vibrating.
     */
    private val vibrator get() = shadowOf(app.getSystemService(VibratorManager::class.java)!!.defaultVibrator)

    private val notifications get() = app.getSystemService(NotificationManager::class.java)!!

    /** The escalation notification, if one is shown. */
    private fun shown() = shadowOf(notifications).allNotifications.singleOrNull { it.channelId == "sos" }

    /**
     * "android.title" is the key Notification.EXTRA_TITLE, so this returns the shown alert's
     * title.
     */
    private fun alert() = shown()?.extras?.getString("android.title")

    /** Runs the worker [silentMin] minutes after the last check-in. */
    private fun escalate(id: String, silentMin: Double) {
        // For example, silentMin 5.5 puts the last check-in 330 000 ms before now.
        prefs().setLastCheckinTimestamp(id, System.currentTimeMillis() - (silentMin * 60_000).toLong())
        runWorker(DeadManWorker::class.java, Data.Builder().putString(DeadManWorker.KEY_BOOKING, id).build())
    }

    @Test
    fun silenceClimbsTheStagesUpToTheBuddy() {
        prefs().buddyPhone = "+33611223344"
        escalate("bkg_silent", 5.5)
        assertEquals("Tout va bien ?", alert())
        assertFalse(vibrator.isVibrating)
        // A tap on the notification checks in: the countdown and the stages start over.
        ActivityScenario.launch<MainActivity>(shadowOf(shown()!!.contentIntent).savedIntent)
        assertTrue(prefs().lastCheckinTimestampFor("bkg_silent") > System.currentTimeMillis() - 60_000)
        notifications.cancelAll()
        escalate("bkg_silent", 5.5)
        assertEquals("Tout va bien ?", alert())
        // Stages climb with each run: at 5.5 min a first alert without vibration, at 7.5 a
        // vibrating reminder, at 8.5 an SMS to the buddy, at 10.5 the emergency dialer.
        escalate("bkg_silent", 7.5)
        assertEquals("Rappel : es-tu en securite ?", alert())
        assertTrue(vibrator.isVibrating)
        escalate("bkg_silent", 8.5)
        assertEquals("Alerte buddy envoyee", alert())
        assertEquals("+33611223344", shadowOf(app.getSystemService(SmsManager::class.java)!!).lastSentTextMessageParams.destinationAddress)
        escalate("bkg_silent", 10.5)
        assertEquals("Contact d'urgence : confirme l'appel", alert())
        // Drains started activities until a dial intent turns up. If none was started, the
        // sequence ends and first() throws.
        val dial = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_DIAL }
        assertEquals("tel:+33611223344", dial.dataString)
        // In the background the system blocks that start: the notification opens the dialer too.
        assertEquals("tel:+33611223344", shadowOf(shown()!!.fullScreenIntent).savedIntent.dataString)
    }

    @Test
    fun aRunAQuarterOfAnHourAfterTheCheckInGoesThroughEveryStage() {
        prefs().buddyPhone = "+33611223344"
        // WorkManager runs periodic work 15 minutes apart at the least.
        escalate("bkg_late", 15.0)
        assertEquals("+33611223344", shadowOf(app.getSystemService(SmsManager::class.java)!!).lastSentTextMessageParams?.destinationAddress)
        assertEquals("Contact d'urgence : confirme l'appel", alert())
        assertEquals(4, prefs().escalationStageFor("bkg_late"))
    }

    @Test
    fun aCheckInKeepsTheAlarmQuietAMissedOneRaisesIt() = throughRelay { relay ->
        val p = party("deadman")
        val (id, at) = readyBooking(p)
        startSession(p, at)
        // The escalation needs no connection: offline, its notifications and SMS still go out.
        assertEquals(NetworkType.NOT_REQUIRED, work("dead_man_$id").constraints.requiredNetworkType)
        // The check-in at the start of the session was recorded: nothing to escalate.
        runWorker(DeadManWorker::class.java, Data.Builder().putString(DeadManWorker.KEY_BOOKING, id).build())
        assertEquals(null, alert())
        // Missed for 9 minutes, without a buddy's phone, while the backend is out of reach: the
        // alert could not go out, and the next run tries it again.
        relay.down = true
        escalate(id, 9.0)
        // With the backend out of reach, a 9-minute silence leaves the stage at 2 instead of the
        // buddy stage. That is why the next run, with the relay back up, sends the buddy alert.
        assertEquals(2, prefs().escalationStageFor(id))
        relay.down = false
        escalate(id, 9.0)
        assertEquals("Alerte buddy envoyee", alert())
        val alerts = export(p.client)["sosAlerts"]!!.jsonArray
        // The backend keeps the automatic alert with a note naming the dead-man buddy stage.
        assertEquals("dead_man_auto_buddy", alerts.single().jsonObject["note"]!!.jsonPrimitive.content)
        // The user checks in: the countdown and the stages start over.
        click("Check-in")
        // The check-in click completes asynchronously. Waiting for the stage reset before the
        // worker runs makes it see the fresh timestamp.
        compose.waitUntil(10_000) { prefs().escalationStageFor(id) == 0 }
        runWorker(DeadManWorker::class.java, Data.Builder().putString(DeadManWorker.KEY_BOOKING, id).build())
        assertEquals(0, prefs().escalationStageFor(id))
    }
}
