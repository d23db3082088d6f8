/*
 * Draws the brand name and tagline on a full-screen background. Once the pause has passed it calls
 * the caller's callback a single time. rememberUpdatedState makes sure the callback in use when
 * the pause ends is the one called, even if the caller passed a newer lambda meanwhile. If the
 * screen leaves composition before the pause ends, the effect is cancelled and the callback is
 * never called.
 */
package app.garnera.ui.features.splash

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.garnera.ui.designsystem.GarneraColors
import kotlinx.coroutines.delay

/**
 * The pause in milliseconds between first composition and the finish call.
 */
private const val SPLASH_MILLIS = 800L

/** Brand screen shown at every start; [onFinished] runs once, after a short pause. */
@Composable
fun SplashScreen(onFinished: () -> Unit) {
    // The caller's lambda reads the signed-in state, so the latest one is called.
    val finish by rememberUpdatedState(onFinished)
    // Keyed on Unit, the effect starts once per entry into composition and is not restarted by
    // recomposition.
    LaunchedEffect(Unit) {
        delay(SPLASH_MILLIS)
        finish()
    }
    Column(
        modifier = Modifier.fillMaxSize().background(GarneraColors.background),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Garnera", color = GarneraColors.textPrimary, fontSize = 40.sp, fontWeight = FontWeight.Bold)
        Text("Rencontres encadrees, consentement d'abord", color = GarneraColors.textSecondary, fontSize = 14.sp)
    }
}
