/*
 * Covers the first moments after a launch: the family gate, the notification permission request
 * (made directly or after a rationale dialog), and the WorkManager workers the app schedules. The
 * workers run through the app's own WorkManager, and until() pumps the Robolectric main looper and
 * real time together so that their delays elapse. The dead-man test then moves from the worker's
 * escalation to a tap on the notification it posted, delivered through onNewIntent.
 */
package app.garnera

import android.Manifest
import android.app.NotificationManager
import android.os.Looper
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.garnera.data.AppPrefs
import app.garnera.services.DeadManWorker
import app.garnera.services.SessionReminderWorker
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The start as the launcher does it, the first-start notification request, and the workers the app schedules. */
class StartTest : AppTest() {
    /**
     * A getter, so every use reads the current application instance.
     */
    private val app get() = ApplicationProvider.getApplicationContext<GarneraApplication>()
    /**
     * Re-read on every access, so each check sees the notifications posted up to that moment.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * onActivity runs the block on the main thread before it returns, so the captured variable is
     * set when it is returned; single() throws if the last request asked for more than one
     * permission.
     */
    private fun lastRequestedPermission(): String? {
        var p: String? = null
        scenario.onActivity { p = shadowOf(it).lastRequestedPermission?.requestedPermissions?.single() }
        return p
    }

    /** Runs the main looper (WorkManager's delays) until [done]. */
    private fun until(what: String, done: () -> Boolean) {
        // Allows ten seconds of wall-clock time. Each pass moves the main looper's clock forward
        // by 50 ms and then sleeps 20 ms of real time, so work on background threads can make
        // progress too.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "$what: délai dépassé" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    @Test
    fun launcherOpensFamilyGateThenAsksForNotifications() {
        launch()
        waitForText("Code famille")
        // The Hilt worker factory and the shake observer are both built at application start.
        assertNotNull(app.workerFactory)
        assertNotNull(app.shakeObserver)
        waitForText("Garnera utilise les notifications pour bookings, sessions et SOS uniquement.")
        // The permission request follows the snackbar, so it is polled rather than read once.
        compose.waitUntil(10_000) { lastRequestedPermission() == Manifest.permission.POST_NOTIFICATIONS }
    }

    @Test
    fun theNotificationSnackbarLeavesTheBackArrowFree() {
        enterFamilyCode()
        unlock()
        click("Creer un compte")
        waitForText("Garnera utilise les notifications pour bookings, sessions et SOS uniquement.")
        compose.onNodeWithContentDescription("Retour").performClick()
        waitForText("Bienvenue sur Garnera")
    }

    @Test
    fun rationaleShowsDialogBeforeAsking() {
        // With the rationale flag set, the dialog must appear first, and the permission is
        // requested only after "Activer" is tapped.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true)
        launch()
        waitForText("Activer les notifications ?")
        click("Activer")
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, lastRequestedPermission())
    }

    @Test
    fun deadManEscalatesAndItsNotificationCheckinRestartsTheCountdown() {
        val prefs = AppPrefs(app)
        // The check-in is set eleven minutes in the past, so the worker finds the countdown
        // overdue.
        prefs.setLastCheckinTimestamp("bkg_dm", System.currentTimeMillis() - 11 * 60_000)
        // A buddy's phone: stage 3's alert goes out by SMS.
        prefs.buddyPhone = "+33611223344"
        // Only the app's HiltWorkerFactory can build DeadManWorker (injected constructor).
        val work = OneTimeWorkRequestBuilder<DeadManWorker>().setInputData(workDataOf(DeadManWorker.KEY_BOOKING to "bkg_dm")).build()
        val wm = WorkManager.getInstance(app)
        wm.enqueue(work)
        // Waits for any finished state, so that the next assertion can tell SUCCEEDED apart from
        // FAILED.
        until("DeadManWorker") { wm.getWorkInfoById(work.id).get()!!.state.isFinished }
        assertEquals(WorkInfo.State.SUCCEEDED, wm.getWorkInfoById(work.id).get()!!.state)
        // Stage 4 is the stage reached after this run on an eleven-minute-old check-in.
        assertEquals(4, prefs.escalationStageFor("bkg_dm"))

        launch()
        // The single notification is the dead-man alert, and savedIntent is the Intent its tap
        // would deliver.
        val tap = shadowOf(notifications.single().contentIntent).savedIntent
        // Delivered through onNewIntent, as a tap would reach the activity that is already
        // running.
        scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, tap) }
        // The check-in clears the stage to 0 and stamps a time from the last minute.
        assertEquals(0, prefs.escalationStageFor("bkg_dm"))
        assertTrue(System.currentTimeMillis() - prefs.lastCheckinTimestampFor("bkg_dm") < 60_000)
    }

    @Test
    fun sessionReminderNotifies() {
        // The reminder is due in 1000 ms; until() advances the looper past that delay.
        SessionReminderWorker.schedule(app, "bkg_rem", 1_000, "Session dans 1 h", "Prépare-toi")
        until("SessionReminderWorker") { notifications.isNotEmpty() }
        assertEquals("Session dans 1 h", shadowOf(notifications.single()).contentTitle)
    }
}
