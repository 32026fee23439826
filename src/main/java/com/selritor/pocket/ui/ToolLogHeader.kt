/*
 * Emits one heading for the tool log, with the current size of agent.steps as its count, so it
 * reads "(0)" when there are no steps.
 */
package com.selritor.pocket.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.selritor.pocket.ui.theme.AllurePalette

@Composable
internal fun LazyItemScope.ToolLogHeader(agent: AgentUiState) {
    Text(
        "TOOL EXECUTION LOG (${agent.steps.size})",
        color = AllurePalette.AshSilver,
        style = MaterialTheme.typography.labelMedium,
    )
}
