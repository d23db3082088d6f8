/*
 * Wires shake detection to a lifecycle owner. The detector runs only between onStart and onStop,
 * and it is built with a target count of 3 and a 3000 ms window. When it fires, it opens the main
 * activity with an SOS action, but only if the user has enabled shake SOS in preferences.
 */
package app.garnera.services

import android.content.Context
import android.content.Intent
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.garnera.MainActivity
import app.garnera.data.AppPrefs
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ShakeObserver @Inject constructor(
  @ApplicationContext private val context: Context,
  private val prefs: AppPrefs,
) : DefaultLifecycleObserver {

  private val detector = ShakeDetector(
    onShake = {
      if (prefs.shakeSOSEnabled) triggerSOSShortcut()
    },
    shakeCountTarget = 3,
    windowMillis = 3000L,
  )

  override fun onStart(owner: LifecycleOwner) {
    detector.start(context)
  }

  override fun onStop(owner: LifecycleOwner) {
    detector.stop()
  }

  private fun triggerSOSShortcut() {
    val intent = Intent(context, MainActivity::class.java).apply {
      action = "app.garnera.action.SOS"
      // NEW_TASK | SINGLE_TOP — lancement depuis le contexte application ; évite
      // d'empiler une instance si l'activité est déjà au sommet.
      flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
    }
    context.startActivity(intent)
  }
}
