/*
 * Adapts the delete callback to a no-argument click. When file is null, the click does nothing.
 */
package com.selritor.pocket.ui

import com.selritor.pocket.data.LocalModelFile

internal class DeleteLocalFileAction(
    private val file: LocalModelFile?,
    private val onDelete: (LocalModelFile) -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        if (file != null) onDelete(file)
    }
}
