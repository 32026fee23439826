/*
 * Wraps the agent state, the shared presets flag and eleven callbacks into one object, so the
 * agent screen's list can be drawn again by handing the captured callbacks to AgentScreen.
 */
package com.selritor.pocket.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.selritor.pocket.agent.WorkspaceFileInfo

/** Builds the agent screen's lazy list content from the captured state and callbacks. */
class AgentScreenLazyListLambda(
    private val agent: AgentUiState,
    private val showPresets: MutableState<Boolean>,
    private val onUpdateWorkspaceSlug: (String) -> Unit,
    private val onUpdateGoal: (String) -> Unit,
    private val onSelectStepBudget: (Int) -> Unit,
    private val state: PocketUiState,
    private val onGoModels: () -> Unit,
    private val onPauseAgent: () -> Unit,
    private val onResumeAgent: () -> Unit,
    private val onClearWorkspace: () -> Unit,
    private val onStartAgent: () -> Unit,
    private val onInspectFile: (WorkspaceFileInfo) -> Unit,
    private val onShareFile: (WorkspaceFileInfo) -> Unit,
    private val onCloseFileInspector: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        AgentScreen(
            state = state, onUpdateGoal = onUpdateGoal, onUpdateWorkspaceSlug = onUpdateWorkspaceSlug,
            onSelectStepBudget = onSelectStepBudget, onGoModels = onGoModels, onPauseAgent = onPauseAgent, onResumeAgent = onResumeAgent,
            onClearWorkspace = onClearWorkspace, onStartAgent = onStartAgent, onInspectFile = onInspectFile, onShareFile = onShareFile,
            onCloseFileInspector = onCloseFileInspector,
        )
    }
}
