/*
 * Bundles the model list, UI state, download map and every user callback into one object that can
 * later draw the models list. Nothing is built when the object is created; each invoke passes the
 * captured state and callbacks to ModelsScreen, which lists the catalog itself.
 */
package com.selritor.pocket.ui

import androidx.compose.runtime.Composable
import com.selritor.pocket.data.DownloadProgress
import com.selritor.pocket.data.LocalModelFile
import com.selritor.pocket.model.LemniscModelSpec

private class ModelsScreenLazyContent(
    private val models: List<LemniscModelSpec>,
    private val state: PocketUiState,
    private val onImportLocal: () -> Unit,
    private val downloads: Map<String, DownloadProgress>,
    private val onDownload: (LemniscModelSpec) -> Unit,
    private val onCancelDownload: () -> Unit,
    private val onLoad: (LocalModelFile) -> Unit,
    private val onUnload: () -> Unit,
    private val onDelete: (LocalModelFile) -> Unit,
) {
    @Composable
    operator fun invoke() {
        ModelsScreen(state = state, onImportLocal = onImportLocal, onDownload = onDownload, onCancelDownload = onCancelDownload, onLoad = onLoad, onUnload = onUnload, onDelete = onDelete)
    }
}
