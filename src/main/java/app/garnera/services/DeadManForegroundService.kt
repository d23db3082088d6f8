/*
 * Keeps one booking's dead-man session running as a foreground service. start passes the booking
 * id in the intent. onStartCommand posts the ongoing notification, keeps the id both in the field
 * and in AppPrefs, and schedules the worker for it. onDestroy, reached through stop or stopSelf,
 * cancels that worker and clears the pref.
 */
package app.garnera.services

import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.garnera.R
import app.garnera.data.AppPrefs
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Dead man's mode : service de premier plan tenu pendant toute la session en cours, avec une
 * notification permanente sur le canal "sos". Il planifie [DeadManWorker] pour la réservation au
 * démarrage ; à l'arrêt il l'annule et la réservation cesse d'être active.
 */
@AndroidEntryPoint
class DeadManForegroundService : Hilt_DeadManForegroundService() {

    @Inject
    lateinit var prefs: AppPrefs

    private var bookingId: String? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification = NotificationCompat.Builder(this, "sos")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("Session en cours")
            .setContentText("Mode dead-man actif : pense a faire tes check-ins.")
            .setOngoing(true)
            .build()
        // Called before any early return, so a start through startForegroundService always
        // promotes the service, even when it then stops for lack of an id.
        startForeground(NOTIFICATION_ID, notification)
        // A redelivered intent without the extra, or a null intent, falls back to the id saved in
        // prefs by an earlier start.
        val id = intent?.getStringExtra(EXTRA_BOOKING) ?: prefs.activeBookingId
        if (id == null) {
            stopSelf()
            return START_NOT_STICKY
        }
        bookingId = id
        prefs.activeBookingId = id
        DeadManWorker.schedule(this, id)
        // Asks the system to restart the service with this same intent if the process is killed.
        return START_REDELIVER_INTENT
    }

    override fun onDestroy() {
        bookingId?.let {
            DeadManWorker.cancel(this, it)
            // Clears the pref only if it still names this booking, so a newer id stored there is
            // kept.
            if (prefs.activeBookingId == it) prefs.activeBookingId = null
        }
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_BOOKING = "bookingId"
        const val NOTIFICATION_ID = 2000

        fun start(context: Context, bookingId: String) {
            val intent = Intent(context, DeadManForegroundService::class.java)
                .putExtra(EXTRA_BOOKING, bookingId)
            ContextCompat.startForegroundService(context, intent)
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, DeadManForegroundService::class.java))
        }
    }
}
