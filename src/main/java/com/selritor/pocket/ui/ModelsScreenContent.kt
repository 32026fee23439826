/*
 * Holds the models screen's state, callbacks and modifier, so that the screen can be run again
 * later with the same inputs. Each invoke forwards the stored values to ModelsScreen.
 */
package com.selritor.pocket.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.selritor.pocket.data.LocalModelFile
import com.selritor.pocket.model.LemniscModelSpec

// Restarts the models screen with the captured arguments.
private class ModelsScreenContent(
    private val state: PocketUiState,
    private val onDownload: (LemniscModelSpec) -> Unit,
    private val onCancelDownload: () -> Unit,
    private val onLoad: (LocalModelFile) -> Unit,
    private val onImportLocal: () -> Unit,
    private val onDelete: (LocalModelFile) -> Unit,
    private val onUnload: () -> Unit,
    private val modifier: Modifier,
) {
    @Composable
    operator fun invoke() {
        // Arguments are passed by position. Reordering fields or parameters could swap same-typed
        // lambdas, such as onLoad and onDelete or onImportLocal and onUnload, without a compile
        // error.
        ModelsScreen(state, onDownload, onCancelDownload, onLoad, onUnload, onDelete, onImportLocal, modifier)
    }
}
