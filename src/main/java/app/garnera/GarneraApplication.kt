package app.garnera

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import androidx.hilt.work.HiltWorkerFactory
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import app.garnera.services.ShakeObserver
import dagger.hilt.android.HiltAndroidApp
import io.sentry.android.core.SentryAndroid
import javax.inject.Inject

/**
 * [GarneraApplication] — classe Application principale.
 *
 * - Initialise Hilt (DI)
 * - Configure WorkManager avec HiltWorkerFactory
 * - Initialise Sentry (avec scrub PII avant envoi)
 * - Enregistre le ShakeObserver sur le ProcessLifecycleOwner
 */
@HiltAndroidApp
class GarneraApplication : Hilt_GarneraApplication(), Configuration.Provider {

    // ── WorkManager factory injecté ──────────────────────────────────────────

    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    // ── Shake observer — enregistré sur le ProcessLifecycleOwner global ──────

    @Inject
    lateinit var shakeObserver: ShakeObserver

    // ─────────────────────────────────────────────────────────────────────────
    // WorkManager Configuration
    // ─────────────────────────────────────────────────────────────────────────

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)  // HiltWorkerFactory injecte les dépendances
            .build()

    // ─────────────────────────────────────────────────────────────────────────
    // Cycle de vie
    // ─────────────────────────────────────────────────────────────────────────

    override fun onCreate() {
        // super.onCreate() must run first: Hilt injects workerFactory and shakeObserver there, and
        // touching either before that throws an uninitialised lateinit error.
        super.onCreate()

        // Sentry is set up before the other steps so a crash in them can still be reported.
        initSentry()
        registerNotificationChannels()

        // Enregistre le ShakeObserver sur le ProcessLifecycleOwner global
        ProcessLifecycleOwner.get().lifecycle.addObserver(shakeObserver)
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Sentry — crash reporting avec scrub PII
    // ─────────────────────────────────────────────────────────────────────────

    private fun initSentry() {
        val dsn = BuildConfig.SENTRY_DSN
        // Ne pas initialiser si DSN vide
        if (dsn.isBlank()) return

        // In release, the trace sample rate of 0.1 keeps about 1 transaction in 10; debug keeps
        // every one.
        SentryAndroid.init(this) { options ->
            options.setDsn(dsn)

            // Environnement — debug ou prod
            options.environment = if (BuildConfig.DEBUG) "debug" else "release"

            // Taux d'échantillonnage du tracing de performance
            options.setTracesSampleRate(if (BuildConfig.DEBUG) 1.0 else 0.1)

            // Tracer les interactions UI
            options.isEnableUserInteractionTracing = true

            // Filtre PII : supprime email, nom d'utilisateur et IP des événements capturés
            options.setBeforeSend { event, _ ->
                // Scrub des infos utilisateur avant toute transmission
                event.user?.apply {
                    // This scrub runs on every event just before sending; events without a user
                    // pass through unchanged.
                    email    = null   // Jamais de PII email dans Sentry
                    username = null
                    ipAddress = null
                }
                // Returning the event lets it be sent; returning null would drop it.
                event
            }
        }
    }

    /**
     * This runs on every launch. For an existing channel id, Android updates only the name and
     * description, so importance or vibration changes here do not reach installed channels.
     */
    private fun registerNotificationChannels() {
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // The ids are the keys notifications are posted under; renaming one creates a new channel
        // and leaves the old one behind.
        val channels = listOf(
            // SOS — haute priorité, vibration et lumière
            NotificationChannel(
                "sos",
                "SOS urgence",
                NotificationManager.IMPORTANCE_HIGH,
            ).apply {
                description = "Alertes SOS et dead man's switch"
                enableVibration(true)
                enableLights(true)
            },

            // Réservations — haute priorité
            NotificationChannel(
                "bookings",
                "Sessions",
                NotificationManager.IMPORTANCE_HIGH,
            ).apply {
                description = "Confirmations et rappels de sessions"
            },

            // Messages — priorité normale
            NotificationChannel(
                "messages",
                "Messages",
                NotificationManager.IMPORTANCE_DEFAULT,
            ).apply {
                description = "Nouveaux messages"
            },

            // Rappels — priorité normale
            NotificationChannel(
                "reminders",
                "Rappels",
                NotificationManager.IMPORTANCE_DEFAULT,
            ).apply {
                description = "Rappels generaux"
            },
        )

        nm.createNotificationChannels(channels)
    }
}
