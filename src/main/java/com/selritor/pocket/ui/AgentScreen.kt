/*
 * Builds the agent screen as one scrolling Compose column that reads a PocketUiState snapshot and
 * hands the caller's callbacks down to section composables rather than changing state itself. The
 * only local state is whether the preset list is open. Every other section is drawn from
 * state.agent, and optional sections are emitted only when their data is present. PresetRow draws
 * one clickable suggested goal.
 */
package com.selritor.pocket.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selritor.pocket.agent.WorkspaceFileInfo
import com.selritor.pocket.ui.theme.AllurePalette

@Composable
fun AgentScreen(
    state: PocketUiState,
    onUpdateGoal: (String) -> Unit,
    onUpdateWorkspaceSlug: (String) -> Unit,
    onSelectStepBudget: (Int) -> Unit,
    onStartAgent: () -> Unit,
    onPauseAgent: () -> Unit,
    onResumeAgent: () -> Unit,
    onClearWorkspace: () -> Unit,
    onInspectFile: (WorkspaceFileInfo) -> Unit,
    onCloseFileInspector: () -> Unit,
    onShareFile: (WorkspaceFileInfo) -> Unit,
    onGoModels: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val ag = state.agent
    // Held with remember, so it resets to false whenever the screen leaves composition. The goal
    // section gets the state itself so it can open and close the list.
    val showPresets = remember { mutableStateOf(false) }
    LazyColumn(
        modifier = modifier.fillMaxSize().background(AllurePalette.Obsidian),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item(content = ComposableSingletonsAgentScreen.header)
        item { with(AgentScreenItemContent(ag, showPresets, onUpdateWorkspaceSlug, onUpdateGoal)) { Content() } }
        item {
            with(AgentScreenItem(
                ag, onSelectStepBudget, state, onGoModels,
                onPauseAgent, onResumeAgent, onClearWorkspace, onStartAgent,
            )) { Content() }
        }
        // These sections are skipped entirely when empty. A streaming text made only of whitespace
        // counts as blank and is hidden.
        if (ag.planSteps.isNotEmpty()) item { ExecutionPlanSection(ag) }
        if (ag.liveTokensText.isNotBlank()) item { StreamingOutputItem(ag) }
        if (ag.steps.isNotEmpty()) {
            item { ToolLogHeader(ag) }
            // Keys must be unique in a LazyColumn, so each stepIndex must appear once. Keyed rows
            // keep their identity as new steps arrive.
            items(ag.steps.size, key = { ag.steps[it].stepIndex }) { AgentStepItemContent(ag.steps)(this, it) }
        }
        if (ag.files.isNotEmpty()) {
            item { WorkspaceFilesHeader(ag) }
            // Files are keyed by relativePath, so two entries with the same path would clash.
            items(ag.files.size, key = { ag.files[it].relativePath }) { with(AgentFileListItem(ag.files, onInspectFile, onShareFile)) { Content(it) } }
        }
        // Copied to a local so the null check smart-casts it to String for InspectedFileItem. The
        // inspector shows only when both path and content are non-null.
        val viewingFilePath = ag.viewingFilePath
        if (viewingFilePath != null && ag.viewingFileContent != null) {
            item { InspectedFileItem(ag, viewingFilePath, onCloseFileInspector)(this) }
        }
    }
}

@Composable
internal fun PresetRow(goal: String, onClick: () -> Unit) {
    // The whole row is clickable, not only the USE label.
    Row(
        modifier = Modifier.fillMaxWidth()
            .border(1.dp, AllurePalette.Rule, RoundedCornerShape(2.dp))
            .background(AllurePalette.VelvetElevated, RoundedCornerShape(2.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(goal, color = AllurePalette.Porcelain, style = MaterialTheme.typography.bodySmall)
        Text("USE", color = AllurePalette.Crimson, style = MaterialTheme.typography.labelMedium)
    }
}
