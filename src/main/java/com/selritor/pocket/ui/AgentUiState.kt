/*
 * Immutable snapshot of an agent run's screen: goal, step limit, status, plan, streamed text, step
 * log, workspace files and the file open for inspection.
 */
package com.selritor.pocket.ui

import com.selritor.pocket.agent.AgentRunStatus
import com.selritor.pocket.agent.AgentStepEntry
import com.selritor.pocket.agent.WorkspaceFileInfo

/**
 * The defaults give an idle run with no goal and a 16-step limit.
 */
data class AgentUiState(
    val workspaceSlug: String = "lemnisc-work",
    val goalText: String = "",
    val maxSteps: Int = 16,
    val status: AgentRunStatus = AgentRunStatus.IDLE,
    val statusDetail: String? = null,
    val planSteps: List<String> = emptyList(),
    val liveTokensText: String = "",
    val steps: List<AgentStepEntry> = emptyList(),
    val files: List<WorkspaceFileInfo> = emptyList(),
    val viewingFilePath: String? = null,
    val viewingFileContent: String? = null,
)
