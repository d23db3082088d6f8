/*
 * Draws a flat, rounded card in the theme's card color on top of the Material 3 Card, and adds
 * click handling only when a callback is given. The padded variant reuses the base card and puts
 * its content in a Column with a 16dp inset.
 */
package app.garnera.ui.designsystem

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun GarneraCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    // A null onClick adds no clickable modifier, so the card then has no click handling or ripple.
    val clickableModifier = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier
    Card(
        modifier = modifier.then(clickableModifier),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = GarneraColors.card),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        content = content
    )
}

@Composable
fun GarneraCardPadded(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    GarneraCard(modifier = modifier, onClick = onClick) {
        // The padding sits inside the card, so when a callback is given the clickable area still
        // covers the whole card, inset included.
        Column(modifier = Modifier.padding(16.dp)) { content() }
    }
}
