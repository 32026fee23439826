/*
 * Renders one entry of a lazy list of local model files as a bordered card with the file name, its
 * formatted size, and two buttons. The card compares the file's path with the active model's path
 * to pick the border colour, the primary button's label and colours, and whether that button loads
 * or unloads. Every action goes back to the caller through the constructor callbacks; the card
 * keeps no state of its own.
 */
package com.selritor.pocket.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selritor.pocket.data.LocalModelFile
import com.selritor.pocket.model.LemniscCatalog
import com.selritor.pocket.ui.theme.AllurePalette

/**
 * Bundles the list, a UI state snapshot and the callbacks so any entry can be drawn by index.
 * onLoad and onDelete receive the entry, but onUnload takes no file because it is only wired to
 * the active model's card.
 */
private class ModelsScreenItemContent(
    private val items: List<LocalModelFile>,
    private val state: PocketUiState,
    private val onUnload: () -> Unit,
    private val onLoad: (LocalModelFile) -> Unit,
    private val onDelete: (LocalModelFile) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or the list lookup throws IndexOutOfBoundsException.
        val file = items[index]
        // Matching is by path, so two entries with the same path would both show as active. With
        // no active model, the safe call yields null and no card is active.
        val active = state.activeModel?.path == file.path
        Column(
            Modifier
                .fillMaxWidth()
                .border(1.dp, if (active) AllurePalette.crimson else AllurePalette.rule, RoundedCornerShape(0.dp))
                .background(AllurePalette.smokedPlum, RoundedCornerShape(0.dp))
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(file.filename, color = AllurePalette.porcelain, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(4.dp))
            Text(LemniscCatalog.formatBytes(file.sizeBytes), color = AllurePalette.ashSilver, style = MaterialTheme.typography.labelSmall)
            Spacer(Modifier.height(10.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Load and unload are both blocked while a model is loading or text is generating;
                // for example, isGenerating true disables this button on every card, including
                // Unload on the active one, while Delete stays enabled.
                Button(
                    enabled = !state.isLoadingModel && !state.isGenerating,
                    onClick = if (active) onUnload else ({ onLoad(file) }),
                    shape = RoundedCornerShape(2.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (active) AllurePalette.wine else AllurePalette.crimson,
                        contentColor = if (active) AllurePalette.porcelain else AllurePalette.onCrimson
                    )
                ) { Text(if (active) "Unload" else "Load into GPU") }
                OutlinedButton(
                    onClick = { onDelete(file) },
                    shape = RoundedCornerShape(2.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = AllurePalette.ashSilver),
                    border = BorderStroke(1.dp, AllurePalette.rule)
                ) { Text("Delete") }
            }
        }
    }
}
