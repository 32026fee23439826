/*
 * Renders a chat screen with three parts: a header showing the active model title and a clear
 * action, the message transcript or an empty-state panel, and an input bar whose single button
 * either sends or stops. Everything except the draft text and scroll position comes from
 * PocketUiState, and every user action goes back out through the callbacks, so the caller owns the
 * conversation. Each message is drawn by AllureMessageRow, which keeps its own collapsed or
 * expanded state for the reasoning trace. An effect keyed on message count and last-message length
 * keeps the transcript scrolled to the bottom as replies stream in.
 */
package com.selritor.pocket.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selritor.pocket.R
import com.selritor.pocket.model.ChatMessage
import com.selritor.pocket.model.ChatRole
import com.selritor.pocket.ui.theme.AllureFonts
import com.selritor.pocket.ui.theme.AllurePalette
import java.util.Locale

@Composable
fun ChatScreen(
    state: PocketUiState,
    onSend: (String) -> Unit,
    onStop: () -> Unit,
    onClear: () -> Unit,
    onGoModels: () -> Unit,
    onGoAgent: () -> Unit,
    onQuickLoadFirstInstalled: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The draft lives only in this composition and is not part of PocketUiState; it is cleared
    // here on send, not by the caller.
    var input by remember { mutableStateOf("") }
    val listState = rememberLazyListState()

    // Keep the newest message in view while it grows
    LaunchedEffect(state.messages.size, state.messages.lastOrNull()?.content?.length) {
        // The guard is needed because lastIndex is -1 on an empty list. Only the non-empty
        // branch's LazyColumn uses listState, so the first message's arrival changes the size key
        // and scrolls the freshly attached list.
        if (state.messages.isNotEmpty()) {
            listState.scrollToItem(state.messages.lastIndex)
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(AllurePalette.Obsidian)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // weight(1f) gives the title all the width the CLEAR label does not need, so a long
            // model name is cut with an ellipsis instead of pushing CLEAR off screen.
            Text(
                text = state.activeModel?.displayName ?: "NO MODEL LOADED",
                modifier = Modifier.weight(1f),
                color = if (state.activeModel != null) AllurePalette.Champagne else AllurePalette.Crimson,
                style = MaterialTheme.typography.labelMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // CLEAR is hidden when there is nothing to clear. While a reply is generating it stays
            // visible but ignores taps, so the transcript cannot be wiped mid-stream.
            if (state.messages.isNotEmpty()) {
                Text(
                    text = "CLEAR",
                    modifier = Modifier
                        .clickable(enabled = !state.isGenerating, onClick = onClear)
                        .padding(start = 12.dp, top = 4.dp, bottom = 4.dp),
                    color = AllurePalette.AshSilver,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }

        HorizontalDivider(thickness = 1.dp, color = AllurePalette.Rule)

        // The empty state uses its own LazyColumn without listState or keys, so the header and
        // input bar stay in place in both branches and only the middle area switches.
        if (state.messages.isEmpty()) {
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 18.dp)
            ) {
                item {
                    ChatEmptyContent(
                        state = state,
                        onQuickLoadFirstInstalled = onQuickLoadFirstInstalled,
                        onGoModels = onGoModels,
                        onGoAgent = onGoAgent
                    )
                }
            }
        } else {
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                state = listState,
                contentPadding = PaddingValues(horizontal = 18.dp, vertical = 14.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Keying rows by message id keeps each row's remembered expanded flag with its
                // message when the list changes. Ids must be unique, because Compose rejects
                // duplicate keys in a lazy list.
                items(state.messages, key = { it.id }) { message ->
                    AllureMessageRow(message)
                }
            }
        }

        HorizontalDivider(thickness = 1.dp, color = AllurePalette.Crimson)
        // Bottom alignment keeps the button level with the last line as the text field grows
        // taller.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(AllurePalette.SmokedPlum)
                .padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.Start
        ) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .border(1.dp, AllurePalette.Rule, RoundedCornerShape(2.dp))
                    .background(AllurePalette.Obsidian, RoundedCornerShape(2.dp))
                    .padding(horizontal = 14.dp, vertical = 11.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Box stacks its children, so this hint is drawn under the text field and stands
                // in as a placeholder only while the draft is empty.
                if (input.isEmpty()) {
                    Text(
                        text = if (state.activeModel != null) "Ask Lemnisc anything offline..." else "Load a model in Models or type first...",
                        color = AllurePalette.AshSilver,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                // The field grows up to five lines and then scrolls inside itself instead of
                // growing further.
                BasicTextField(
                    value = input,
                    onValueChange = { input = it },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = MaterialTheme.typography.bodyMedium.copy(color = AllurePalette.Porcelain),
                    maxLines = 5,
                    cursorBrush = SolidColor(AllurePalette.Crimson)
                )
            }
            Spacer(Modifier.width(10.dp))
            // While generating, a tap always calls onStop and leaves the draft untouched.
            // Otherwise an empty or whitespace-only draft such as "   " does nothing.
            Button(
                onClick = {
                    if (state.isGenerating) {
                        onStop()
                    } else if (input.isNotBlank()) {
                        // The text is copied before the state is reset so that onSend gets the
                        // draft as typed, untrimmed, while the field is already empty.
                        val text = input
                        input = ""
                        onSend(text)
                    }
                },
                shape = RoundedCornerShape(2.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (state.isGenerating) AllurePalette.Wine else AllurePalette.Crimson,
                    contentColor = AllurePalette.OnCrimson
                ),
                contentPadding = PaddingValues(horizontal = 18.dp, vertical = 13.dp)
            ) {
                Text(
                    text = if (state.isGenerating) "STOP" else "SEND",
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }
}

/**
 * The empty transcript: hero art, a short heading, a button that loads the first installed model
 * (the caller goes to MODELS when none is installed) and buttons to the models and agent tabs.
 */
@Composable
private fun ChatEmptyContent(
    state: PocketUiState,
    onQuickLoadFirstInstalled: () -> Unit,
    onGoModels: () -> Unit,
    onGoAgent: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Image(
            painter = painterResource(R.drawable.hero_allure),
            contentDescription = "Lemnisc hero artwork",
            modifier = Modifier
                .fillMaxWidth()
                .height(175.dp)
                .clip(RoundedCornerShape(0.dp))
                .border(1.dp, AllurePalette.RuleStrong, RoundedCornerShape(0.dp)),
            contentScale = ContentScale.Crop,
        )
        Spacer(Modifier.height(12.dp))
        Text("01 / OFFLINE CHAT", color = AllurePalette.Champagne, style = MaterialTheme.typography.labelMedium)
        Spacer(Modifier.height(4.dp))
        Text("Private answers,", color = AllurePalette.Porcelain, style = MaterialTheme.typography.headlineSmall)
        Text(
            "on device.",
            color = AllurePalette.RoseGlow,
            style = MaterialTheme.typography.headlineSmall.copy(fontStyle = FontStyle.Italic),
        )
        Spacer(Modifier.height(16.dp))
        Button(
            onClick = onQuickLoadFirstInstalled,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(2.dp),
            colors = ButtonDefaults.buttonColors(containerColor = AllurePalette.Crimson, contentColor = AllurePalette.OnCrimson),
        ) {
            Text(
                text = state.installedModels.firstOrNull()?.let { "LOAD ${it.filename}" } ?: "NO MODEL INSTALLED",
                style = MaterialTheme.typography.labelMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            OutlinedButton(
                onClick = onGoModels,
                shape = RoundedCornerShape(2.dp),
                border = BorderStroke(1.dp, AllurePalette.Rule),
                content = ComposableSingletonsChatScreen.openModelsLabel,
            )
            OutlinedButton(
                onClick = onGoAgent,
                shape = RoundedCornerShape(2.dp),
                border = BorderStroke(1.dp, AllurePalette.Rule),
                content = ComposableSingletonsChatScreen.openAgentStudioLabel,
            )
        }
    }
}

@Composable
private fun AllureMessageRow(message: ChatMessage) {
    // Every row starts collapsed. Keying remember on the id resets the flag if a different message
    // is shown in this slot.
    var expanded by remember(message.id) { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = if (message.role == ChatRole.USER) "YOU" else "LEMNISC",
            color = if (message.role == ChatRole.USER) AllurePalette.Champagne else AllurePalette.Crimson,
            style = MaterialTheme.typography.labelMedium
        )
        Spacer(Modifier.height(5.dp))
        // The toggle appears only when the message has reasoning text, so rows without a thought
        // show just the label and content.
        if (message.thought.isNotEmpty()) {
            Text(
                text = if (expanded) "HIDE REASONING TRACE [-]" else "SHOW REASONING TRACE [+]",
                modifier = Modifier
                    .clickable { expanded = !expanded }
                    .padding(bottom = 6.dp),
                color = AllurePalette.AshSilver,
                style = MaterialTheme.typography.labelSmall
            )
            if (expanded) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp)
                        .border(1.dp, AllurePalette.Rule, RoundedCornerShape(2.dp))
                        .background(AllurePalette.SmokedPlum, RoundedCornerShape(2.dp))
                        .padding(12.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = message.thought,
                        color = AllurePalette.AshSilver,
                        fontFamily = AllureFonts.JetBrainsMono,
                        fontSize = 12.sp,
                        lineHeight = 18.sp
                    )
                }
            }
        }
        // A streaming message whose content is still empty shows "..." as an in-progress marker
        // until the first text arrives.
        Text(
            text = if (message.content.isEmpty() && message.streaming) "..." else message.content,
            color = AllurePalette.Porcelain,
            fontWeight = if (message.role == ChatRole.USER) FontWeight.SemiBold else FontWeight.Normal,
            style = MaterialTheme.typography.bodyMedium
        )
        // A null rate counts as 0.0, so the rate line appears only for a positive measured value.
        // For example, 12.345 is formatted as "12.3 tok/s"; Locale.US keeps the decimal point
        // regardless of the device locale.
        if ((message.tokensPerSec ?: 0.0) > 0.0) {
            Spacer(Modifier.height(4.dp))
            Text(
                text = String.format(Locale.US, "%.1f tok/s", message.tokensPerSec),
                color = AllurePalette.AshSilver,
                style = MaterialTheme.typography.labelSmall
            )
        }
        // The spacer and divider close every row, so rows are separated by a rule plus the list's
        // 16.dp spacing.
        Spacer(Modifier.height(12.dp))
        HorizontalDivider(thickness = 1.dp, color = AllurePalette.Rule)
    }
}
