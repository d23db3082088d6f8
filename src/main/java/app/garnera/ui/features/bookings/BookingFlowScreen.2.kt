package app.garnera.ui.features.bookings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.garnera.shared.util.PriceFormatter
import app.garnera.ui.designsystem.GarneraButton
import app.garnera.ui.designsystem.GarneraCard
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.GarneraErrorBanner
import app.garnera.ui.designsystem.GarneraInput

/*
 * Booking step: the host's services, the calendar, time slots, notes and the
 * button leading to the recap.
 */
@Composable
private fun StepCalendar(state: BookingFlowUiState, viewModel: BookingFlowViewModel, modifier: Modifier = Modifier) {
    // This step is only valid once a host is loaded; a null host throws here.
    val host = state.host!!
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Host + service choice
        Text("Avec ${host.pseudo}", color = GarneraColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        Text("Service", color = GarneraColors.textSecondary, fontSize = 14.sp)
        host.services.forEach { svc ->
            GarneraCard(onClick = { viewModel.selectService(svc) }, modifier = Modifier.fillMaxWidth()) {
                Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Selection is matched by service id rather than by object, so a reloaded copy
                    // of the same service still shows as selected. Both the card and the radio
                    // button select it.
                    RadioButton(selected = state.selectedService?.id == svc.id, onClick = { viewModel.selectService(svc) }, colors = RadioButtonDefaults.colors(selectedColor = GarneraColors.primary))
                    Spacer(Modifier.width(8.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(svc.name, color = GarneraColors.textPrimary, fontWeight = FontWeight.SemiBold)
                        Text(svc.description, color = GarneraColors.textSecondary, fontSize = 13.sp)
                    }
                    Column(horizontalAlignment = Alignment.End) {
                        // The service price is in cents, and formatCents turns it into the
                        // displayed amount.
                        Text(PriceFormatter.formatCents(svc.price), color = GarneraColors.primary, fontWeight = FontWeight.Bold)
                        Text("${svc.duration}min", color = GarneraColors.textSecondary, fontSize = 12.sp)
                    }
                }
            }
        }

        HorizontalDivider(color = GarneraColors.inputBorder)
        // Calendar
        CalendarGrid(state.selectedYear, state.selectedMonth, state.selectedDay, { y, m, d -> viewModel.setDay(y, m, d) })

        // Time slots
        Text("Creneau horaire", color = GarneraColors.textSecondary, fontSize = 14.sp)
        // Every default slot is on the hour, so the label pads the minute to two digits, e.g. 14
        // to 0 gives "14h00".
        val timeSlots = listOf(10 to 0, 14 to 0, 16 to 0, 18 to 0, 19 to 0, 20 to 0, 21 to 0) // heures par defaut
        // A lazy grid inside the verticalScroll column needs a bounded height, so it is fixed at
        // 100dp and its own scrolling is off. Four columns hold the seven slots in two rows; a
        // ninth slot would start a third row that gets clipped and cannot be scrolled to.
        LazyVerticalGrid(columns = GridCells.Fixed(4), modifier = Modifier.height(100.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), userScrollEnabled = false) {
            items(timeSlots) { (h, m) ->
                val label = "${h}h${m.toString().padStart(2, '0')}"
                GarneraCard(onClick = { viewModel.setTime(h, m) }) {
                    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp), contentAlignment = Alignment.Center) {
                        Text(label, color = if (state.selectedHour == h && state.selectedMinute == m) GarneraColors.primary else GarneraColors.textPrimary, fontWeight = if (state.selectedHour == h) FontWeight.SemiBold else FontWeight.Normal)
                    }
                }
            }
        }

        // Notes
        GarneraInput(value = state.notes, onValueChange = viewModel::setNotes, label = "Notes pour le host", placeholder = "Preferences, attentes...", modifier = Modifier.fillMaxWidth().height(100.dp), singleLine = false, maxLines = 4)

        // Validation and general errors are separate, so both banners can show at once.
        state.validationError?.let { GarneraErrorBanner(it) }
        state.error?.let { GarneraErrorBanner(it) }

        // CTA "Voir le recap": enabled once a service and a day are chosen
        val canNext = state.selectedService != null && state.selectedDay > 0
        GarneraButton(text = "Voir le recap", onClick = viewModel::nextStep, modifier = Modifier.fillMaxWidth(), enabled = canNext)
    }
}
