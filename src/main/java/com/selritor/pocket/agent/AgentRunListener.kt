/*
 * Receives an agent run's progress from AgentRunner: status changes, plan updates, the reply
 * streamed so far, each completed step with the workspace files, and the finish summary.
 */
package com.selritor.pocket.agent

interface AgentRunListener {
    fun onStatusChanged(status: AgentRunStatus, detail: String?)

    fun onPlanUpdated(steps: List<String>)

    fun onStreamingOutput(text: String)

    fun onStepCompleted(entry: AgentStepEntry, files: List<WorkspaceFileInfo>)

    fun onFinished(summary: String, files: List<WorkspaceFileInfo>)
}
