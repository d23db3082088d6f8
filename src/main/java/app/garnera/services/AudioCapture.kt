/*
 * Records from the microphone into a time-stamped .m4a file in the app cache. The caller suspends
 * for the requested time instead of blocking a thread. One MediaRecorder is made per call and
 * released on every exit path.
 */
package app.garnera.services

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.Build
import androidx.core.content.ContextCompat
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

/** Enregistre le micro pendant une durée donnée ; retourne le chemin du fichier, ou null si permission manquante ou échec. */
object AudioCapture {
    suspend fun captureAudio(context: Context, durationMs: Long): String? {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) !=
            PackageManager.PERMISSION_GRANTED
        ) return null

        val file = File(context.cacheDir, "sos_audio_${System.currentTimeMillis()}.m4a")
        val recorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context)
        else @Suppress("DEPRECATION") MediaRecorder()
        return try {
            // MediaRecorder needs the source, format, encoder and file set in this order before
            // prepare and start. Out of order it throws, which lands in the generic catch and
            // yields null.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            recorder.setOutputFile(file.absolutePath)
            recorder.prepare()
            recorder.start()
            // If the coroutine is cancelled during this wait, stop is skipped and finally goes
            // straight to release.
            delay(durationMs)
            recorder.stop()
            file.absolutePath
        } catch (e: CancellationException) {
            // Rethrown so a cancelled coroutine stays cancelled instead of looking like a failed
            // capture.
            throw e
        } catch (_: Exception) {
            null
        } finally {
            recorder.release()
        }
    }
}
