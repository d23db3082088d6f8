package app.garnera.ui.features.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.garnera.ui.designsystem.GarneraAvatar
import app.garnera.ui.designsystem.GarneraCard
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.GarneraEmptyState
import app.garnera.ui.designsystem.SkeletonList

@Composable
fun MessagesScreen(
    onOpenChat: (String) -> Unit,
    viewModel: MessagesViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    LaunchedEffect(Unit) { viewModel.load() }
    // Each conversation is shown under the handle of its first participant other than me.
    val rows = state.conversations.map { c ->
        val otherId = c.participantIds.firstOrNull { it != state.currentUserId && it.isNotBlank() }
        c to (state.counterpartyHandles[otherId] ?: "@interlocuteur")
    }.filter { (_, handle) -> state.query.isBlank() || handle.contains(state.query.trim().removePrefix("@"), ignoreCase = true) }

    Column(
        modifier = Modifier.fillMaxSize().background(GarneraColors.background).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text("Messages", color = GarneraColors.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        OutlinedTextField(
            value = state.query,
            onValueChange = viewModel::setQuery,
            placeholder = { Text("Rechercher un pseudo") },
            leadingIcon = { Icon(imageVector = Icons.Default.Search, contentDescription = null) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = GarneraColors.borderFocus,
                unfocusedBorderColor = GarneraColors.inputBorder,
                focusedContainerColor = GarneraColors.inputBg,
                unfocusedContainerColor = GarneraColors.inputBg,
            ),
        )
        if (state.isLoading && state.conversations.isEmpty()) {
            SkeletonList(count = 4)
        } else if (rows.isEmpty()) {
            GarneraEmptyState(title = "Aucune conversation", subtitle = "Contacte un host depuis son profil.")
        } else {
            LazyColumn(contentPadding = PaddingValues(vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                items(rows, key = { it.first.id }) { (conv, handle) ->
                    GarneraCard(modifier = Modifier.fillMaxWidth(), onClick = { onOpenChat(conv.id) }) {
                        Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            GarneraAvatar(pseudo = handle.removePrefix("@"), size = 44.dp)
                            Column(modifier = Modifier.weight(1f)) {
                                Text(handle, color = GarneraColors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                                conv.lastMessage?.let {
                                    Text(it, color = GarneraColors.textSecondary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
