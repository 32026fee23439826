/*
 * Wraps the agent state, the shared presets flag and fourteen callbacks into a function that takes
 * a LazyListScope as its argument, so a lazy list can call agentScreenLazyContent with them each
 * time it builds its items.
 */
package com.selritor.pocket.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

/** Builds the agent screen's lazy list content from the captured state and callbacks. */
class AgentScreenLazyListLambda(
    private val agent: AgentUiState,
    private val showPresets: MutableState<Boolean>,
    private val onUpdateWorkspaceSlug: (String) -> Unit,
    private val onUpdateGoal: (String) -> Unit,
    private val onSubmit: (String) -> Unit,
    private val pocketUiState: PocketUiState,
    private val onAction1: () -> Unit,
    private val onAction2: () -> Unit,
    private val onAction3: () -> Unit,
    private val onAction4: () -> Unit,
    private val onAction5: () -> Unit,
    private val onValue1: (String) -> Unit,
    private val onValue2: (String) -> Unit,
    private val onAction6: () -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        // The scope goes last, after the captured values in constructor order; onAction1 to
        // onAction6 and onValue1 to onValue2 share types, so swapping two of them still compiles
        // but wires the wrong handler.
        agentScreenLazyContent(agent, showPresets, onUpdateWorkspaceSlug, onUpdateGoal, onSubmit, pocketUiState, onAction1, onAction2, onAction3, onAction4, onAction5, onValue1, onValue2, onAction6, scope)
    }
}
