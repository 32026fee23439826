/*
 * Lifecycle of one agent run: idle before any run, running, paused (by the user or the step
 * budget), completed through finish, or failed.
 */
package com.selritor.pocket.agent

enum class AgentRunStatus {
    IDLE,
    RUNNING,
    PAUSED,
    COMPLETED,
    FAILED,
}
