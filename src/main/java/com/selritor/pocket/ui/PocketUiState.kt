/*
 * Holds the app's whole screen state as one data class of read-only fields. It defaults to the
 * chat tab and an empty conversation, with no installed or active model, no download and no status
 * or error note, so a fresh instance describes the first screen.
 */
package com.selritor.pocket.ui

import com.selritor.pocket.data.DeviceMemorySnapshot
import com.selritor.pocket.data.DownloadProgress
import com.selritor.pocket.data.LocalModelFile
import com.selritor.pocket.model.ChatMessage
import com.selritor.pocket.model.InferenceConfig

/**
 * activeModel stays null and both busy flags stay false until something replaces this value, for
 * example through the data class's generated copy().
 */
data class PocketUiState(
    val activeTab: PocketTab = PocketTab.CHAT,
    val memory: DeviceMemorySnapshot = DeviceMemorySnapshot(0, 0),
    // Defaults to the v3 Lemnisc model, even before it is installed.
    val recommendedModelId: String = "lemnisc-v3-q3_k_m",
    val installedModels: List<LocalModelFile> = emptyList(),
    val activeModel: LocalModelFile? = null,
    val isLoadingModel: Boolean = false,
    val isGenerating: Boolean = false,
    val downloadProgress: DownloadProgress? = null,
    val config: InferenceConfig = InferenceConfig(4096),
    val messages: List<ChatMessage> = emptyList(),
    val agent: AgentUiState = AgentUiState(),
    val statusText: String? = null,
    val errorText: String? = null,
    val systemInfoText: String = "",
)
