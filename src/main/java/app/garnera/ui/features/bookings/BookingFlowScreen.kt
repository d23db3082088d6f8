package app.garnera.ui.features.bookings

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.GarneraErrorBanner
import app.garnera.ui.designsystem.GarneraIcons
import app.garnera.ui.designsystem.GarneraType
import app.garnera.ui.designsystem.SkeletonList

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
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Reloads only when hostId changes, not on recomposition.
    LaunchedEffect(hostId) { viewModel.load(hostId) }
    // Keyed on the booking id, so onBooked runs once per new id rather than on every
    // recomposition. While the id is null the effect does nothing.
    LaunchedEffect(state.createdBookingId) {
        state.createdBookingId?.let(onBooked)
    }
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
                    IconButton(onClick = { if (state.step == 0) onBack() else viewModel.backToDate() }) {
                        Icon(GarneraIcons.ChevronLeft, contentDescription = "Retour")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = GarneraColors.background),
            )
        },
        containerColor = GarneraColors.background,
    ) { padding ->
        if (state.isLoading) {
            SkeletonList(rows = 4, modifier = Modifier.padding(padding).padding(16.dp))
        } else if (state.host == null) {
            // Reached once loading ends with no host. Falls back to a fixed message when no error
            // text is set.
            GarneraErrorBanner(
                message = state.error ?: "Host introuvable",
                onRetry = remember(viewModel, hostId) { { viewModel.load(hostId) } },
                modifier = Modifier.padding(padding).padding(16.dp),
            )
        } else if (state.showSuccessAnimation) {
            SuccessOverlay(modifier = Modifier.padding(padding))
        } else {
            // Step 0 shows the calendar. Any other step value shows the recap, matching the
            // top-bar title and back behaviour.
            if (state.step == 0) StepCalendar(state, viewModel, Modifier.padding(padding))
            else StepRecap(state, viewModel, Modifier.padding(padding))
        }
    }
}
