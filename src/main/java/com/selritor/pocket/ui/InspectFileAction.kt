/*
 * A no-argument action that hands its stored file to the inspect callback when invoked.
 */
package com.selritor.pocket.ui

import com.selritor.pocket.agent.WorkspaceFileInfo

class InspectFileAction(
    private val onInspectFile: (WorkspaceFileInfo) -> Unit,
    private val file: WorkspaceFileInfo,
) : () -> Unit {
    override fun invoke() {
        onInspectFile(file)
    }
}
