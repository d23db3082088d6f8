/*
 * Shows one service's details as a padded, evenly spaced stack: its name, its description, then a
 * row with the duration on one side and the price on the other. The content is an extension on
 * ColumnScope, so it can only be called from inside a Column's content.
 */
package app.garnera.ui.features.services

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.garnera.shared.models.Service
import app.garnera.shared.util.PriceFormatter
import app.garnera.ui.designsystem.GarneraColors

internal class ServiceCardContent(private val service: Service) {
    @Composable
    fun ColumnScope.Content() {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(text = service.name, color = GarneraColors.textPrimary, fontWeight = FontWeight.SemiBold)
            Text(text = service.description, color = GarneraColors.textSecondary, fontSize = 13.sp)
            // SpaceBetween pushes the duration to the start and the price to the end of the full
            // width, and Top aligns both texts' top edges.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                // The duration is shown as its raw value with a " min" suffix, so 45 becomes "45
                // min".
                Text("${service.duration} min", color = GarneraColors.textSecondary, fontSize = 13.sp)
                // The price text comes straight from PriceFormatter.formatCents and is not
                // reformatted here.
                Text(PriceFormatter.formatCents(service.price), color = GarneraColors.primary, fontWeight = FontWeight.Bold)
            }
        }
    }
}
