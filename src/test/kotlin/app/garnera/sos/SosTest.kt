/*
 * Tests SOS. A hold shorter than 2 s cancels, and a full hold sends an alert with the most
 * accurate location fix and recorded sound; a false alarm cancels it. The tests also cover dialing
 * 112, shaking the phone, SOS intents sent to the running app and the launcher shortcuts.
 * inSession makes the booking active: the host checks in over the API, then the client opens its
 * detail. Results are checked in the client's data export and in activities recorded by
 * Robolectric, with the app's action strings delivered to the running activity by hand.
 */
package app.garnera.sos

import android.Manifest
import android.app.Application
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import app.garnera.session.SessionTest
import app.garnera.session.export
import app.garnera.session.openDetail
import app.garnera.session.party
import app.garnera.session.readyBooking
import app.garnera.session.tap
import kotlinx.datetime.Instant
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowBiometricPrompt

/** SOS: the 2 s hold, the alert and its false-alarm cancel, 112, shake to SOS, the launcher shortcuts. */
@Config(qualifiers = "w360dp-h800dp")
class SosTest : SessionTest() {
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    /** Signed in as the client of a session in progress, on its detail (which makes it the active booking). */
    private fun inSession(tag: String): Pair<String, String> {
        val p = party(tag)
        val (id, at) = readyBooking(p)
        // The host's check-in through the API moves the booking to in progress, which the detail
        // shows as En cours.
        api("POST", "/bookings/$id/checkin", token = p.host)
        openDetail(p.clientEmail, at)
        waitForText("En cours")
        return id to p.client
    }

    /**
     * Only latitude and accuracy vary between fixes. time and elapsedRealtimeNanos are set to now
     * so both fixes count as recent.
     */
    private fun fix(provider: String, lat: Double, accuracy: Float) = Location(provider).apply {
        latitude = lat
        longitude = 2.35
        this.accuracy = accuracy
        time = System.currentTimeMillis()
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    @Test
    fun holdSendsTheAlertWithPositionAndSoundThenFalseAlarmCancelsIt() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java)!!)
        // Two recent fixes: the alert takes the more accurate one.
        for ((provider, lat, accuracy) in listOf(Triple(LocationManager.GPS_PROVIDER, 48.85, 5f), Triple(LocationManager.NETWORK_PROVIDER, 48.90, 80f))) {
            locations.setProviderEnabled(provider, true)
            locations.simulateLocation(fix(provider, lat, accuracy))
        }
        val (_, token) = inSession("hold")
        tap("SOS / Urgence")
        waitForText("Déclencher le SOS")
        val button = compose.onNodeWithText("SOS", useUnmergedTree = true)
        // A 1000 ms hold is below the 2 s threshold, so it must show the cancel message and send
        // nothing.
        button.performTouchInput { longClick(durationMillis = 1000) }
        waitForText("Annulé — relâché avant 2 secondes")
        button.performTouchInput { longClick(durationMillis = 2100) }
        waitForText("SOS ACTIVÉ")
        // Sent without waiting for the 30 s of sound being recorded.
        waitForText("Alerte #", substring = true)
        val alert = export(token)["sosAlerts"]!!.jsonArray.single().jsonObject
        assertEquals(48.85, alert["lat"]!!.jsonPrimitive.content.toDouble(), 1e-9)
        // The capture time must parse as an Instant, so a missing or malformed value fails here.
        assertNotNull(Instant.parse(alert["audioCapturedAt"]!!.jsonPrimitive.content))

        click("Appeler 112")
        val dial = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_DIAL }
        assertEquals("tel:112", dial.dataString)

        click("Fausse alerte")
        // Cancelling a false alarm takes two confirmations before the detail shows again.
        click("Oui, je suis sur")
        click("Confirmer l'annulation")
        waitForText("Prestataire")
        assertNotNull(export(token)["sosAlerts"]!!.jsonArray.single().jsonObject["cancelledAt"])
    }

    @Test
    fun shakingOpensSosForTheActiveBooking() {
        val sensors = app.getSystemService(SensorManager::class.java)!!
        val accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build()
        shadowOf(sensors).addSensor(accelerometer)
        // The system starts the manifest's providers (androidx.startup's, which sets up
        // ProcessLifecycleOwner) before the app; Robolectric leaves them out.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "app.garnera.androidx-startup")
        inSession("shake")
        repeat(3) {
            // Three readings of 25 m/s² on the z axis, 250 ms apart, are sent to every registered
            // listener.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0f, 0f, 25f)).build())
            Thread.sleep(250)
        }
        // Robolectric only records the SOS activity start, so the test delivers it to the running
        // activity through onNewIntent.
        val sos = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == "app.garnera.action.SOS" }
        scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, sos) }
        waitForText("Déclencher le SOS")
    }

    @Test
    fun everySosIntentToTheRunningAppOpensSos() {
        inSession("again")
        // Looping twice checks that a second SOS intent still opens the screen after the first was
        // closed.
        repeat(2) {
            scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent("app.garnera.action.SOS")) }
            waitForText("Déclencher le SOS")
            click("Retour")
            waitForText("Prestataire")
        }
    }

    @Test
    fun launcherShortcutsOpenSosForTheActiveBookingAndTheApp() {
        inSession("shortcut")
        for ((action, screen) in listOf("app.garnera.action.SOS" to "Déclencher le SOS", "app.garnera.action.SESSIONS" to "Accueil")) {
            // Each shortcut launches the app afresh. Resetting the biometric prompt lets unlock
            // answer the prompt of the new launch.
            scenario.close()
            ShadowBiometricPrompt.reset()
            launch(action)
            unlock()
            waitForText(screen)
        }
        // After the last launch, through the sessions shortcut, the SOS screen must not show.
        assert("Déclencher le SOS" !in texts())
    }
}
