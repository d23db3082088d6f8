/*
 * Shows a list of services with swipe-to-delete and a bottom sheet for adding one, all driven by
 * the view model's uiState. The screen asks the view model to load on entry, then shows one of
 * four bodies: a skeleton, an error banner, an empty state or the list. The add sheet's fields are
 * bound to draft values held in uiState and changed only through the view model's setters. Whether
 * the sheet is open is local to the composable. Deletions go back to the view model by service id
 * from each card's swipe callback.
 */
package app.garnera.ui.features.services

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.garnera.shared.models.Service
import app.garnera.ui.designsystem.GarneraButton
import app.garnera.ui.designsystem.GarneraCard
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.GarneraEmptyState
import app.garnera.ui.designsystem.GarneraErrorBanner
import app.garnera.ui.designsystem.GarneraInput
import app.garnera.ui.designsystem.SkeletonList

/**
 * The default viewModel comes from Hilt, scoped to the current navigation destination, so it
 * survives recomposition. onBack is used only by the top bar arrow.
 */
@Composable
fun GestionPrestationsScreen(
    onBack: () -> Unit,
    viewModel: GestionPrestationsViewModel = hiltViewModel()
) {
    // State is collected only while the lifecycle is at least STARTED, and each new value
    // recomposes the screen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // With a Unit key, the effect runs once each time the screen enters composition, not on every
    // recomposition. The retry button calls the same load.
    LaunchedEffect(Unit) { viewModel.load() }

    // Held with remember rather than in the view model, so the sheet's open flag is reset whenever
    // this composable leaves composition.
    var showAddSheet by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Mes prestations") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Retour")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = GarneraColors.background)
            )
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = { showAddSheet = true },
                containerColor = GarneraColors.primary
            ) {
                Icon(Icons.Default.Add, contentDescription = "Ajouter une prestation")
            }
        },
        containerColor = GarneraColors.background
    ) { padding ->
        when {
            // Branch order decides what wins: loading hides any error or old list, and an error is
            // checked before emptiness, so a failed load shows the banner, not the empty state.
            uiState.isLoading -> SkeletonList(count = 3, modifier = Modifier.padding(padding).padding(16.dp))
            uiState.error != null -> GarneraErrorBanner(
                message = uiState.error!!,
                onRetry = viewModel::load,
                modifier = Modifier.padding(padding).padding(16.dp)
            )
            uiState.services.isEmpty() -> GarneraEmptyState(
                title = "Aucune prestation",
                subtitle = "Ajoute ta premiere prestation avec le bouton +.",
                modifier = Modifier.padding(padding)
            )
            else -> LazyColumn(
                modifier = Modifier.padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Keying rows by id keeps each row's swipe state attached to its own service when
                // another row is removed. LazyColumn requires these keys to be unique.
                items(uiState.services, key = { it.id }) { service ->
                    SwipeToDismissServiceCard(service = service, onDelete = { viewModel.deleteService(service.id) })
                }
            }
        }
    }

    // The sheet is drawn outside the Scaffold, so it can open over any of the four bodies,
    // including loading and error.
    if (showAddSheet) {
        ModalBottomSheet(
            onDismissRequest = { showAddSheet = false },
            containerColor = GarneraColors.surface
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)
                    .padding(bottom = 48.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text("Ajouter une prestation", color = GarneraColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // Each field shows the value from uiState and sends every change to the view
                // model. The draft lives in view model state, not in the sheet.
                GarneraInput(value = uiState.newName, onValueChange = viewModel::setNewName, label = "Nom")
                GarneraInput(value = uiState.newDescription, onValueChange = viewModel::setNewDescription, label = "Description", modifier = Modifier.height(80.dp), singleLine = false, maxLines = 3)
                // Duree
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text("Duree :", color = GarneraColors.textSecondary)
                    IconButton(onClick = viewModel::decrementDuration) { Icon(Icons.Default.Remove, "Reduire") }
                    // Shown as raw minutes. Any limits on the value are applied by the view
                    // model's increment and decrement, not here.
                    Text("${uiState.newDuration} min", color = GarneraColors.textPrimary, fontWeight = FontWeight.SemiBold)
                    IconButton(onClick = viewModel::incrementDuration) { Icon(Icons.Default.Add, "Augmenter") }
                }
                // The price is typed as euro text. The number keyboard only changes the keyboard
                // shown and does not filter what reaches setNewPriceEur.
                GarneraInput(value = uiState.newPriceEur, onValueChange = viewModel::setNewPriceEur, label = "Prix (EUR)", keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                GarneraInput(value = uiState.newCategory, onValueChange = viewModel::setNewCategory, label = "Categorie")
                // addService is called and the sheet is hidden in the same click. Nothing here
                // waits for the result or reads a failure.
                GarneraButton(
                    text = "Ajouter",
                    onClick = {
                        viewModel.addService()
                        showAddSheet = false
                    },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

/**
 * Wraps one service card so that a right-to-left swipe asks the caller to delete it.
 */
@Composable
private fun SwipeToDismissServiceCard(service: Service, onDelete: () -> Unit) {
    // Only an EndToStart target is approved, and onDelete runs before the approval is returned.
    // Any other target returns false, so the dismiss is refused.
    val dismissState = androidx.compose.material3.rememberSwipeToDismissBoxState(
        confirmValueChange = { value ->
            if (value == androidx.compose.material3.SwipeToDismissBoxValue.EndToStart) {
                onDelete()
                true
            } else false
        }
    )

    // With start-to-end dismissal disabled, the red background is aligned to the end, the side the
    // swipe uncovers.
    androidx.compose.material3.SwipeToDismissBox(
        state = dismissState,
        backgroundContent = {
            Box(Modifier.fillMaxSize().background(GarneraColors.error).padding(end = 20.dp), contentAlignment = Alignment.CenterEnd) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Icon(Icons.Default.Delete, contentDescription = "Supprimer", tint = androidx.compose.ui.graphics.Color.White)
                    Text("Supprimer", color = androidx.compose.ui.graphics.Color.White, fontSize = 13.sp)
                }
            }
        },
        enableDismissFromStartToEnd = false
    ) {
        GarneraCard(
            modifier = Modifier.fillMaxWidth()
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(service.name, color = GarneraColors.textPrimary, fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
                    Text("${service.duration} min", color = GarneraColors.textSecondary, fontSize = 13.sp)
                }
                // The price is divided by 100 before display. With an integer price, the remainder
                // is dropped, so 1299 shows as 12 EUR.
                Text("${service.price / 100} EUR", color = GarneraColors.primaryLight, fontWeight = FontWeight.Bold, fontSize = 16.sp)
            }
        }
    }
}
