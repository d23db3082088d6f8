/*
 * Calls onShake after a burst of strong accelerometer spikes. It needs shakeCountTarget spikes (3
 * by default) above threshold, at least 200 ms apart, all arriving within windowMillis of the
 * first one. start registers this listener, stop unregisters it and clears the count, and
 * onSensorChanged carries the counting state between events.
 */
package app.garnera.services

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.sqrt

class ShakeDetector(
    private val onShake: () -> Unit,
    private val threshold: Float = 14f,
    private val shakeCountTarget: Int = 3,
    private val windowMillis: Long = 3_000L,
) : SensorEventListener {

    private var sensorManager: SensorManager? = null
    private var accelerometer: Sensor? = null
    private var shakeCount = 0
    private var firstShakeAt = 0L
    private var lastShakeAt = 0L

    fun start(context: Context) {
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        // Without an accelerometer, start returns before registering, leaving the detector idle.
        accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return
        sensorManager?.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI)
    }

    fun stop() {
        sensorManager?.unregisterListener(this)
        sensorManager = null
        accelerometer = null
        shakeCount = 0
    }

    override fun onSensorChanged(event: SensorEvent) {
        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]
        // Acceleration magnitude minus gravity, about 0 at rest; the default threshold of 14 needs
        // a total of roughly 23.8 m/s².
        val gForce = sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH
        if (gForce < threshold) return

        // Anti-rebond : ignore les secousses à moins de 200 ms d'intervalle
        val now = System.currentTimeMillis()
        if (now - lastShakeAt < 200L) return
        lastShakeAt = now

        // A spike more than windowMillis after the first restarts the count at 1; spikes at 0,
        // 1,000 and 3,500 ms leave the count at 1 with the default 3,000 ms.
        if (shakeCount == 0 || now - firstShakeAt > windowMillis) {
            firstShakeAt = now
            shakeCount = 1
        } else {
            shakeCount++
        }

        if (shakeCount >= shakeCountTarget) {
            // The count resets before the callback, so the next shake needs a full new burst.
            shakeCount = 0
            onShake()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
}
