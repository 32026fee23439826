/*
 * Adapts the load callback to a no-argument click. When file is null, the click does nothing.
 */
package com.selritor.pocket.ui

import com.selritor.pocket.data.LocalModelFile

internal class LoadLocalFileAction(
    private val file: LocalModelFile?,
    private val onLoad: (LocalModelFile) -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        if (file != null) onLoad(file)
    }
}
