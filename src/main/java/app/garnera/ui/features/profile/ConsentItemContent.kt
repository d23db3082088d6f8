/*
 * Renders one consent entry as a row with a text column on the left and a switch on the right. The
 * text column shows the title, a badge for sensitive items, the description and an update-date
 * line. Toggling the switch calls the view model, while the shared UI state disables the switch
 * for the item whose change is being saved. Callers draw it by invoking the instance with a
 * ColumnScope.
 */
package app.garnera.ui.features.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.garnera.ui.designsystem.GarneraBadge
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.BadgeType

/**
 * Holds the item, view model and UI state so the composable can be called as content(scope);
 * state.value is read inside invoke, so a change in savingId recomposes the switch.
 */
internal class ConsentItemContent(
    private val item: ConsentManageItem,
    private val viewModel: ConsentManageViewModel,
    private val state: State<ConsentManageUiState>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // weight(1f) gives this column all the width the switch leaves, so long text wraps
            // instead of pushing the switch out of the row.
            Column(
                modifier =
                    Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text(
                        text = item.title,
                        color = GarneraColors.textPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )

                    // The badge appears only when isSensitive is true; otherwise the title stands
                    // alone in this inner row.
                    if (item.isSensitive) {
                        GarneraBadge(
                            label = "Art. 9",
                            type = BadgeType.SENSITIVE,
                        )
                    }
                }

                Text(
                    text = item.description,
                    color = GarneraColors.textSecondary,
                    fontSize = 12.sp,
                )

                // The date goes in through a string template, so it shows exactly as item.date
                // turns into text.
                Text(
                    text = "Mis a jour : ${item.date}",
                    color = GarneraColors.textDisabled,
                    fontSize = 11.sp,
                )
            }

            // checked comes from item.enabled rather than from local state, so the switch moves
            // only when a new item value arrives; each toggle sends the item id and the requested
            // value. For example, if savingId equals this item's id the switch is disabled, and if
            // it is null or another id the switch stays enabled.
            Switch(
                checked = item.enabled,
                onCheckedChange = { viewModel.toggle(item.id, it) },
                // Locked while this item's change is being saved
                enabled = state.value.savingId == null || state.value.savingId != item.id,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = GarneraColors.primary,
                    checkedTrackColor = GarneraColors.primary.copy(alpha = 0.4f),
                ),
            )
        }
    }
}
