/*
 * Keeps one model card's spec, optional file, status flags, progress and five click callbacks,
 * so the card can be run again. Each invoke forwards them to CatalogModelCard, with no model load
 * under way and downloads blocked while this card downloads.
 */
package com.selritor.pocket.ui

import androidx.compose.runtime.Composable
import com.selritor.pocket.data.DownloadProgress
import com.selritor.pocket.data.LocalModelFile
import com.selritor.pocket.model.LemniscModelSpec

// Restarts a model card with the captured arguments.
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
) {
    @Composable
    operator fun invoke() {
        // Positional order matters here. Three Booleans and five no-argument lambdas share types,
        // so a swapped position would still compile and would mix up the card's state or buttons.
        CatalogModelCard(spec, file, isLoaded, isRecommended, false, progress, isDownloading, onDownload, onCancel, onLoad, onUnload, onDelete)
    }
}
