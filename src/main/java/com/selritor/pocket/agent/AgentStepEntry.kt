/*
 * Records one agent step's tool, truncated previews, success and throughput.
 */
package com.selritor.pocket.agent

data class AgentStepEntry(
    val stepIndex: Int,
    val toolName: String,
    val argumentsPreview: String,
    val responsePreview: String,
    val ok: Boolean,
    val tokensPerSec: Double? = null
)
