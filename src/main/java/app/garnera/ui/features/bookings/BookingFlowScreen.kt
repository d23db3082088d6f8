/*
 * Drives a two-step booking flow from the BookingFlowViewModel's UI state, which is collected with
 * lifecycle awareness and drives every branch shown. The screen shows a skeleton while loading, an
 * error banner with retry when no host is present, a success overlay when that flag is set, and
 * otherwise step 0 (calendar) or step 1 (recap). Step 0 pushes the service, day, slot and notes
 * into the view model through its setters, and nextStep moves to the recap. The recap computes the
 * fee and total locally and calls book. Once the state carries a created booking id, the id is
 * passed to the caller through onBooked.
 */
package app.garnera.ui.features.bookings

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.garnera.shared.util.PriceFormatter
import app.garnera.ui.designsystem.GarneraButton
import app.garnera.ui.designsystem.GarneraCard
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.GarneraErrorBanner
import app.garnera.ui.designsystem.GarneraIcons
import app.garnera.ui.designsystem.GarneraInput
import app.garnera.ui.designsystem.GarneraType
import app.garnera.ui.designsystem.SkeletonList
import kotlinx.datetime.LocalDate

// Entry screen of the booking flow: loads the host, reports a created booking
// and shows the current step inside a scaffold with a top bar.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BookingFlowScreen(
    hostId: String,
    onBack: () -> Unit,
    onBooked: (bookingId: String) -> Unit,
    viewModel: BookingFlowViewModel = hiltViewModel(),
) {
    // Each new uiState emission recomposes the whole screen; collection pauses when the lifecycle
    // drops below the started state.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on hostId, so the load runs on first composition and again only when a different
    // hostId is passed; recompositions with the same id do not reload.
    LaunchedEffect(hostId) { viewModel.load(hostId) }
    // Keyed on the booking id, so onBooked fires once per distinct id; while the id is null the
    // let skips the call and nothing is reported.
    LaunchedEffect(state.createdBookingId) {
        state.createdBookingId?.let(onBooked)
    }
    // The back arrow leaves the screen only from step 0; from the recap it calls prevStep so the
    // user returns to the calendar instead of exiting.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        if (state.step == 0) "Choisir la date" else "Confirmer",
                        style = GarneraType.TitleMedium,
                    )
                },
                navigationIcon = {
                    IconButton(onClick = { if (state.step == 0) onBack() else viewModel.prevStep() }) {
                        Icon(GarneraIcons.ChevronLeft, contentDescription = "Retour")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = GarneraColors.background),
            )
        },
        containerColor = GarneraColors.background,
    ) { padding ->
        if (state.isLoading) {
            // The branch order sets priority: loading wins over everything, then a missing host,
            // then the success overlay, and only then the step content.
            SkeletonList(count = 4, modifier = Modifier.padding(padding).padding(16.dp))
        } else if (state.host == null) {
            // A null host with no error message falls back to a fixed text. The retry lambda is
            // remembered per viewModel and hostId, so the banner gets the same instance across
            // recompositions.
            GarneraErrorBanner(
                message = state.error ?: "Host introuvable",
                onRetry = remember(viewModel, hostId) { { viewModel.load(hostId) } },
                modifier = Modifier.padding(padding).padding(16.dp),
            )
        } else if (state.showSuccessAnimation) {
            // While showSuccessAnimation is set, neither step is drawn, even if step or selections
            // change underneath.
            SuccessOverlay(modifier = Modifier.padding(padding))
        } else {
            // Any step value other than 0 shows the recap.
            if (state.step == 0) StepCalendar(state, viewModel, Modifier.padding(padding))
            else StepRecap(state, viewModel, Modifier.padding(padding))
        }
    }
}

/*
 * Booking step: the host's services, the calendar, time slots, notes and the
 * button leading to the recap.
 */
@Composable
private fun StepCalendar(state: BookingFlowUiState, viewModel: BookingFlowViewModel, modifier: Modifier = Modifier) {
    // The non-null assertion holds because this composable is only reached from the else branch,
    // after the host was checked for null.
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
        // One card per service; tapping either the card or its radio button calls selectService,
        // so both targets behave the same.
        host.services.forEach { svc ->
            GarneraCard(onClick = { viewModel.selectService(svc) }, modifier = Modifier.fillMaxWidth()) {
                Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Selection is matched by id rather than by object equality, so a service
                    // still shows as selected if the host is reloaded with equal ids.
                    RadioButton(selected = state.selectedService?.id == svc.id, onClick = { viewModel.selectService(svc) }, colors = RadioButtonDefaults.colors(selectedColor = GarneraColors.primary))
                    Spacer(Modifier.width(8.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(svc.name, color = GarneraColors.textPrimary, fontWeight = FontWeight.SemiBold)
                        Text(svc.description, color = GarneraColors.textSecondary, fontSize = 13.sp)
                    }
                    Column(horizontalAlignment = Alignment.End) {
                        // svc.price is passed as cents, the same unit the recap uses for the fee.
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
        // Fixed list of (hour, minute) pairs; every minute is 0, so labels read like 14h00.
        val timeSlots = listOf(10 to 0, 14 to 0, 16 to 0, 18 to 0, 19 to 0, 20 to 0, 21 to 0) // heures par defaut
        // Seven slots in four columns make two rows. The fixed 100 dp height gives the lazy grid a
        // bounded height inside the vertically scrolling column, which Compose needs for a lazy
        // grid nested in a same-direction scroll; its own scrolling is turned off.
        LazyVerticalGrid(columns = GridCells.Fixed(4), modifier = Modifier.height(100.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), userScrollEnabled = false) {
            // Each Pair is destructured into hour and minute; the minute is left-padded to two
            // digits, so 0 becomes 00.
            items(timeSlots) { (h, m) ->
                val label = "${h}h${m.toString().padStart(2, '0')}"
                // A tap sends both parts of the slot to the view model; the highlight below reads
                // them back from state.
                GarneraCard(onClick = { viewModel.setSlot(h, m) }) {
                    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp), contentAlignment = Alignment.Center) {
                        // The color needs both hour and minute to match the selection, while the
                        // weight compares only the hour.
                        Text(label, color = if (state.selectedSlotHour == h && state.selectedSlotMinute == m) GarneraColors.primary else GarneraColors.textPrimary, fontWeight = if (state.selectedSlotHour == h) FontWeight.SemiBold else FontWeight.Normal)
                    }
                }
            }
        }

        // Notes
        GarneraInput(value = state.notes, onValueChange = viewModel::setNotes, label = "Notes pour le host", placeholder = "Preferences, attentes...", modifier = Modifier.fillMaxWidth().height(100.dp), singleLine = false, maxLines = 4)

        // Both the validation message and the general error can show at once, one banner each.
        state.validationError?.let { GarneraErrorBanner(it) }
        state.error?.let { GarneraErrorBanner(it) }

        // CTA "Voir le recap": enabled once a service and a day are chosen
        val canNext = state.selectedService != null && state.selectedDay > 0
        // The slot is not part of canNext, so the button enables once a service is chosen and
        // selectedDay is above zero, the value that means no day is picked.
        GarneraButton(text = "Voir le recap", onClick = viewModel::nextStep, modifier = Modifier.fillMaxWidth(), enabled = canNext)
    }
}

// Draws the month header, the weekday row and the day cells, and handles a tap on a day.
@Composable
private fun CalendarGrid(year: Int, month: Int, selectedDay: Int, onSelectDay: (Int, Int, Int) -> Unit) {
    // A year of 0 draws nothing at all, not even the header, until the state supplies a real year.
    if (year == 0) return
    // Only day 1 of the month is built; it gives both the header's month name and the weekday the
    // grid starts on.
    val firstDay = LocalDate(year, month, 1)
    // Month lengths come from a fixed table instead of the date library; for example year 2100 is
    // divisible by 100 but not 400, so February gets 28 days.
    val daysInMonth = when(month) { 1,3,5,7,8,10,12 -> 31; 4,6,9,11 -> 30; 2 -> if(year % 4==0 && (year%100!=0 || year%400==0)) 29 else 28; else -> 30 }
    // kotlinx.datetime orders DayOfWeek from Monday, so the ordinal is 0 for Monday through 6 for
    // Sunday, matching the Lu..Di header; a month starting on Thursday gets 3 leading blanks.
    val startOffset = firstDay.dayOfWeek.ordinal

    Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
        // The month enum name is lowercased and its first letter capitalised, so MARCH becomes
        // March, followed by the year.
        Text("${firstDay.month.name.lowercase().replaceFirstChar { it.uppercaseChar() }} $year", color = GarneraColors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceAround, verticalAlignment = Alignment.Top) {
            // Seven fixed header labels laid out with the same SpaceAround arrangement as the day
            // rows, so each label sits over its column.
            listOf("Lu", "Ma", "Me", "Je", "Ve", "Sa", "Di").forEach { day -> Text(day, color = GarneraColors.textSecondary, fontSize = 11.sp, fontWeight = FontWeight.Medium) }
        }

        // A plain local counter walks through the days in order while the rows are composed; it
        // starts again from 1 on every recomposition.
        var dayCounter = 1
        // Ceiling division of filled cells by 7: a 31-day month starting on Sunday (offset 6)
        // gives (31 + 6 + 6) / 7 = 6 rows, and a 28-day month starting on Monday gives 34 / 7 = 4
        // rows.
        val rows = (daysInMonth + startOffset + 6) / 7

        for (i in 0 until rows) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceAround, verticalAlignment = Alignment.Top) {
                for (j in 0 until 7) {
                    // i * 7 + j is the cell's index in the grid; indexes below startOffset are
                    // leading blanks, and cells after the last day are trailing blanks.
                    if (i * 7 + j >= startOffset && dayCounter <= daysInMonth) {
                        // The counter is copied into a val so the click lambda keeps this cell's
                        // day; capturing dayCounter itself would read its final value when the tap
                        // happens.
                        val currentDay = dayCounter
                        val isSelected = currentDay == selectedDay

                        // The 18 dp corner radius on a 36 dp box makes the cell a circle; only the
                        // selected day gets the primary background.
                        Box(
                            modifier = Modifier
                                .size(36.dp)
                                .clip(RoundedCornerShape(18.dp))
                                .background(if (isSelected) GarneraColors.primary else GarneraColors.background)
                                .clickable { onSelectDay(year, month, currentDay) },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = currentDay.toString(),
                                color = GarneraColors.textPrimary,
                                fontSize = 13.sp,
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                            )
                        }
                        // Advances only after a real day cell, so blanks never consume a day
                        // number.
                        dayCounter++
                    } else {
                        // Blank cells keep the 36 dp size so SpaceAround spaces every row the same
                        // way as a full row.
                        Box(modifier = Modifier.size(36.dp))
                    }
                }
            }
        }
    }
}

/*
 * Notes on BookingFlowScreen.kt
 * 1) CalendarGrid is the month picker. The caller gives the selected year, month and day, and
 *    the composable computes how many days the month has and which weekday the 1st falls on.
 * 2) For February the leap year rule is applied: divisible by 4 and not by 100 unless also by
 *    400.
 * 3) startOffset leaves empty boxes before the first day so the 1st lands under the right
 *    weekday column. The Lu/Ma/Me day header row uses GarneraColors.textSecondary.
 * 4) Each day is a 36 dp circle. Clicking calls onSelectDay with the full date, so the caller
 *    knows which year, month and day was chosen, not only the day number.
 * 5) The selected day is highlighted with the primary color, and an empty Box fills the blank
 *    cells so every row keeps the same 36 dp height and the grid stays aligned.
 */

// Recap step of the booking flow: shows the chosen service, host, date, time and price
// before the user confirms.
@Composable
private fun StepRecap(
    state: BookingFlowUiState,
    viewModel: BookingFlowViewModel,
    modifier: Modifier = Modifier,
) {
    // Without a selected service the recap draws nothing and returns early.
    val service = state.selectedService ?: return
    // Platform fee 5%
    val baseCents = service.price
    // The 5% fee is computed in Float and truncated toward zero by toInt, for example 2999 cents
    // gives 149.95 and becomes 149.
    val feeCents = (baseCents * 0.05f).toInt()
    // The total is the base plus the truncated fee, so 2999 cents yields 3148; the displayed lines
    // always add up to the total.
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
                // A missing host pseudo shows as a dash rather than an empty value.
                RecapRow(label = "Service", value = service.name)
                RecapRow(label = "Host", value = state.host?.pseudo ?: "-")
                // The date is shown day/month/year without zero padding, so day 5 of month 3 reads
                // 5/3/ followed by the year.
                RecapRow(
                    label = "Date",
                    value = "${state.selectedDay}/${state.selectedMonth}/${state.selectedYear}",
                )
                // Hour and minute are each padded to two digits, so 9 and 0 read 09h00.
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
                // All three amounts go through the same cents formatter, so they share one format.
                RecapRow(label = "Session", value = PriceFormatter.formatCents(baseCents))
                RecapRow(
                    label = "Frais plateforme (5%)",
                    value = PriceFormatter.formatCents(feeCents),
                    color = GarneraColors.textSecondary,
                )
                HorizontalDivider(color = GarneraColors.inputBorder)
                // The total row overrides the defaults with bold text, primary color and larger
                // sizes; the label keeps the muted color.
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
            // The icon has no content description because the text beside it carries the message.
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

        // The same two banners as the calendar step, so an error raised by book is visible here.
        state.validationError?.let { err ->
            GarneraErrorBanner(message = err)
        }

        state.error?.let { err ->
            GarneraErrorBanner(message = err)
        }

        // While isBooking is true the button is both disabled and shows loading, so repeated taps
        // cannot call book again until the state clears the flag.
        GarneraButton(
            text = "Confirmer la reservation",
            onClick = viewModel::book,
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.isBooking,
            isLoading = state.isBooking,
        )
    }
}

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
    // SpaceBetween pushes the label to the left edge and the value to the right edge of the
    // full-width row.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // Label color is always textSecondary; the color parameter only affects the value.
        Text(
            text = label,
            color = GarneraColors.textSecondary,
            fontSize = labelFontSize.sp,
        )
        // Font sizes are passed as plain Ints and converted to sp here.
        Text(
            text = value,
            color = color,
            fontSize = valueFontSize.sp,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
        )
    }
}

// This part of the file holds the success overlay: a full-size backdrop that
// fades in a success-colored check badge, scaled up after the first composition,
// and a second child that fades in alongside it.
@Composable
private fun SuccessOverlay(modifier: Modifier = Modifier) {
    // Plain remember, not saveable, so the state starts false each time the overlay enters
    // composition and the animation replays.
    var visible by remember { mutableStateOf(false) }
    // Flipping to true after the first frame is what starts both AnimatedVisibility enters and the
    // scale animation; starting at true would show the badge with no transition.
    LaunchedEffect(Unit) { visible = true }

    // Animates from 0.3 to 1 over 400 ms once visible turns true.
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
            // The badge fades in over 300 ms and scales in over 400 ms; the text below uses a
            // slower 500 ms fade, so it finishes last.
            AnimatedVisibility(
                visible = visible,
                enter = fadeIn(tween(300)) + scaleIn(tween(400)),
            ) {
                // graphicsLayer comes after clip and background, so the animated scale applies to
                // the icon inside, while scaleIn from AnimatedVisibility scales the whole circle.
                Box(
                    modifier = Modifier
                        .size(80.dp)
                        .clip(CircleShape)
                        .background(GarneraColors.success.copy(alpha = 0.15f))
                        .graphicsLayer(scaleX = scale, scaleY = scale),
                    contentAlignment = Alignment.Center,
                ) {
                    // The check is tinted with the full success color over the same color at 15%
                    // alpha behind it.
                    Icon(
                        imageVector = Icons.Filled.Check,
                        contentDescription = "Reservation confirmee",
                        modifier = Modifier.size(44.dp),
                        tint = GarneraColors.success,
                    )
                }
            }

            // The text and the badge share the same visible flag, so they start at the same moment
            // and differ only in duration.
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
