/*
 * Holds every argument of one AgentScreen call, including the modifier, and repeats that call when
 * invoked.
 */
package com.selritor.pocket.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.selritor.pocket.agent.WorkspaceFileInfo

/** Recomposes the agent screen with the arguments it was last called with. */
class AgentScreenComposableLambda(
    private val state: PocketUiState,
    private val onUpdateGoal: (String) -> Unit,
    private val onUpdateWorkspaceSlug: (String) -> Unit,
    private val onSelectStepBudget: (Int) -> Unit,
    private val onStartAgent: () -> Unit,
    private val onPauseAgent: () -> Unit,
    private val onResumeAgent: () -> Unit,
    private val onClearWorkspace: () -> Unit,
    private val onInspectFile: (WorkspaceFileInfo) -> Unit,
    private val onCloseFileInspector: () -> Unit,
    private val onShareFile: (WorkspaceFileInfo) -> Unit,
    private val onGoModels: () -> Unit,
    private val modifier: Modifier,
) {
    /**
     * Every value is the one captured at construction, so each call repeats the earlier inputs
     * exactly.
     */
    @Composable
    operator fun invoke() {
        AgentScreen(state, onUpdateGoal, onUpdateWorkspaceSlug, onSelectStepBudget, onStartAgent, onPauseAgent, onResumeAgent, onClearWorkspace, onInspectFile, onCloseFileInspector, onShareFile, onGoModels, modifier)
    }
}
