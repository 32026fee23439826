/*
 * Keeps one model card's spec, optional file, status flags, progress and five click callbacks,
 * together with the flag words, so the card can be run again. Each invoke forwards all of them,
 * plus the current composer and changedFlags, to modelCardContent.
 */
package com.selritor.pocket.ui

import androidx.compose.runtime.Composer
import com.selritor.pocket.data.DownloadProgress
import com.selritor.pocket.data.LocalModelFile
import com.selritor.pocket.model.LemniscModelSpec

// Restarts a model card with the captured arguments and change flags.
private class ModelCardContent(
    private val spec: LemniscModelSpec,
    private val file: LocalModelFile?,
    private val isDownloaded: Boolean,
    private val isLoaded: Boolean,
    private val isDownloading: Boolean,
    private val progress: DownloadProgress?,
    private val isRecommended: Boolean,
    private val onDownload: () -> Unit,
    private val onCancel: () -> Unit,
    private val onLoad: () -> Unit,
    private val onUnload: () -> Unit,
    private val onDelete: () -> Unit,
    private val changed: Int,
    private val defaults: Int,
) : Function2<Composer?, Int, Unit> {
    override operator fun invoke(composer: Composer?, changedFlags: Int) {
        // Positional order matters here. Three Booleans and five no-argument lambdas share types,
        // so a swapped position would still compile and would mix up the card's state or buttons.
        modelCardContent(spec, file, isDownloaded, isLoaded, isDownloading, progress, isRecommended, onDownload, onCancel, onLoad, onUnload, onDelete, changed, defaults, composer, changedFlags)
    }
}
