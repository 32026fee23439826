/*
 * A no-argument action that hands its stored file to the share callback when invoked.
 */
package com.selritor.pocket.ui

import com.selritor.pocket.agent.WorkspaceFileInfo

class ShareFileAction(
    private val onShareFile: (WorkspaceFileInfo) -> Unit,
    private val file: WorkspaceFileInfo,
) : () -> Unit {
    override fun invoke() {
        onShareFile(file)
    }
}
