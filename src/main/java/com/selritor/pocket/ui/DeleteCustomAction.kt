/*
 * Binds one local file to the delete callback as a no-argument click, with no null check.
 */
package com.selritor.pocket.ui

import com.selritor.pocket.data.LocalModelFile

private class DeleteCustomAction(
    private val onDelete: (LocalModelFile) -> Unit,
    private val custom: LocalModelFile,
) : Function0<Unit> {
    override fun invoke() {
        onDelete(custom)
    }
}
