/*
 * Builds the profile editing screen on top of EditProfileViewModel: it collects uiState, starts
 * one load, and passes every field edit, gender or practice style choice, avatar pick and save tap
 * to the view model. Rendering is driven entirely by that state, so a loading flag hides the form
 * and a saving flag disables the save button. Avatar picking tries the system photo picker first,
 * then a GetContent launcher, and asks for READ_EXTERNAL_STORAGE only when needed. When
 * state.saved turns true the screen waits briefly and then calls onBack.
 */
package app.garnera.ui.features.profile

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Map
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.garnera.shared.models.Gender
import app.garnera.shared.models.KinkRole
import app.garnera.ui.common.LoadingState
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.GarneraTag
import app.garnera.ui.features.explore.kinkRoleLabel
import app.garnera.ui.util.SecureScreen
import app.garnera.util.isPermissionGranted
import app.garnera.util.rememberPermissionRequester
import coil3.compose.AsyncImage
import kotlinx.coroutines.delay

/**
 * The view model defaults to hiltViewModel(), scoped to the nearest ViewModelStoreOwner, so its
 * state outlives recompositions and configuration changes while this composable only reads it and
 * forwards events.
 */
@Composable
fun EditProfileScreen(
    onBack: () -> Unit,
    viewModel: EditProfileViewModel = hiltViewModel()
) {
    SecureScreen()
    // Collection runs only while the lifecycle is at least STARTED, and each new state value
    // recomposes the whole screen.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Keyed on Unit, so load runs once per entry into composition, and again if the screen leaves
    // and re-enters composition.
    LaunchedEffect(Unit) { viewModel.load() }

    // Keyed on state.saved: if saved flips back to false during the delay, the coroutine is
    // cancelled and onBack is not called.
    LaunchedEffect(state.saved) {
        if (state.saved) {
            // With saved true at time 0, onBack fires at 1400 ms, leaving the screen visible that
            // long.
            delay(1400)
            onBack()
        }
    }

    // Photo picker moderne — pas de permission storage nécessaire
    val pickMedia = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) viewModel.uploadAvatar(uri, context.contentResolver)
    }

    // Fallback legacy quand le photo picker système n'est pas disponible
    val legacyPickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) viewModel.uploadAvatar(uri, context.contentResolver)
    }

    // Evaluated once per context and not refreshed after a grant; the requester callback below
    // opens the picker itself when the grant arrives.
    val hasStoryPermission = remember(context) {
        isPermissionGranted(context, android.Manifest.permission.READ_EXTERNAL_STORAGE)
    }
    // Only reached when the photo picker is unavailable and the permission was not held at first
    // composition; a grant opens the legacy picker, a refusal reports an error through the view
    // model.
    val requestStoragePermission = rememberPermissionRequester(
        android.Manifest.permission.READ_EXTERNAL_STORAGE
    ) { granted ->
        if (granted) {
            legacyPickImage.launch("image/*")
        } else {
            viewModel.setError("Autorisation refusee — active l'acces aux medias dans les parametres Android")
        }
    }

    Scaffold(
        containerColor = GarneraColors.background,
        topBar = {
            TopAppBar(
                title = {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Box(
                            modifier = Modifier
                                .size(34.dp)
                                .background(GarneraColors.card, CircleShape)
                                .border(1.dp, GarneraColors.inputBorder, CircleShape),
                            contentAlignment = Alignment.Center
                        ) {
                            // Decorative icon, so it has no content description.
                            Icon(Icons.Filled.Map, contentDescription = null, tint = GarneraColors.primary, modifier = Modifier.size(20.dp))
                        }
                        Text("Profil", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
                    }
                },
                navigationIcon = { TopBarNavigation(onBack) },
                actions = { TopBarActions(viewModel, state) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = GarneraColors.background)
            )
        }
    ) { padding ->
        if (state.isLoading) {
            // While loading, only the loading indicator is composed, and returning from the
            // Scaffold lambda skips the banner and the form.
            LoadingState(Modifier.padding(padding))
            return@Scaffold
        }

        // The banner is a sibling of the form Column below and uses the same Scaffold padding.
        if (state.showSavedBanner) {
            Box(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxWidth()
                    .background(GarneraColors.success)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text("Profil enregistre", color = Color.White, style = MaterialTheme.typography.bodyMedium)
            }
        }

        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Avatar
            Box(
                modifier = Modifier.align(Alignment.CenterHorizontally),
                contentAlignment = Alignment.Center
            ) {
                Box(
                    modifier = Modifier
                        .size(88.dp)
                        .clip(CircleShape)
                        .background(GarneraColors.card)
                        .border(2.dp, GarneraColors.inputBorder, CircleShape)
                        .clickable {
                            // Choice order: system photo picker when available, otherwise the
                            // GetContent launcher if storage access was already granted, otherwise
                            // a permission request that opens it after a grant.
                            if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(context)) {
                                // ImageOnly restricts the picker to images, and the result
                                // callback ignores a null uri, which means the user cancelled.
                                pickMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                            } else if (hasStoryPermission) {
                                legacyPickImage.launch("image/*")
                            } else {
                                requestStoragePermission()
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // With no avatar URL, the add-photo icon stands in, and the same circle stays
                    // the tap target.
                    if (state.avatarUrl != null) {
                        AsyncImage(
                            model = state.avatarUrl,
                            contentDescription = "Photo de profil",
                            modifier = Modifier.fillMaxSize().clip(CircleShape)
                        )
                    } else {
                        Icon(Icons.Filled.AddAPhoto, contentDescription = "Ajouter une photo", modifier = Modifier.size(28.dp), tint = GarneraColors.textSecondary)
                    }
                }
                // The ring is drawn after the avatar inside the outer Box, so it sits on top of it
                // at the same 88 dp size while an upload runs.
                if (state.isUploadingAvatar) {
                    CircularProgressIndicator(modifier = Modifier.size(88.dp), color = GarneraColors.primary, strokeWidth = 3.dp)
                }
            }

            // The field shows state.pseudo, so each keystroke appears only once the view model
            // reflects it back into uiState.
            OutlinedTextField(
                value = state.pseudo,
                onValueChange = viewModel::setPseudo,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Pseudo") },
                singleLine = true
            )
            // Not single-line, so the bio wraps and scrolls inside a fixed 160 dp height.
            OutlinedTextField(
                value = state.bio,
                onValueChange = viewModel::setBio,
                modifier = Modifier.fillMaxWidth().height(160.dp),
                label = { Text("Bio") }
            )
            OutlinedTextField(
                value = state.city,
                onValueChange = viewModel::setCity,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Ville") },
                singleLine = true
            )

            Text("Style de pratiques", style = MaterialTheme.typography.titleSmall)
            // FlowRow wraps the chips onto new lines when they overflow the width.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                PracticeStyleChips(viewModel, state)
            }

            Text("Comment tu te definis ?", style = MaterialTheme.typography.titleSmall)
            // This list sets the display order of the four radio rows; NON_PRECISE is left out and
            // offered as the text link below.
            val genderOptions = listOf(
                Gender.FEMME to "Femme",
                Gender.HOMME to "Homme",
                Gender.NON_BINAIRE to "Non-binaire",
                Gender.AUTRE to "Autre"
            )
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Both the row click and the RadioButton call setGender, so tapping anywhere on
                // the row selects that gender.
                genderOptions.forEach { (gender, label) ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .background(
                                if (state.gender == gender) GarneraColors.primary.copy(alpha = 0.15f)
                                else GarneraColors.card
                            )
                            .clickable { viewModel.setGender(gender) }
                            .padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        RadioButton(
                            selected = state.gender == gender,
                            onClick = { viewModel.setGender(gender) },
                            colors = RadioButtonDefaults.colors(
                                selectedColor = GarneraColors.primary,
                                unselectedColor = GarneraColors.textSecondary
                            )
                        )
                        Spacer(Modifier.width(8.dp))
                        Text(label, color = GarneraColors.textPrimary)
                    }
                }

                // Choosing NON_PRECISE leaves all four radio buttons unselected and colours this
                // text with the primary colour instead.
                Text(
                    "Je prefere ne pas preciser",
                    color = if (state.gender == Gender.NON_PRECISE) GarneraColors.primary else GarneraColors.textSecondary,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier
                        .clickable { viewModel.setGender(Gender.NON_PRECISE) }
                        .padding(vertical = 4.dp)
                )
            }

            // Any error, including the permission refusal message set above, shows at the bottom
            // of the form and stays until state.error becomes null.
            state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}

/** Une puce par style de pratique ; la puce choisie est celle de state.kinkRole. */
@Composable
private fun PracticeStyleChips(viewModel: EditProfileViewModel, state: EditProfileUiState) {
    // Chips follow KinkRole declaration order, and each label depends on state.gender, so changing
    // gender relabels the chips without changing the selection.
    KinkRole.entries.forEach { role ->
        GarneraTag(
            text = kinkRoleLabel(role, state.gender),
            selected = state.kinkRole == role,
            onClick = { viewModel.setKinkRole(role) },
        )
    }
}

/**
 * Back arrow that calls onBack directly, without saving or asking for confirmation.
 */
@Composable
private fun TopBarNavigation(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Retour",
            tint = GarneraColors.textPrimary
        )
    }
}

/**
 * Save action: tapping calls save on the view model, and while state.isSaving is true the button
 * is disabled and shows a small spinner instead of the check icon, so this button cannot start a
 * second save until the first ends.
 */
@Composable
private fun TopBarActions(
    viewModel: EditProfileViewModel,
    state: EditProfileUiState
) {
    IconButton(onClick = { viewModel.save() }, enabled = !state.isSaving) {
        if (state.isSaving) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp, color = GarneraColors.primary)
        } else {
            Icon(
                imageVector = Icons.Default.Done,
                contentDescription = "Enregistrer",
                tint = GarneraColors.primary
            )
        }
    }
}
