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
    private val pocketUiState: PocketUiState,
    private val onValue1: (String) -> Unit,
    private val onValue2: (String) -> Unit,
    private val onValue3: (Int) -> Unit,
    private val onAction1: () -> Unit,
    private val onAction2: () -> Unit,
    private val onAction3: () -> Unit,
    private val onAction4: () -> Unit,
    private val onValue4: (WorkspaceFileInfo) -> Unit,
    private val onAction5: () -> Unit,
    private val onValue5: (WorkspaceFileInfo) -> Unit,
    private val onAction6: () -> Unit,
    private val modifier: Modifier,
) {
    /**
     * Every value is the one captured at construction, so each call repeats the earlier inputs
     * exactly, and misordered arguments of the same function type would still compile.
     */
    @Composable
    operator fun invoke() {
        AgentScreen(pocketUiState, onValue1, onValue2, onValue3, onAction1, onAction2, onAction3, onAction4, onValue4, onAction5, onValue5, onAction6, modifier)
    }
}
