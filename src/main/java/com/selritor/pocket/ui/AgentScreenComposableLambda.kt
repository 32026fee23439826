/*
 * Holds every argument of one agentScreenContent call, including the modifier and the changed and
 * defaultMask integers, and repeats that call when invoked with a Composer and a new changed-flags
 * value.
 */
package com.selritor.pocket.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/** Recomposes the agent screen with the arguments it was last called with. */
class AgentScreenComposableLambda(
    private val pocketUiState: PocketUiState,
    private val onValue1: (String) -> Unit,
    private val onValue2: (String) -> Unit,
    private val onValue3: (String) -> Unit,
    private val onAction1: () -> Unit,
    private val onAction2: () -> Unit,
    private val onAction3: () -> Unit,
    private val onAction4: () -> Unit,
    private val onValue4: (String) -> Unit,
    private val onAction5: () -> Unit,
    private val onValue5: (String) -> Unit,
    private val onAction6: () -> Unit,
    private val modifier: Modifier,
    private val changed: Int,
    private val changed1: Int,
    private val defaultMask: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Only composer and changedFlags come from the caller; every other value is the one captured
     * at construction, so each call repeats the earlier inputs exactly, and misordered arguments
     * of the same function type would still compile.
     */
    override fun invoke(composer: Composer, changedFlags: Int) {
        agentScreenContent(pocketUiState, onValue1, onValue2, onValue3, onAction1, onAction2, onAction3, onAction4, onValue4, onAction5, onValue5, onAction6, modifier, changed, changed1, defaultMask, composer, changedFlags)
    }
}
