/*
 * Renders the form for tipping a booking and sends it through TipViewModel. State flows one way:
 * user actions call view-model methods, the view model publishes a new TipUiState, and the screen
 * recomposes from it. The effectiveAmountCents extension picks the amount from either a preset or
 * the custom field. One computed value of it drives both the total line and whether the send
 * button is enabled. When the state reports success, the screen shows a confirmation snackbar and
 * then leaves through the same onNavigateBack used by the back arrow.
 */
package app.garnera.ui.features.tip

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.garnera.ui.designsystem.GarneraButton
import app.garnera.ui.designsystem.GarneraCard
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.GarneraErrorBanner
import app.garnera.ui.designsystem.GarneraInput

/**
 * Amounts are in cents and are shown as amountCents / 100 with integer division, so each entry
 * must be a whole number of euros (for example 2000 shows as "20€"). Selection is decided by plain
 * equality with selectedPresetCents.
 */
private val PRESET_AMOUNTS_CENTS = listOf(500, 1000, 2000, 5000) // 5 / 10 / 20 / 50 €

// Preset amount if one is selected, otherwise the custom amount (whole euros) in cents when positive
val TipUiState.effectiveAmountCents: Int?
    get() = selectedPresetCents
        ?: customAmountInput.toIntOrNull()?.let { it * 100 }?.takeIf { it > 0 }

/**
 * bookingId is used only as the argument to viewModel.send. The default hiltViewModel() gives the
 * view model scoped to the current navigation entry.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TipScreen(
    bookingId: String,
    onNavigateBack: () -> Unit,
    viewModel: TipViewModel = hiltViewModel()
) {
    // Collection pauses while the lifecycle is below STARTED. Every field read further down comes
    // from this one snapshot, so a single recomposition sees consistent values.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // remember keeps one host across recompositions, so the LaunchedEffect and the SnackbarHost in
    // the Scaffold talk to the same instance.
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on success, so this runs only when the flag changes. showSnackbar suspends until the
    // snackbar is dismissed or times out, so onNavigateBack fires only after the confirmation has been
    // shown. If success turns false first, the coroutine is cancelled and onNavigateBack is skipped.
    LaunchedEffect(state.success) {
        if (state.success) {
            snackbarHostState.showSnackbar("Pourboire envoye")
            onNavigateBack()
        }
    }

    // The Scaffold's inner padding is applied first so content clears the top bar. The 16.dp
    // padding comes after verticalScroll, so it sits inside the scrolling area.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Decorative only, so a null contentDescription lets screen readers skip
                        // it; the title text carries the meaning.
                        Icon(
                            imageVector = Icons.Default.Favorite,
                            contentDescription = null,
                            tint = GarneraColors.primary,
                            modifier = Modifier.size(18.dp)
                        )
                        Spacer(Modifier.width(8.dp))
                        Text("Pourboire")
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        // The AutoMirrored icon flips in right-to-left layouts. Tapping it calls
                        // onNavigateBack directly, without waiting for any pending send.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Retour", tint = GarneraColors.textPrimary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = GarneraColors.background
                )
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = GarneraColors.background
    ) { padding ->
        Column(
            Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Explication
            GarneraCard(modifier = Modifier.fillMaxWidth()) {
                // Top alignment keeps the icon level with the first line of the wrapping
                // explanation text instead of centred on the whole block.
                Row(verticalAlignment = Alignment.Top) {
                    Icon(
                        Icons.Default.Info,
                        contentDescription = null,
                        tint = GarneraColors.primary,
                        modifier = Modifier.size(20.dp)
                    )
                    Spacer(Modifier.width(10.dp))
                    Text(
                        "Le pourboire va directement a l'etudiant pour le remercier de sa session. " +
                        "Il n'est pas inclus dans la commission de la plateforme.",
                        color = GarneraColors.textSecondary,
                        fontSize = 13.sp,
                        lineHeight = 18.sp
                    )
                }
            }

            // Montants predefinis
            Text("Montant", color = GarneraColors.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each of the four buttons gets weight(1f), so they share the row width equally
                // after the three 8.dp gaps.
                PRESET_AMOUNTS_CENTS.forEach { amountCents ->
                    val isSelected = state.selectedPresetCents == amountCents
                    // Only the button whose value equals selectedPresetCents is highlighted, with
                    // a tinted fill, primary content colour and primary border. A click passes
                    // that button's cent amount to selectPreset.
                    OutlinedButton(
                        onClick = { viewModel.selectPreset(amountCents) },
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.outlinedButtonColors(
                            containerColor = if (isSelected) GarneraColors.primary.copy(alpha = 0.15f) else GarneraColors.card,
                            contentColor = if (isSelected) GarneraColors.primary else GarneraColors.textPrimary
                        ),
                        border = androidx.compose.foundation.BorderStroke(
                            1.5.dp,
                            if (isSelected) GarneraColors.primary else GarneraColors.inputBorder
                        )
                    ) {
                        // The label uses integer division, so a preset must be a multiple of 100
                        // to display exactly.
                        Text(
                            "${amountCents / 100}\u20ac",
                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                            fontSize = 14.sp
                        )
                    }
                }
            }

            // Montant personnalisé
            GarneraInput(
                value = state.customAmountInput,
                onValueChange = viewModel::onCustomAmountChanged,
                label = "Autre montant (€)",
                placeholder = "ex : 15",
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )

            // Message optionnel
            Text("Message (optionnel)", color = GarneraColors.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            // The counter uses String.length, which counts UTF-16 code units, so a single emoji
            // may add 2. MAX_MESSAGE is read here only for display.
            GarneraInput(
                value = state.message,
                onValueChange = viewModel::onMessageChanged,
                label = "Message",
                placeholder = "Merci pour cette session...",
                supportingText = "${state.message.length} / $MAX_MESSAGE",
                singleLine = false,
                maxLines = 4
            )

            // Erreur
            state.error?.let { error ->
                GarneraErrorBanner(error, onDismiss = viewModel::dismissError)
            }

            // Montant effectif
            Spacer(Modifier.height(8.dp))
            // Computed once and reused for the total and the button state, so they always agree.
            // With no preset selected, a custom "15" gives 1500 and shows "Total : 15 €". A custom
            // "0", "" or "15.5" gives null, because toIntOrNull rejects decimals and zero is
            // filtered out; the total is then hidden and the button disabled.
            val effectiveCents = state.effectiveAmountCents
            // The button is also disabled while isLoading is true, so a second send cannot start
            // while one is still in progress.
            if (effectiveCents != null) {
                // Shown only when an amount is valid. Integer division prints whole euros, which
                // matches how the amount was built from presets or whole-euro input.
                Text(
                    "Total : ${effectiveCents / 100} \u20ac",
                    color = GarneraColors.textPrimary,
                    fontWeight = FontWeight.Bold,
                    fontSize = 18.sp
                )
            }

            // CTA
            GarneraButton(
                text = "Envoyer le pourboire",
                onClick = { viewModel.send(bookingId) },
                modifier = Modifier.fillMaxWidth(),
                enabled = effectiveCents != null && !state.isLoading,
                isLoading = state.isLoading
            )
        }
    }
}
