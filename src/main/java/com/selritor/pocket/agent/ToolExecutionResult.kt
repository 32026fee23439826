/*
 * Result of one tool run: response JSON, finish flag, optional plan and summary.
 */
package com.selritor.pocket.agent

data class ToolExecutionResult(
    val responseJson: String,
    val isFinished: Boolean,
    val updatedPlanSteps: List<String>? = null,
    val finishSummary: String? = null
)
