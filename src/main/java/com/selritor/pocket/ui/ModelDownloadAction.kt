/*
 * Binds one catalog spec to the download callback, so that a click with no arguments starts that
 * spec's download.
 */
package com.selritor.pocket.ui

import com.selritor.pocket.model.LemniscModelSpec

internal class ModelDownloadAction(
    private val onDownload: (LemniscModelSpec) -> Unit,
    private val spec: LemniscModelSpec,
) : Function0<Unit> {
    override fun invoke() {
        onDownload(spec)
    }
}
