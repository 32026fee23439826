/*
 * Draws the heading for an agent's generated files, placed after the same divider and 10 dp gap
 * that come before the execution plan heading.
 */
package com.selritor.pocket.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selritor.pocket.ui.theme.AllurePalette

@Composable
internal fun LazyItemScope.WorkspaceFilesHeader(agent: AgentUiState) {
    HorizontalDivider(thickness = 1.dp, color = AllurePalette.Rule)
    Spacer(Modifier.height(10.dp))
    // The count comes from agent.files.size when this composes, so three files show as "(3)".
    Text(
        "GENERATED WORKSPACE FILES (${agent.files.size})",
        color = AllurePalette.Crimson,
        style = MaterialTheme.typography.labelMedium,
    )
}
