/*
 * Shows a one-off reminder notification for a booking after a delay. schedule packs the booking
 * id, title and body into WorkManager input data and enqueues unique work named after the booking.
 * Later, doWork reads those values back, falling back to default text for a missing title or body,
 * and posts a high-priority notification on the "bookings" channel. Calling schedule again for the
 * same booking replaces the pending reminder.
 */
package app.garnera.services

import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.garnera.R
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit

@HiltWorker
class SessionReminderWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // Without a booking id there is no notification id to derive, so the work is reported as
        // failed.
        val bookingId = inputData.getString(KEY_BOOKING) ?: return Result.failure()
        val title = inputData.getString(KEY_TITLE) ?: "Session bientot"
        val body = inputData.getString(KEY_BODY) ?: "Ta session commence dans 1 heure."

        val manager = NotificationManagerCompat.from(applicationContext)
        // Disabled notifications count as success, so WorkManager does not retry the reminder.
        if (!manager.areNotificationsEnabled()) return Result.success()

        val notification = NotificationCompat.Builder(applicationContext, "bookings")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .build()

        try {
            // The id is the booking id's hash plus 3,000, for example hash 42 gives id 3,042, so
            // reposting for the same booking reuses one notification. A SecurityException is
            // swallowed and the work still succeeds.
            manager.notify(bookingId.hashCode() + 3_000, notification)
        } catch (_: SecurityException) {}

        return Result.success()
    }

    companion object {
        private const val KEY_BODY = "body"
        private const val KEY_BOOKING = "booking"
        private const val KEY_TITLE = "title"

        /**
         * Programme un rappel One-Time dans [delayMillis] ms à partir de maintenant.
         */
        fun schedule(context: Context, bookingId: String, delayMillis: Long, title: String, body: String) {
            // A delay of zero or less schedules nothing at all.
            if (delayMillis <= 0) return
            val request = OneTimeWorkRequestBuilder<SessionReminderWorker>()
                .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS)
                .setInputData(
                    Data.Builder()
                        .putString(KEY_BOOKING, bookingId)
                        .putString(KEY_TITLE, title)
                        .putString(KEY_BODY, body)
                        .build()
                )
                .build()
            // REPLACE cancels any pending reminder queued under the same name, so only the latest
            // schedule call per booking runs.
            WorkManager.getInstance(context).enqueueUniqueWork(
                "reminder_$bookingId",
                ExistingWorkPolicy.REPLACE,
                request
            )
        }
    }
}
