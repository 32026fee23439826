/*
 * Renders one row of the models list as a catalog card for the spec at the given index. Each call
 * looks up the spec's installed file by filename and derives the active, downloading, recommended
 * and loading flags from the shared UI state. It passes these, with three remembered click
 * actions, to CatalogModelCard. LocalModelItemContent renders an installed or imported file as
 * its own card with load or unload and delete buttons; it keeps no state of its own.
 */
package com.selritor.pocket.ui

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selritor.pocket.data.DownloadProgress
import com.selritor.pocket.data.LocalModelFile
import com.selritor.pocket.model.LemniscCatalog
import com.selritor.pocket.model.LemniscModelSpec
import com.selritor.pocket.ui.theme.AllurePalette

/**
 * The list, installed-file map, state and callbacks are fixed when the row factory is built. Only
 * the index varies per call.
 */
class ModelsScreenItemContent(
    private val items: List<LemniscModelSpec>,
    private val installedByFilename: Map<String, LocalModelFile>,
    private val state: PocketUiState,
    private val onDownload: (LemniscModelSpec) -> Unit,
    private val onCancelDownload: () -> Unit,
    private val onLoad: (LocalModelFile) -> Unit,
    private val onUnload: () -> Unit,
    private val onDelete: (LocalModelFile) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
            val spec = items[index]
            val installed = installedByFilename[spec.filename]
            // False whenever the spec has no installed file. Otherwise the row is active only if
            // the active model's path equals the installed file's path.
            val isActive = if (installed != null) state.activeModel?.path == installed.path else false
            val activeDownload = state.downloadProgress
            // Progress is handed only to the row being downloaded. hasActiveDownload tells every
            // row that some download is running.
            val isDownloadingThis = activeDownload?.modelId == spec.id
            val isRecommended = spec.id == state.recommendedModelId
            val isLoading = state.isLoadingModel
            val progress: DownloadProgress? = if (isDownloadingThis) state.downloadProgress else null
            val hasActiveDownload = state.downloadProgress != null

            // Click handlers are remembered and only rebuilt when their inputs change.
            // The action is rebuilt only when an input differs; otherwise the stored instance is
            // reused.
            val downloadAction = remember(onDownload, spec) { ModelDownloadAction(onDownload, spec) }

            // Load and delete actions are keyed on the installed file. They are rebuilt when that
            // file appears after a download or disappears after a delete.
            val loadAction = remember(installed, onLoad) { LoadLocalFileAction(installed, onLoad) }

            val deleteAction = remember(installed, onDelete) { DeleteLocalFileAction(installed, onDelete) }

            // Cancel and unload callbacks take no per-row argument, so they are passed through
            // without wrapping.
            CatalogModelCard(spec, installed, isActive, isRecommended, isLoading, progress, hasActiveDownload, downloadAction, onCancelDownload, loadAction, onUnload, deleteAction)
    }
}

/**
 * Bundles the list, a UI state snapshot and the callbacks so any entry can be drawn by index.
 * onLoad and onDelete receive the entry, but onUnload takes no file because it is only wired to
 * the active model's card.
 */
internal class LocalModelItemContent(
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
                .border(1.dp, if (active) AllurePalette.Crimson else AllurePalette.Rule, RoundedCornerShape(0.dp))
                .background(AllurePalette.SmokedPlum, RoundedCornerShape(0.dp))
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(file.filename, color = AllurePalette.Porcelain, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(4.dp))
            Text(LemniscCatalog.formatBytes(file.sizeBytes), color = AllurePalette.AshSilver, style = MaterialTheme.typography.labelSmall)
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
                        containerColor = if (active) AllurePalette.Wine else AllurePalette.Crimson,
                        contentColor = if (active) AllurePalette.Porcelain else AllurePalette.OnCrimson
                    )
                ) { Text(if (active) "Unload" else "Load into GPU") }
                OutlinedButton(
                    onClick = { onDelete(file) },
                    shape = RoundedCornerShape(2.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = AllurePalette.AshSilver),
                    border = BorderStroke(1.dp, AllurePalette.Rule)
                ) { Text("Delete") }
            }
        }
    }
}
