package app.garnera.services

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.VibratorManager
import android.telephony.SmsManager
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.hilt.work.HiltWorker
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.garnera.MainActivity
import app.garnera.R
import app.garnera.data.AppPrefs
import app.garnera.shared.repository.SOSRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit

/**
 * Dead man's switch : WorkManager periodic worker qui verifie le timestamp
 * du dernier check-in. Si trop long, escalade en 4 etages :
 *   1. Notification sans vibration au bout de 5min sans check-in
 *   2. Notification + vibration après 7min
 *   3. Alerte envoyée au contact de confiance par SMS silencieux après 8min
 *      (alerte backend si aucun numero de contact ou si le SMS n'a pas pu partir)
 *   4. Ouverture du composeur vers le contact de confiance après 10min
 *
 * Planifie via [schedule] avec [PeriodicWorkRequest] (min 15min stock
 * Android; l'intervalle demande est de 1min, qu'Android clampe a 15min).
 */
@HiltWorker
class DeadManWorker @AssistedInject constructor(
    @Assisted private val context: Context,
    @Assisted params: WorkerParameters,
    private val sosRepo: SOSRepository,
    private val prefs: AppPrefs,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // Without a booking id there is nothing to watch; returning success rather than failure
        // keeps the periodic work scheduled.
        val bookingId = inputData.getString(KEY_BOOKING) ?: return Result.success()
        // Lit le timestamp propre a CETTE session.
        val last = prefs.lastCheckinTimestampFor(bookingId)
        // Zero means no check-in is stored for this booking. This run only seeds it, so escalation
        // cannot begin before the next run.
        if (last == 0L) {
            // Pas de check-in enregistre pour cette session - on initialise le timestamp et on attend.
            prefs.setLastCheckinTimestamp(bookingId)
            return Result.success()
        }
        // Integer division rounds down: 7 min 59 s of silence counts as 7, which is stage 2.
        val silenceMin = (System.currentTimeMillis() - last) / 60000L
        val currentStage = prefs.escalationStageFor(bookingId)
        val targetStage = when {
            silenceMin >= 10 -> 4
            silenceMin >= 8 -> 3
            silenceMin >= 7 -> 2
            silenceMin >= 5 -> 1
            else -> 0
        }
        // Stages only move forward, and a stage fires only when it is higher than the stored one.
        // A run that finds 12 minutes of silence at stage 0 runs stages 1 to 4 in turn.
        if (targetStage <= currentStage) return Result.success()
        // The stage saved is the last one reached before a buddy alert that could not go out, so
        // the next run tries that alert again.
        var reached = currentStage
        for (stage in currentStage + 1..targetStage) {
            if (escalate(bookingId, stage) && reached == stage - 1) reached = stage
        }
        prefs.setEscalationStage(bookingId, reached)
        return Result.success()
    }

    /** Returns false when stage 3's alert reached neither the buddy nor the backend. */
    private suspend fun escalate(bookingId: String, stage: Int): Boolean {
        when (stage) {
            1 -> notify(
                title = "Tout va bien ?",
                body = "Tu n'as pas donne signe de vie depuis 5 minutes. Appuie pour confirmer.",
                priority = NotificationCompat.PRIORITY_HIGH,
                vibrate = false,
                bookingId = bookingId,
            )
            2 -> notify(
                title = "Rappel : es-tu en securite ?",
                body = "7 minutes sans check-in. Nous allons alerter ton buddy.",
                priority = NotificationCompat.PRIORITY_MAX,
                vibrate = true,
                bookingId = bookingId,
            )
            3 -> {
                notify(
                    title = "Alerte buddy envoyee",
                    body = "8 minutes sans reponse. Ton contact de confiance est prevenu.",
                    priority = NotificationCompat.PRIORITY_MAX,
                    vibrate = true,
                    bookingId = bookingId,
                )
                // Tente SMS silencieux au buddy. Fallback backend si pas de numero de buddy, ou si
                // le SMS n'a pas pu partir.
                val buddy = prefs.buddyPhone
                if (buddy != null && sendSmsToBuddy(buddy, bookingId)) return true
                return runCatching { sosRepo.trigger(bookingId, "dead_man_auto_buddy") }.isSuccess
            }
            4 -> {
                notify(
                    title = "Contact d'urgence : confirme l'appel",
                    body = "10 minutes sans reponse. Ouvre l'app pour appeler le contact d'urgence.",
                    priority = NotificationCompat.PRIORITY_MAX,
                    vibrate = true,
                    bookingId = bookingId,
                    dialTo = prefs.buddyPhone,
                )
                // On ne call pas auto (decision user) - on ouvre le composeur.
                dialEmergencyContact()
            }
        }
        return true
    }

    /** Returns false when the SMS could not be handed to the system. */
    private fun sendSmsToBuddy(phone: String, bookingId: String): Boolean {
        try {
            val msg = "Garnera : ton ami n'a pas donne signe de vie depuis 8 minutes " +
                "(session $bookingId). Verifie s'il va bien."
            val sms = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                context.getSystemService(SmsManager::class.java)
            } else {
                @Suppress("DEPRECATION") SmsManager.getDefault()
            }
            // With null sent and delivery intents there is no confirmation. On S and later the
            // manager may be null; then nothing is sent and the alert goes through the backend.
            if (sms == null) return false
            sms.sendTextMessage(phone, null, msg, null, null)
            return true
        } catch (_: SecurityException) {
            // Permission SEND_SMS pas accordee - l'alerte passe par le backend.
            return false
        } catch (_: Exception) {
            // Autre erreur SMS - l'alerte passe par le backend.
            return false
        }
    }

    private fun dialEmergencyContact() {
        // Pour eviter un appel auto indesirable (decision user), on ouvre juste l'ecran de
        // composition vers le contact de confiance. L'utilisateur confirme l'appel.
        val buddy = prefs.buddyPhone ?: return
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$buddy"))
        // NEW_TASK is required to start an activity from a non-activity context. In the background
        // (Android 10 and later) the system blocks this start: stage 4's notification then opens
        // the dialer, full screen or from its "Appeler" action.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        runCatching { context.startActivity(intent) }
    }

    private fun notify(
        title: String,
        body: String,
        priority: Int,
        vibrate: Boolean,
        bookingId: String,
        dialTo: String? = null,
    ) {
        val mgr = NotificationManagerCompat.from(context)
        // When notifications are disabled, the method returns before vibrating, so that stage
        // gives no signal at all.
        if (!mgr.areNotificationsEnabled()) return
        if (vibrate) vibrateDevice()
        // PendingIntent vers MainActivity pour confirmer le check-in.
        val intent = Intent(context, MainActivity::class.java).apply {
            action = "app.garnera.action.CHECKIN"
            putExtra("bookingId", bookingId)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // Request code and notification id are the same for every booking. FLAG_UPDATE_CURRENT
        // rewrites the extras, so the latest notify decides which bookingId the tap delivers and
        // which notification is shown.
        val pi = PendingIntent.getActivity(
            context,
            NOTIFICATION_ID,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        // The "sos" channel must already exist. On Android 8 and later, channel importance takes
        // the place of setPriority.
        val notification = NotificationCompat.Builder(context, "sos")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(priority)
            .setContentIntent(pi)
            .setAutoCancel(true)
            .apply {
                // The dialer towards dialTo, which the system lets a notification open.
                dialTo?.let {
                    val dial = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$it"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    val call = PendingIntent.getActivity(
                        context, NOTIFICATION_ID + 1, dial, PendingIntent.FLAG_IMMUTABLE,
                    )
                    setFullScreenIntent(call, true)
                    addAction(0, "Appeler", call)
                }
            }
            .build()
        try {
            mgr.notify(NOTIFICATION_ID, notification)
        } catch (_: SecurityException) {
            // POST_NOTIFICATIONS pas grantee : rien a afficher.
        }
    }

    private fun vibrateDevice() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vm = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
            val vibrator = vm?.defaultVibrator
            vibrator?.vibrate(
                VibrationEffect.createWaveform(longArrayOf(0, 400, 200, 400), -1),
            )
        }
    }

    companion object {
        private const val TAG = "DeadMan"
        private const val WORK_NAME_PREFIX = "dead_man_"
        const val KEY_BOOKING = "booking"
        const val NOTIFICATION_ID = 2001

        /**
         * Planifie un dead man's switch periodique pour cette booking.
         * L'intervalle demande est de 1 min. Attention : Android clampe a 15 min
         * le minimum d'un travail periodique WorkManager.
         */
        fun schedule(context: Context, bookingId: String) {
            val intervalMin = 1L
            // The condition is always true here, so the warning is logged on every call.
            if (intervalMin < 15) {
                Log.w(TAG, "Interval $intervalMin min < 15 min sera clamped par Android, escalade SOS dégradée")
            }
            // Runs need no connection: offline, the notifications and the SMS still go out, and
            // a backend alert that fails is tried again on the next run.
            val request = PeriodicWorkRequestBuilder<DeadManWorker>(intervalMin, TimeUnit.MINUTES)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                        .build(),
                )
                .setInputData(Data.Builder().put(KEY_BOOKING, bookingId).build())
                .build()
            // The name is unique per booking, so scheduling again updates the existing work
            // instead of adding a second one.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "$WORK_NAME_PREFIX$bookingId",
                ExistingPeriodicWorkPolicy.UPDATE,
                request,
            )
        }

        fun cancel(context: Context, bookingId: String) {
            // This only stops the work. The stored timestamp and stage for the booking are left as
            // they are.
            WorkManager.getInstance(context).cancelUniqueWork("$WORK_NAME_PREFIX$bookingId")
        }
    }
}
