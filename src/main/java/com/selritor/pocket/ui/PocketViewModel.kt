/*
 * Runs the app's model, chat, agent and download screens from one ViewModel that owns a single
 * LlamaEngine, which both chat and the AgentRunner use. Every user action reads and rewrites an
 * immutable PocketUiState held in one MutableStateFlow, and the UI only observes uiState. Chat
 * streams GenerationEvents into a placeholder assistant message. Agent runs report progress
 * through an AgentRunListener from a background dispatcher. Downloads and imports refresh the
 * installed-model list when they finish. Because the engine is shared, loading, chatting and agent
 * runs check each other's flags before starting, and onCleared cancels all three jobs.
 */
package com.selritor.pocket.ui

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.selritor.pocket.agent.AgentForegroundService
import com.selritor.pocket.agent.AgentRunListener
import com.selritor.pocket.agent.AgentRunStatus
import com.selritor.pocket.agent.AgentRunner
import com.selritor.pocket.agent.AgentStepEntry
import com.selritor.pocket.agent.WorkspaceFileInfo
import com.selritor.pocket.agent.WorkspaceManager
import com.selritor.pocket.data.DownloadProgress
import com.selritor.pocket.data.LocalModelFile
import com.selritor.pocket.data.ModelRepository
import com.selritor.pocket.engine.GenerationEvent
import com.selritor.pocket.engine.LlamaEngine
import com.selritor.pocket.model.ChatMessage
import com.selritor.pocket.model.ChatRole
import com.selritor.pocket.model.InferenceConfig
import com.selritor.pocket.model.LemniscCatalog
import com.selritor.pocket.model.LemniscModelSpec
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Exposes only uiState to observers, and each public method is one user action that changes it.
 * Every change goes through _uiState.update, which applies its lambda atomically. This matters
 * because agent listener callbacks arrive from Dispatchers.Default while other updates run on the
 * main scope.
 */
class PocketViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Reports device memory and installed models, and handles download, import and delete of model
     * files.
     */
    private val repo = ModelRepository(application)
    /**
     * Only one engine instance exists, shared by chat and agentRunner. This is why loadModel,
     * sendUserMessage and startAgentRun each refuse to start while another of them is active.
     */
    private val engine = LlamaEngine()
    
    // Agent workspace runtime
    private val workspace = WorkspaceManager(File(application.filesDir, "workspaces"))
    /**
     * The runner uses the same engine and workspace as the chat path, so a model loaded here is
     * the one the agent drives.
     */
    private val agentRunner = AgentRunner(engine, workspace)

    /**
     * Kept so the running job can be cancelled later by cancelDownload, onCleared or
     * pauseAgentRun. startDownload also checks it so that only one download runs at a time.
     */
    private var downloadJob: Job? = null
    private var generationJob: Job? = null
    private var agentJob: Job? = null

    private val _uiState = MutableStateFlow(PocketUiState())
    val uiState: StateFlow<PocketUiState> = _uiState.asStateFlow()

    /**
     * Each chat turn takes two ids, one for the user message and one for the assistant reply. The
     * first send uses 1 and 2 and leaves the counter at 3. clearChat does not reset it, so ids
     * stay unique for the life of this ViewModel.
     */
    private var nextMessageId = 1L

    /**
     * Runs after the property initializers above, so _uiState already exists when
     * refreshWorkspaceFiles reads the current workspace slug from it.
     */
    init {
        refreshDeviceAndModels()
        refreshWorkspaceFiles()
    }

    fun refreshDeviceAndModels() {
        val memory = repo.readMemorySnapshot()
        val models = repo.listInstalledModels()
        // The recommendation depends only on total RAM, so it is recomputed on every refresh
        // together with the model list.
        val recommendedId = LemniscCatalog.recommendModelIdForRamGb(memory.totalGb)
        _uiState.update {
            it.copy(
                memory = memory,
                installedModels = models,
                recommendedModelId = recommendedId,
            )
        }
    }

    /**
     * Lists files under the workspace for the current slug and may restore the saved plan from the
     * checkpoint. It is called on init, when the Agent tab opens and after the slug changes.
     */
    private fun refreshWorkspaceFiles() {
        val slug = _uiState.value.agent.workspaceSlug
        val root = workspace.getWorkspaceRoot(slug)
        val files = workspace.listFiles(root)
        
        // Restore plan from the checkpoint when no plan is shown yet
        val checkpoint = workspace.loadSessionCheckpoint(root)
        
        _uiState.update {
            it.copy(
                agent = it.agent.copy(
                    files = files,
                    planSteps = if (checkpoint != null && it.agent.planSteps.isEmpty()) checkpoint.planSteps else it.agent.planSteps
                )
            )
        }
    }

    fun selectTab(tab: PocketTab) {
        // Switching tabs also clears any error banner.
        _uiState.update { it.copy(activeTab = tab, errorText = null) }
        if (tab == PocketTab.AGENT) {
            refreshWorkspaceFiles()
        }
        // System info is fetched lazily the first time Settings opens. A failure stores an empty
        // string, so the isEmpty check lets the next visit to Settings try again.
        if (tab == PocketTab.SETTINGS && _uiState.value.systemInfoText.isEmpty()) {
            viewModelScope.launch {
                val info = runCatching { engine.systemInfo() }.getOrDefault("")
                _uiState.update { it.copy(systemInfoText = info) }
            }
        }
    }

    fun dismissBanner() {
        _uiState.update { it.copy(statusText = null, errorText = null) }
    }

    fun loadModel(model: LocalModelFile) {
        // Refuses to load while a load, a chat generation or an agent run is in progress, because
        // all of them use the same engine.
        if (_uiState.value.isLoadingModel || _uiState.value.isGenerating || _uiState.value.agent.status == AgentRunStatus.RUNNING) return
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isLoadingModel = true,
                    statusText = "Loading ${model.filename}...",
                    errorText = null,
                )
            }
            // Uses the config as it is when loading starts. A later updateConfig only takes effect
            // at the next load.
            val result = engine.loadModel(model.path, _uiState.value.config, model.auxiliaryPath)
            // On failure activeModel is left unchanged, so a model loaded earlier stays the active
            // one in the UI.
            result.fold(
                onSuccess = {
                    _uiState.update {
                        it.copy(
                            activeModel = model,
                            isLoadingModel = false,
                            statusText = "Loaded ${model.filename}",
                            errorText = null,
                        )
                    }
                },
                onFailure = { error ->
                    _uiState.update {
                        it.copy(
                            isLoadingModel = false,
                            statusText = null,
                            errorText = error.message ?: "Failed to load GGUF model.",
                        )
                    }
                },
            )
        }
    }

    /**
     * Stops chat generation and pauses an agent run before unloading, so neither keeps using the
     * engine while it is being released.
     */
    fun unloadModel() {
        if (_uiState.value.isGenerating) stopGeneration()
        if (_uiState.value.agent.status == AgentRunStatus.RUNNING) pauseAgentRun()
        viewModelScope.launch {
            engine.unloadModel()
            _uiState.update { it.copy(activeModel = null, statusText = "Model unloaded from memory.") }
        }
    }

    /**
     * Stops any streaming reply and resets the engine's conversation along with the message list.
     * The next prompt therefore starts without earlier turns.
     */
    fun clearChat() {
        if (_uiState.value.isGenerating) stopGeneration()
        viewModelScope.launch {
            engine.resetConversation()
            _uiState.update {
                it.copy(
                    messages = emptyList(),
                    statusText = "Conversation cleared.",
                )
            }
        }
    }

    fun sendUserMessage(text: String) {
        val trimmed = text.trim()
        // Blank input is ignored, and so is a send while a reply is streaming, a model is loading
        // or an agent run is active.
        if (trimmed.isEmpty() || _uiState.value.isGenerating || _uiState.value.isLoadingModel || _uiState.value.agent.status == AgentRunStatus.RUNNING) return
        if (_uiState.value.activeModel == null) {
            // With no model loaded, it moves the user to the Models tab with an error instead of
            // sending.
            _uiState.update { it.copy(activeTab = PocketTab.MODELS, errorText = "Download or load a Lemnisc GGUF model before chatting.") }
            return
        }

        val userMessage = ChatMessage(nextMessageId++, ChatRole.USER, trimmed)
        val assistantId = nextMessageId++
        val assistantPlaceholder = ChatMessage(
            id = assistantId,
            role = ChatRole.ASSISTANT,
            content = "",
            thought = "",
            streaming = true,
        )
        // The prompt is built from the history plus the new user message but without the empty
        // placeholder. The placeholder exists only so the UI can show a streaming bubble.
        val nextMessages = _uiState.value.messages + userMessage
        val config = _uiState.value.config
        // The whole history is rebuilt into one prompt on every send, using the system prompt and
        // thinking flag from the config as it is now.
        val prompt = LemniscCatalog.buildQwenChatPrompt(
            systemPrompt = config.systemPrompt,
            messages = nextMessages,
            enableThinking = config.enableThinking,
        )

        _uiState.update {
            it.copy(
                isGenerating = true,
                messages = nextMessages + assistantPlaceholder,
                statusText = null,
                errorText = null,
            )
        }

        // The job is stored so that clearChat, unloadModel and onCleared can stop it.
        // stopGeneration itself only calls requestStop on the engine.
        generationJob = viewModelScope.launch {
            // Holds every delta so far, because the thinking/answer split must be recomputed over
            // the full text on each delta. A thinking section can span several deltas.
            val raw = StringBuilder()
            engine.generateStream(prompt, config.maxTokens).collect { event ->
                when (event) {
                    is GenerationEvent.TextDelta -> {
                        raw.append(event.text)
                        // The first part of the pair goes to thinking and the second to content.
                        // Both are recomputed from the full buffer, so earlier guesses are
                        // overwritten as more text arrives.
                        val split = LemniscCatalog.splitThinking(raw.toString(), config.enableThinking)
                        _uiState.update { state ->
                            state.copy(
                                messages = state.messages.map { message ->
                                    if (message.id == assistantId) {
                                        message.copy(
                                            content = split.second,
                                            thought = split.first,
                                            streaming = true,
                                        )
                                    } else {
                                        message
                                    }
                                },
                            )
                        }
                    }
                    is GenerationEvent.Completed -> {
                        // The final split uses the same buffer as the last delta, and then tokens
                        // per second from the event are added.
                        val split = LemniscCatalog.splitThinking(raw.toString(), config.enableThinking)
                        _uiState.update { state ->
                            state.copy(
                                isGenerating = false,
                                messages = state.messages.map { message ->
                                    if (message.id == assistantId) {
                                        message.copy(
                                            content = split.second.ifEmpty { "(stopped before output)" },
                                            thought = split.first,
                                            tokensPerSec = event.tokensPerSecond,
                                            streaming = false,
                                        )
                                    } else {
                                        message
                                    }
                                },
                            )
                        }
                    }
                    is GenerationEvent.Failed -> {
                        // On failure the partial content and thinking already streamed are kept.
                        // Only the streaming flag is cleared, and the engine's message becomes the
                        // error banner.
                        _uiState.update { state ->
                            state.copy(
                                isGenerating = false,
                                messages = state.messages.map { message ->
                                    if (message.id == assistantId) {
                                        message.copy(streaming = false)
                                    } else {
                                        message
                                    }
                                },
                                errorText = event.message,
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Only asks the engine to stop. The collect loop then ends through the Completed or Failed
     * event the engine emits, and that is where isGenerating is cleared.
     */
    fun stopGeneration() {
        engine.requestStop()
    }

    fun updateAgentGoal(goal: String) {
        _uiState.update { it.copy(agent = it.agent.copy(goalText = goal)) }
    }

    /**
     * Turns any input into lowercase letters, digits, '_' and '-'. For example, "My Project!"
     * becomes "my project!", then "my-project-", then "my-project". Input with no allowed
     * characters, such as "!!!", trims to empty and falls back to "lemnisc-work".
     */
    fun updateWorkspaceSlug(slug: String) {
        val cleaned = slug.lowercase()
            .replace(Regex("[^a-z0-9_-]"), "-")
            .trim('-')
        val safeSlug = if (cleaned.isEmpty()) "lemnisc-work" else cleaned
        _uiState.update {
            it.copy(
                agent = it.agent.copy(
                    workspaceSlug = safeSlug,
                    viewingFilePath = null,
                    viewingFileContent = null,
                )
            )
        }
        refreshWorkspaceFiles()
    }

    fun selectAgentStepBudget(steps: Int) {
        _uiState.update { it.copy(agent = it.agent.copy(maxSteps = steps)) }
    }

    /**
     * With resume true, it continues the saved session for the current slug and keeps the plan and
     * steps already shown. With resume false, it needs a non-blank goal and clears all run state
     * first.
     */
    fun startAgentRun(resume: Boolean = false) {
        val state = _uiState.value
        if (state.activeModel == null) {
            _uiState.update { it.copy(activeTab = PocketTab.MODELS, errorText = "Load a Lemnisc model before launching the Agent.") }
            return
        }
        // Checked after the model check, so a missing model always sends the user to Models even
        // while something else is busy.
        if (state.agent.status == AgentRunStatus.RUNNING || state.isGenerating || state.isLoadingModel) return
        
        val goal = state.agent.goalText.trim()
        // An empty goal is allowed only on resume, because the saved session already has its own
        // goal.
        if (!resume && goal.isEmpty()) return

        val application = getApplication<Application>()
        val rootDir = workspace.getWorkspaceRoot(state.agent.workspaceSlug)

        if (!resume) {
            _uiState.update {
                it.copy(
                    agent = it.agent.copy(
                        status = AgentRunStatus.RUNNING,
                        statusDetail = "Initializing agent workspace...",
                        planSteps = emptyList(),
                        liveTokensText = "",
                        steps = emptyList(),
                        viewingFilePath = null,
                        viewingFileContent = null,
                    ),
                    errorText = null,
                )
            }
        } else {
            _uiState.update {
                it.copy(
                    agent = it.agent.copy(
                        status = AgentRunStatus.RUNNING,
                        statusDetail = "Resuming from checkpoint...",
                    ),
                    errorText = null,
                )
            }
        }

        // The foreground service is started before the run begins and is stopped in the finally
        // below, whether the run ends by completion, pause or cancellation.
        AgentForegroundService.startOrUpdate(application, "Running offline task in ${state.agent.workspaceSlug}")

        // Runs off the main thread. Every listener callback below therefore changes state only
        // through _uiState.update. The values read from state here form a snapshot taken at
        // launch.
        agentJob = viewModelScope.launch(Dispatchers.Default) {
            try {
                // Agent runs use a temperature of at most 0.3
                val agentConfig = state.config.copy(
                    temperature = minOf(state.config.temperature, 0.3f)
                )

                agentRunner.runTask(
                    workspaceRoot = rootDir,
                    goal = goal,
                    maxSteps = state.agent.maxSteps,
                    config = agentConfig,
                    resumeFromCheckpoint = resume,
                    listener = object : AgentRunListener {
                        // Status and detail from the runner replace the agent's status line as
                        // they arrive. This includes the final non-running status.
                        override fun onStatusChanged(status: AgentRunStatus, detail: String?) {
                            _uiState.update {
                                it.copy(
                                    agent = it.agent.copy(
                                        status = status,
                                        statusDetail = detail,
                                    )
                                )
                            }
                        }

                        override fun onPlanUpdated(steps: List<String>) {
                            _uiState.update {
                                it.copy(agent = it.agent.copy(planSteps = steps))
                            }
                        }

                        override fun onStreamingOutput(text: String) {
                            _uiState.update {
                                it.copy(agent = it.agent.copy(liveTokensText = text))
                            }
                        }

                        override fun onStepCompleted(entry: AgentStepEntry, files: List<WorkspaceFileInfo>) {
                            // The foreground notification text is refreshed with the index and
                            // tool name of each finished step.
                            AgentForegroundService.startOrUpdate(
                                application,
                                "Step ${entry.stepIndex}: ${entry.toolName}",
                            )
                            _uiState.update {
                                it.copy(
                                    agent = it.agent.copy(
                                        steps = it.agent.steps + entry,
                                        files = files,
                                        liveTokensText = "", // reset streaming preview
                                    )
                                )
                            }
                        }

                        // The summary goes into the general status banner, not into the agent
                        // state. The status itself changes only through onStatusChanged.
                        override fun onFinished(summary: String, files: List<WorkspaceFileInfo>) {
                            _uiState.update {
                                it.copy(
                                    agent = it.agent.copy(
                                        files = files,
                                        liveTokensText = "",
                                    ),
                                    statusText = "Agent completed: $summary"
                                )
                            }
                        }
                    }
                )
            } catch (e: CancellationException) {
                // Run was paused
            } finally {
                // Runs on every exit path, so the service never outlives the job.
                AgentForegroundService.stop(application)
            }
        }
    }

    /**
     * Asks the engine to stop its current generation as well as cancelling the run's coroutine.
     * The runner's catch treats that cancellation as a pause, and the workspace checkpoint is left
     * in place for resume.
     */
    fun pauseAgentRun() {
        engine.requestStop()
        // Dropping the reference means a later pause or onCleared has no old job to cancel again.
        agentJob?.cancel()
        agentJob = null
        AgentForegroundService.stop(getApplication<Application>())
    }

    /**
     * Deletes the current workspace's files after pausing any run, then resets all run state to
     * IDLE. Goal text, slug and step budget are kept.
     */
    fun clearAgentWorkspace() {
        if (_uiState.value.agent.status == AgentRunStatus.RUNNING) {
            pauseAgentRun()
        }
        val rootDir = workspace.getWorkspaceRoot(_uiState.value.agent.workspaceSlug)
        // This runs on the calling thread, after pauseAgentRun has only requested cancellation.
        workspace.clearWorkspace(rootDir)
        _uiState.update {
            it.copy(
                agent = it.agent.copy(
                    status = AgentRunStatus.IDLE,
                    statusDetail = null,
                    steps = emptyList(),
                    planSteps = emptyList(),
                    liveTokensText = "",
                    files = emptyList(),
                    viewingFilePath = null,
                    viewingFileContent = null,
                ),
                statusText = "Workspace cleared."
            )
        }
    }

    /**
     * A read failure does not set errorText. The exception message, or "Error", is shown as the
     * file's content in the viewer.
     */
    fun inspectWorkspaceFile(file: WorkspaceFileInfo) {
        val rootDir = workspace.getWorkspaceRoot(_uiState.value.agent.workspaceSlug)
        val content = runCatching {
            workspace.readFileText(rootDir, file.relativePath)
        }.getOrElse { it.message ?: "Error" }
        
        _uiState.update {
            it.copy(
                agent = it.agent.copy(
                    viewingFilePath = file.relativePath,
                    viewingFileContent = content,
                )
            )
        }
    }

    fun closeWorkspaceInspector() {
        _uiState.update {
            it.copy(
                agent = it.agent.copy(
                    viewingFilePath = null,
                    viewingFileContent = null,
                )
            )
        }
    }

    /**
     * Shares one workspace file through a FileProvider content URI. It silently does nothing if
     * the path does not resolve inside the workspace or the file does not exist.
     */
    fun shareWorkspaceFile(file: WorkspaceFileInfo) {
        val application = getApplication<Application>()
        val rootDir = workspace.getWorkspaceRoot(_uiState.value.agent.workspaceSlug)
        val targetFile = runCatching {
            // Any exception from path resolution becomes null, which ends the share here.
            workspace.resolveSafePath(rootDir, file.relativePath)
        }.getOrNull() ?: return

        if (!targetFile.exists()) return

        // The authority string must match the FileProvider declared in the app manifest, or
        // getUriForFile throws.
        val uri = FileProvider.getUriForFile(
            application,
            "${application.packageName}.fileprovider",
            targetFile
        )

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            // The MIME type is always text/plain, whatever the file actually contains.
            type = "text/plain"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, file.relativePath)
            // NEW_TASK is needed because the activity is started from the Application context
            // rather than an Activity. The read-grant flag lets the receiving app open the content
            // URI.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val chooser = Intent.createChooser(shareIntent, "Share ${file.relativePath}")
        // The chooser is a separate intent and also needs NEW_TASK, since it too is started from
        // the Application context.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        application.startActivity(chooser)
    }

    fun startDownload(spec: LemniscModelSpec) {
        // Only one download runs at a time. A second request while one is active is ignored, not
        // queued.
        if (downloadJob?.isActive == true) return
        downloadJob = viewModelScope.launch {
            _uiState.update {
                // Progress starts at zero bytes out of the spec's total, so the UI shows the bar
                // before the first callback arrives.
                it.copy(
                    downloadProgress = DownloadProgress(
                        modelId = spec.id,
                        downloadedBytes = 0,
                        totalBytes = spec.totalDownloadBytes,
                        bytesPerSecond = 0.0,
                    ),
                    statusText = "Downloading ${spec.filename}...",
                    errorText = null,
                )
            }
            try {
                // The progress callback replaces downloadProgress each time it is called. The list
                // is refreshed only after the download returns.
                val downloaded = repo.downloadModel(spec) { progress ->
                    _uiState.update { it.copy(downloadProgress = progress) }
                }
                refreshDeviceAndModels()
                _uiState.update {
                    it.copy(
                        downloadProgress = null,
                        statusText = "Ready: ${downloaded.filename}",
                    )
                }
            } catch (cancelled: CancellationException) {
                _uiState.update {
                    it.copy(
                        downloadProgress = null,
                        statusText = "Download paused (.part saved for resume).",
                    )
                }
            } catch (error: Exception) {
                _uiState.update {
                    it.copy(
                        downloadProgress = null,
                        statusText = null,
                        errorText = error.message ?: "Download failed.",
                    )
                }
            }
        }
    }

    /**
     * Cancelling is reported through the CancellationException branch in startDownload, not
     * through any state change here.
     */
    fun cancelDownload() {
        downloadJob?.cancel()
        downloadJob = null
    }

    fun importLocalUri(uri: Uri) {
        viewModelScope.launch {
            val context = getApplication<Application>()
            // Reads the document's display name. It stays null if the provider returns no cursor
            // or no rows, and that null is passed on to importLocalGguf.
            val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { cursor ->
                    if (cursor.moveToFirst()) cursor.getString(0) else null
                }
            _uiState.update { it.copy(statusText = "Importing local GGUF...", errorText = null) }
            try {
                val imported = repo.importLocalGguf(uri, name)
                refreshDeviceAndModels()
                _uiState.update { it.copy(statusText = "Imported ${imported.filename}") }
            } catch (error: Exception) {
                _uiState.update {
                    it.copy(
                        statusText = null,
                        errorText = error.message ?: "Failed to import GGUF.",
                    )
                }
            }
        }
    }

    /**
     * If the deleted file is the active model, the engine unloads it before the file is removed.
     */
    fun deleteModel(model: LocalModelFile) {
        viewModelScope.launch {
            if (_uiState.value.activeModel?.path == model.path) {
                engine.unloadModel()
            }
            repo.deleteModelFile(model.path)
            refreshDeviceAndModels()
            _uiState.update {
                it.copy(
                    activeModel = if (it.activeModel?.path == model.path) null else it.activeModel,
                    statusText = "Deleted ${model.filename}",
                )
            }
        }
    }

    /**
     * Only stored here. It takes effect at the next model load, chat send or agent run, each of
     * which reads config when it starts.
     */
    fun updateConfig(newConfig: InferenceConfig) {
        _uiState.update { it.copy(config = newConfig) }
    }

    override fun onCleared() {
        super.onCleared()
        // All three jobs are cancelled and the engine is asked to stop, because viewModelScope
        // cancellation alone does not call requestStop. The foreground service is stopped last.
        generationJob?.cancel()
        agentJob?.cancel()
        downloadJob?.cancel()
        engine.requestStop()
        AgentForegroundService.stop(getApplication<Application>())
    }
}
