/*
 * Renders one row of the models list as a catalog card for the spec at the given index. Each call
 * looks up the spec's installed file by filename and derives the active, downloading, recommended
 * and loading flags from the shared UI state. It passes these, with three remembered click
 * actions, to CatalogModelCard. Work is skipped when neither scope nor index changed. Every
 * replace group opened must be closed in the same order so that remembered values line up between
 * compositions.
 */
package com.selritor.pocket.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.selritor.pocket.data.DownloadProgress
import com.selritor.pocket.data.LocalModelFile
import com.selritor.pocket.model.LemniscModelSpec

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
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Mark which of scope and index changed since the last composition.
        var dirty = changed
        if ((changed and 0x6) == 0) {
            dirty = changed or (if (composer.changed(scope)) 4 else 2)
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Recomposes unless the masked bits equal 146 and the composer allows skipping. For
        // example, a new index adds 32 instead of 16, so the masked value is no longer 146 and the
        // card is rebuilt.
        if ((dirty and 0x93) != 146 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            }
            val spec = items[index]
            composer.startReplaceGroup(1902673255)
            val installed = installedByFilename[spec.filename]
            // False whenever the spec has no installed file. Otherwise the row is active only if
            // the active model's path equals the installed file's path.
            val isActive = if (installed != null) state.activeModel?.path == installed.path else false
            val activeDownload = state.activeDownload
            // Progress is handed only to the row being downloaded. hasActiveDownload tells every
            // row that some download is running.
            val isDownloadingThis = activeDownload?.modelId == spec.id
            val isRecommended = spec.id == state.recommendedModelId
            val isLoading = state.isLoadingModel
            val progress: DownloadProgress? = if (isDownloadingThis) state.activeDownload else null
            val hasActiveDownload = state.activeDownload != null

            // Click handlers are remembered and only rebuilt when their inputs change.
            composer.startReplaceGroup(-492791137)
            // Using `or` rather than `||` means both changed calls always run, so each input is
            // recorded for the next comparison. The action is rebuilt only when an input differs
            // or the slot is still Empty; otherwise the stored instance is reused.
            val downloadChanged = composer.changed(onDownload) or composer.changed(spec)
            var remembered = composer.rememberedValue()
            if (downloadChanged || remembered === Composer.Companion.Empty) {
                remembered = ModelsScreenDownloadAction(onDownload, spec)
                composer.updateRememberedValue(remembered)
            }
            val downloadAction = remembered as () -> Unit
            composer.endReplaceGroup()

            composer.startReplaceGroup(-492787913)
            // Load and delete actions are keyed on the installed file. They are rebuilt when that
            // file appears after a download or disappears after a delete.
            val loadChanged = composer.changed(installed) or composer.changed(onLoad)
            remembered = composer.rememberedValue()
            if (loadChanged || remembered === Composer.Companion.Empty) {
                remembered = ModelsScreenLoadAction(installed, onLoad)
                composer.updateRememberedValue(remembered)
            }
            val loadAction = remembered as () -> Unit
            composer.endReplaceGroup()

            composer.startReplaceGroup(-492784391)
            val deleteChanged = composer.changed(installed) or composer.changed(onDelete)
            remembered = composer.rememberedValue()
            if (deleteChanged || remembered === Composer.Companion.Empty) {
                remembered = ModelsScreenDeleteAction(installed, onDelete)
                composer.updateRememberedValue(remembered)
            }
            val deleteAction = remembered as () -> Unit
            composer.endReplaceGroup()

            // Cancel and unload callbacks take no per-row argument, so they are passed through
            // without wrapping.
            CatalogModelCard(spec, installed, isActive, isRecommended, isLoading, progress, hasActiveDownload, downloadAction, onCancelDownload, loadAction, onUnload, deleteAction, composer, 0, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Nothing changed, so the card from the previous composition is kept as is.
            composer.skipToGroupEnd()
        }
    }
}
