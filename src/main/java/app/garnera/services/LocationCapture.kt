/*
 * Returns the device's latitude and longitude as a pair, or null when neither location permission
 * is granted, no LocationManager is available, or no fix arrives in time. captureLocation first
 * asks freshLastKnown for a cached fix under five minutes old from the GPS, network or passive
 * provider. Among those it prefers the smallest accuracy radius. Only when none qualifies does it
 * suspend in requestSingleUpdate, which listens on the enabled GPS and network providers and
 * resumes with the first fix.
 */
package app.garnera.services

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.SystemClock
import androidx.core.content.ContextCompat
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

/** Capture la position via LocationManager (dernière position récente, sinon demande active) ; retourne null si permission manquante ou timeout. */
object LocationCapture {
    /**
     * Five minutes, 5 × 60 × 1000 = 300,000 ms; freshLastKnown turns it into nanoseconds so it can
     * be compared with elapsed-realtime timestamps.
     */
    private const val MAX_AGE_MS = 5 * 60 * 1000L

    /**
     * Lint's permission warning is suppressed because the early return below, taken when neither
     * fine nor coarse permission is granted, stands in for the check.
     */
    @SuppressLint("MissingPermission")
    suspend fun captureLocation(context: Context, timeoutMs: Long = 5_000): Pair<Double, Double>? {
        val hasFine = hasFineLocation(context)
        val hasCoarse = hasCoarseLocation(context)
        // Either permission is enough here; the per-provider choice is narrowed later in
        // requestSingleUpdate.
        if (!hasFine && !hasCoarse) return null

        // A missing service or a failed cast yields null rather than throwing.
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            ?: return null

        // 1. Dernière position connue (rapide)
        val lastKnown = freshLastKnown(manager, context)
        if (lastKnown != null) return Pair(lastKnown.latitude, lastKnown.longitude)

        // 2. Fallback : demande active avec timeout
        return withTimeoutOrNull(timeoutMs) {
            // If timeoutMs passes (5 s by default), withTimeoutOrNull cancels the request, which
            // runs its cancellation handler to unregister listeners, and yields null; a null
            // Location also maps to null.
            requestSingleUpdate(manager, context)
        }?.let { Pair(it.latitude, it.longitude) }
    }

    private fun hasFineLocation(ctx: Context): Boolean =
        ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    private fun hasCoarseLocation(ctx: Context): Boolean =
        ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    @SuppressLint("MissingPermission")
    private fun freshLastKnown(manager: LocationManager, ctx: Context): Location? {
        val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER)
        // Same clock base as Location.elapsedRealtimeNanos, so time spent asleep counts and
        // wall-clock changes have no effect.
        val nowElapsed = SystemClock.elapsedRealtimeNanos()
        val maxAgeNs = MAX_AGE_MS * 1_000_000L  // ms → ns

        // A provider whose enabled check or lookup throws is skipped. A fix 299 s old passes the
        // strict age test, while one exactly 300 s old is dropped. minByOrNull keeps the first of
        // equal accuracies and gives null on an empty list.
        return providers
            .filter { p -> try { manager.isProviderEnabled(p) } catch (_: Exception) { false } }
            .mapNotNull { p ->
                try {
                    if (hasFineLocation(ctx)) manager.getLastKnownLocation(p)
                    else if (hasCoarseLocation(ctx)) manager.getLastKnownLocation(p)
                    else null
                } catch (_: Exception) { null }
            }
            .filter { nowElapsed - it.elapsedRealtimeNanos < maxAgeNs }
            .minByOrNull { it.accuracy }
    }

    @SuppressLint("MissingPermission")
    private suspend fun requestSingleUpdate(manager: LocationManager, ctx: Context): Location? =
        suspendCancellableCoroutine { cont ->
            var resolved = false
            // Holds only listeners whose registration succeeded; both resolve and the cancellation
            // handler unregister from this list.
            val listeners = mutableListOf<Pair<String, LocationListener>>()

            // The resolved flag makes resume happen once, so a later fix from the second provider
            // is ignored instead of resuming the continuation twice. Every listener is removed
            // before resuming.
            fun resolve(location: Location?) {
                if (!resolved) {
                    resolved = true
                    listeners.forEach { (_, l) ->
                        try { manager.removeUpdates(l) } catch (_: Exception) {}
                    }
                    cont.resume(location)
                }
            }

            // GPS is used only with fine permission; network accepts either fine or coarse.
            val providers = listOfNotNull(
                LocationManager.GPS_PROVIDER.takeIf {
                    hasFineLocation(ctx) && try { manager.isProviderEnabled(it) } catch (_: Exception) { false }
                },
                LocationManager.NETWORK_PROVIDER.takeIf {
                    (hasFineLocation(ctx) || hasCoarseLocation(ctx)) &&
                        try { manager.isProviderEnabled(it) } catch (_: Exception) { false }
                },
            )

            // Resuming with null here avoids waiting out the whole timeout when no provider can
            // deliver.
            if (providers.isEmpty()) { cont.resume(null); return@suspendCancellableCoroutine }

            providers.forEach { provider ->
                val listener = object : LocationListener {
                    // Whichever provider reports first decides the result.
                    override fun onLocationChanged(location: Location) = resolve(location)
                    override fun onProviderDisabled(provider: String) {}
                    override fun onProviderEnabled(provider: String) {}
                    @Deprecated("Deprecated in Java")
                    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
                }
                try {
                    // A provider that rejects registration is simply left out of listeners rather
                    // than failing the whole request.
                    manager.requestLocationUpdates(provider, 0L, 0f, listener)
                    listeners += provider to listener
                } catch (_: Exception) {}
            }

            // Every registration threw, so nothing could ever resolve the continuation.
            if (listeners.isEmpty()) { cont.resume(null); return@suspendCancellableCoroutine }

            // Runs when the coroutine is cancelled, for example on timeout, so no listener
            // outlives the request.
            cont.invokeOnCancellation {
                listeners.forEach { (_, l) ->
                    try { manager.removeUpdates(l) } catch (_: Exception) {}
                }
            }
        }
}
