package app.garnera.ui.features.bookings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.garnera.shared.util.PriceFormatter
import app.garnera.ui.designsystem.GarneraButton
import app.garnera.ui.designsystem.GarneraCard
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.GarneraErrorBanner

// Recap step of the booking flow: shows the chosen service, host, date, time and price
// before the user confirms.
@Composable
private fun StepRecap(
    state: BookingFlowUiState,
    viewModel: BookingFlowViewModel,
    modifier: Modifier = Modifier,
) {
    // With no selected service this composable returns early and draws nothing, not even the title
    // or the confirm button.
    val service = state.selectedService ?: return
    // Platform fee 5%
    val baseCents = service.price
    // Int times Float gives a Float, and toInt() truncates toward zero, so fractional cents are
    // dropped: 2500 gives 125, but 1999 gives 99 (99.95 truncated).
    val feeCents = (baseCents * 0.05f).toInt()
    // The total is built from the truncated fee, so the session, fee and total rows shown below
    // always add up exactly.
    val totalCents = baseCents + feeCents

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            text = "Recap de la reservation",
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            color = GarneraColors.textPrimary,
        )

        // ── Service details ───────────────────────────────────────────────────
        GarneraCard(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                RecapRow(label = "Service", value = service.name)
                // Shows "-" when the host has not been loaded or is null.
                RecapRow(label = "Host", value = state.host?.pseudo ?: "-")
                // The date parts are shown unpadded, day first, in the order they are stored in
                // the state.
                RecapRow(
                    label = "Date",
                    value = "${state.selectedDay}/${state.selectedMonth}/${state.selectedYear}",
                )
                // Hour and minute are zero-padded to two digits, so hour 9 and minute 5 show as
                // "09h05".
                RecapRow(
                    label = "Heure",
                    value = "${"%02d".format(state.selectedSlotHour)}h${"%02d".format(state.selectedSlotMinute)}",
                )
                RecapRow(label = "Duree", value = "${service.duration} min")
            }
        }

        // ── Pricing section ───────────────────────────────────────────────────
        GarneraCard(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                RecapRow(label = "Session", value = PriceFormatter.formatCents(baseCents))
                RecapRow(
                    label = "Frais plateforme (5%)",
                    value = PriceFormatter.formatCents(feeCents),
                    color = GarneraColors.textSecondary,
                )
                HorizontalDivider(color = GarneraColors.inputBorder)
                RecapRow(
                    label = "Total",
                    value = PriceFormatter.formatCents(totalCents),
                    bold = true,
                    color = GarneraColors.primary,
                    labelFontSize = 16,
                    valueFontSize = 18,
                )
            }
        }

        // ── Consent requirement info ──────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(GarneraColors.warning.copy(alpha = 0.12f))
                .border(1.dp, GarneraColors.warning.copy(alpha = 0.4f), RoundedCornerShape(8.dp))
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The icon is decorative; the text next to it carries the message, so it has no
            // content description.
            Icon(
                imageVector = Icons.Filled.Info,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = GarneraColors.warning,
            )
            Text(
                text = "Consentement requis avant la session",
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                color = GarneraColors.warning,
            )
        }

        // ── Payment notice ────────────────────────────────────────────────────
        Text(
            text = "Pas de paiement pendant l'alpha. La facturation se fera en direct.",
            fontSize = 12.sp,
            color = GarneraColors.textDisabled,
        )

        // Validation and request errors are independent, so both banners can appear together,
        // validation first.
        state.validationError?.let { err ->
            GarneraErrorBanner(message = err)
        }

        state.error?.let { err ->
            GarneraErrorBanner(message = err)
        }

        // The button is disabled during a booking, so a second tap cannot call book again until
        // isBooking clears.
        GarneraButton(
            text = "Confirmer la reservation",
            onClick = viewModel::book,
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.isBooking,
            loading = state.isBooking,
        )
    }
}
