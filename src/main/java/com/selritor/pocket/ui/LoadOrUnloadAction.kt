/*
 * A single toggle click: it unloads if isLoaded was true when the object was built, and otherwise
 * loads the captured file.
 */
package com.selritor.pocket.ui

import com.selritor.pocket.data.LocalModelFile

private class LoadOrUnloadAction(
    private val isLoaded: Boolean,
    private val onUnload: () -> Unit,
    private val onLoad: (LocalModelFile) -> Unit,
    private val custom: LocalModelFile,
) : Function0<Unit> {
    override fun invoke() {
        if (isLoaded) onUnload() else onLoad(custom)
    }
}
