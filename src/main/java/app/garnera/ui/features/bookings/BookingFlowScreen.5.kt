package app.garnera.ui.features.bookings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import app.garnera.ui.designsystem.GarneraColors

// A recap row that places a muted label and a value side by side.
@Composable
private fun RecapRow(
    label: String,
    value: String,
    bold: Boolean = false,
    color: Color = GarneraColors.textPrimary,
    labelFontSize: Int = 14,
    valueFontSize: Int = 14,
) {
    // SpaceBetween pins the label left and the value right; Top alignment keeps their first lines
    // level when font sizes differ or one wraps.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // The label always stays textSecondary; color and bold apply only to the value.
        Text(
            text = label,
            color = GarneraColors.textSecondary,
            fontSize = labelFontSize.sp,
        )
        Text(
            text = value,
            color = color,
            fontSize = valueFontSize.sp,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
        )
    }
}
