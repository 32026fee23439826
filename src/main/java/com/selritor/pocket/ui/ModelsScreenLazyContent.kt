/*
 * Bundles the model list, UI state, download map and every user callback into one object that can
 * later fill a lazy list scope. Nothing is built when the object is created; each invoke passes
 * all captured values and the given scope to modelsScreenLazyContent.
 */
package com.selritor.pocket.ui

import androidx.compose.foundation.lazy.LazyListScope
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
) : Function1<LazyListScope, Unit> {
    /**
     * The scope becomes the `$this$LazyColumn` argument, so the same object can fill any
     * LazyListScope it is handed.
     */
    override fun invoke(scope: LazyListScope) {
        modelsScreenLazyContent(models = models, state = state, onImportLocal = onImportLocal, downloads = downloads, onDownload = onDownload, onCancelDownload = onCancelDownload, onLoad = onLoad, onUnload = onUnload, onDelete = onDelete, `$this$LazyColumn` = scope)
    }
}
