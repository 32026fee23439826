/*
 * Holds the models screen's state, callbacks, modifier and the two Int flag words, so that the
 * screen can be run again later with the same inputs. Each invoke forwards the stored values, plus
 * the current composer and changedFlags, to modelsScreenContent.
 */
package com.selritor.pocket.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.selritor.pocket.data.LocalModelFile
import com.selritor.pocket.model.LemniscModelSpec

// Restarts the models screen with the captured arguments and change flags.
private class ModelsScreenContent(
    private val state: PocketUiState,
    private val onDownload: (LemniscModelSpec) -> Unit,
    private val onCancelDownload: () -> Unit,
    private val onLoad: (LocalModelFile) -> Unit,
    private val onImportLocal: () -> Unit,
    private val onDelete: (LocalModelFile) -> Unit,
    private val onUnload: () -> Unit,
    private val modifier: Modifier,
    private val changed: Int,
    private val defaults: Int,
) : Function2<Composer?, Int, Unit> {
    override operator fun invoke(composer: Composer?, changedFlags: Int) {
        // Arguments are passed by position. Reordering fields or parameters could swap same-typed
        // lambdas, such as onLoad and onDelete or onImportLocal and onUnload, without a compile
        // error.
        modelsScreenContent(state, onDownload, onCancelDownload, onLoad, onImportLocal, onDelete, onUnload, modifier, changed, defaults, composer, changedFlags)
    }
}
