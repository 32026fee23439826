/*
 * Renders one agent step as a flat, bordered card inside a lazy list. The instance holds the whole
 * step list, and each call with a list scope and an index draws the entry at that index. A failed
 * step (ok false) gets a crimson border and a crimson header. The header pairs the step number and
 * tool name with an optional throughput figure, and clipped argument and response previews sit
 * below it.
 */
package com.selritor.pocket.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.selritor.pocket.agent.AgentStepEntry
import com.selritor.pocket.ui.theme.AllurePalette

import java.util.Locale

internal class AgentStepItemContent(
    private val items: List<AgentStepEntry>,
) {
    /**
     * The scope argument is not used here; the card gets its width from fillMaxWidth instead.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // items[index] throws when the index is outside the list, so the list's reported item
        // count must equal items.size.
        val entry = items[index]
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, if (entry.ok) AllurePalette.Rule else AllurePalette.Crimson, RoundedCornerShape(0.dp))
                .background(AllurePalette.SmokedPlum, RoundedCornerShape(0.dp))
                .padding(14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // Locale.ROOT keeps the uppercased tool name the same on every device locale. For
                // example, step 3 with tool "search" reads "STEP 3 · SEARCH".
                Text(
                    text = "STEP ${entry.stepIndex} · ${entry.toolName.uppercase(Locale.ROOT)}",
                    color = if (entry.ok) AllurePalette.Champagne else AllurePalette.Crimson,
                    style = MaterialTheme.typography.labelMedium,
                )
                // A null or non-positive throughput shows nothing, and SpaceBetween then leaves
                // the header alone on the left.
                entry.tokensPerSec?.let { tokensPerSec ->
                    if (tokensPerSec > 0.0) {
                        Text(
                            text = String.format(Locale.US, "%.1f tok/s", tokensPerSec),
                            color = AllurePalette.AshSilver,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            // Both previews stop at three lines with an ellipsis, so long tool payloads cannot
            // stretch the card.
            Text(
                text = entry.argumentsPreview,
                color = AllurePalette.Porcelain,
                style = MaterialTheme.typography.labelSmall,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = entry.responsePreview,
                color = AllurePalette.AshSilver,
                style = MaterialTheme.typography.labelSmall,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
