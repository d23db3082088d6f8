package app.garnera.ui.features.bookings

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.garnera.ui.designsystem.GarneraColors

// This part of the file holds the success overlay: a full-size backdrop that
// fades in a success-colored check badge, scaled up after the first composition,
// and a second child that fades in alongside it.
@Composable
private fun SuccessOverlay(modifier: Modifier = Modifier) {
    var visible by remember { mutableStateOf(false) }
    // Starting hidden and flipping to true only after the first composition is what lets the enter
    // transitions and the scale animation actually play; starting true would show everything at
    // full size with no animation.
    LaunchedEffect(Unit) { visible = true }

    // The scale animates from 0.3 to 1 over 400 ms, the same duration as scaleIn, so both growth
    // effects end together.
    val scale by animateFloatAsState(
        targetValue = if (visible) 1f else 0.3f,
        animationSpec = tween(400),
        label = "checkmark-scale",
    )

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(GarneraColors.background),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            AnimatedVisibility(
                visible = visible,
                enter = fadeIn(tween(300)) + scaleIn(tween(400)),
            ) {
                Box(
                    modifier = Modifier
                        .size(80.dp)
                        .clip(CircleShape)
                        .background(GarneraColors.success.copy(alpha = 0.15f))
                        .graphicsLayer(scaleX = scale, scaleY = scale),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Filled.Check,
                        contentDescription = "Reservation confirmee",
                        modifier = Modifier.size(44.dp),
                        tint = GarneraColors.success,
                    )
                }
            }

            AnimatedVisibility(
                visible = visible,
                enter = fadeIn(tween(500)),
            ) {
                Text(
                    text = "Reservation confirmee !",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = GarneraColors.textPrimary,
                )
            }
        }
    }
}
