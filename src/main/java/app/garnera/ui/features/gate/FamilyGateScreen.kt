package app.garnera.ui.features.gate

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.garnera.ui.designsystem.GarneraButton
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.GarneraInput

/** First gate: the family (alpha) code. [onValid] runs once the view model accepts the code. */
@Composable
fun FamilyGateScreen(
    onValid: () -> Unit,
    viewModel: FamilyGateViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    LaunchedEffect(state.validated) {
        if (state.validated) onValid()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(GarneraColors.background)
            .systemBarsPadding()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Garnera", color = GarneraColors.textPrimary, fontSize = 32.sp, fontWeight = FontWeight.Bold)
        Text(
            "Acces sur invitation. Entre le code famille que ton contact t'a donne.",
            color = GarneraColors.textSecondary,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
        )
        GarneraInput(
            value = state.code,
            onValueChange = viewModel::onCodeChange,
            label = "Code famille",
            error = state.error,
        )
        GarneraButton(
            text = "Valider",
            onClick = viewModel::validate,
            modifier = Modifier.fillMaxWidth(),
            enabled = state.code.isNotBlank(),
        )
    }
}
