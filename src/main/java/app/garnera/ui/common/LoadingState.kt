/*
 * Fills the space its parent gives and centres a primary-coloured spinner in it. The caller's
 * modifier comes before fillMaxSize, so padding or a background set by the caller wraps the whole
 * area.
 */
package app.garnera.ui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.garnera.ui.designsystem.GarneraColors

/** Chargement plein écran : un indicateur centré. */
@Composable
fun LoadingState(modifier: Modifier = Modifier) {
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = GarneraColors.primary)
    }
}
