/*
 * Wraps the agent state, the shared presets flag and fourteen callbacks into one object, so the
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
    private val onSubmit: (Int) -> Unit,
    private val pocketUiState: PocketUiState,
    private val onAction1: () -> Unit,
    private val onAction2: () -> Unit,
    private val onAction3: () -> Unit,
    private val onAction4: () -> Unit,
    private val onAction5: () -> Unit,
    private val onValue1: (WorkspaceFileInfo) -> Unit,
    private val onValue2: (WorkspaceFileInfo) -> Unit,
    private val onAction6: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // The callbacks are named by the order in which the list uses them; onAction1 to
        // onAction6 and onValue1 to onValue2 share types, so swapping two of them still compiles
        // but wires the wrong handler.
        AgentScreen(
            state = pocketUiState, onUpdateGoal = onUpdateGoal, onUpdateWorkspaceSlug = onUpdateWorkspaceSlug,
            onSelectStepBudget = onSubmit, onGoModels = onAction1, onPauseAgent = onAction2, onResumeAgent = onAction3,
            onClearWorkspace = onAction4, onStartAgent = onAction5, onInspectFile = onValue1, onShareFile = onValue2,
            onCloseFileInspector = onAction6,
        )
    }
}
