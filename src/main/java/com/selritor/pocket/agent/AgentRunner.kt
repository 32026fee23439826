/*
 * Drives a language model through a loop of tool-calling turns until it calls finish, the step
 * budget runs out, generation fails or the coroutine is cancelled. Each turn renders the system
 * instruction and the accumulated history into a prompt, then streams the reply to the listener.
 * It then parses one tool call, executes it through AgentToolExecutor against the workspace, and
 * appends both the reply and the tool response to history. After every outcome it saves the goal,
 * budget, step counter, plan and history as a session checkpoint, so a later call with
 * resumeFromCheckpoint can continue from there.
 */
package com.selritor.pocket.agent

import com.selritor.pocket.engine.GenerationEvent
import com.selritor.pocket.engine.LlamaEngine
import com.selritor.pocket.model.InferenceConfig
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.math.max

internal class AgentRunner(
    private val engine: LlamaEngine,
    private val workspace: WorkspaceManager,
) {
    suspend fun runTask(
        workspaceRoot: File,
        goal: String,
        maxSteps: Int,
        config: InferenceConfig,
        resumeFromCheckpoint: Boolean,
        listener: AgentRunListener
    ) {
        // When resuming, checkpointed values take precedence over the arguments, and a blank
        // stored goal falls back to the goal passed in.
        val checkpoint = if (resumeFromCheckpoint) workspace.loadSessionCheckpoint(workspaceRoot) else null
        val activeGoal = checkpoint?.goal?.takeIf { it.isNotBlank() } ?: goal
        var activeMaxSteps = checkpoint?.maxSteps ?: maxSteps
        var currentStep = checkpoint?.currentStep ?: 0
        // A resumed checkpoint that spent its budget gets the selected budget of further steps.
        if (currentStep >= activeMaxSteps) activeMaxSteps = currentStep + maxSteps
        
        val steps = checkpoint?.planSteps?.toMutableList() ?: mutableListOf<String>()
        // A fresh run seeds history with the goal as the first user turn, while a resumed run
        // reuses the stored turns unchanged.
        val history = checkpoint?.turns?.toMutableList() ?: mutableListOf<Pair<String, String>>().apply {
            add("user" to activeGoal)
        }
        
        if (steps.isNotEmpty()) {
            listener.onPlanUpdated(steps)
        }
        // This shows the upcoming step: for example, a checkpoint with currentStep 3 and a budget
        // of 10 displays "Step 4 / 10".
        listener.onStatusChanged(AgentRunStatus.RUNNING, "Step ${currentStep + 1} / $activeMaxSteps")

        try {
            while (currentStep < activeMaxSteps) {
                // The counter is incremented before any work, so inside the loop it numbers the
                // step in progress, and successful checkpoints record that step as done.
                currentStep++
                listener.onStatusChanged(AgentRunStatus.RUNNING, "Step $currentStep / $activeMaxSteps")
                // This clears the streaming view before the new reply begins.
                listener.onStreamingOutput("")

                val rawPrompt = AgentToolExecutor.renderAgentPrompt(AgentToolExecutor.AGENT_SYSTEM_PROMPT, history, config.enableThinking)
                val streamBuilder = StringBuilder()
                var completedToks: Double? = null
                var caughtError: String? = null

                // At least 512 tokens are always requested, so a small configured maxTokens still
                // leaves room for a complete tool call.
                engine.generateStream(
                    rawPrompt,
                    max(config.maxTokens, 512)
                ).collect { event ->
                    when (event) {
                        is GenerationEvent.TextDelta -> {
                            streamBuilder.append(event.text)
                            // The listener receives the whole reply so far on every delta, not
                            // just the new fragment.
                            listener.onStreamingOutput(streamBuilder.toString())
                        }
                        is GenerationEvent.Completed -> {
                            completedToks = event.tokensPerSecond
                        }
                        is GenerationEvent.Failed -> {
                            caughtError = event.message
                        }
                    }
                }

                // A failed generation does not count as a completed step.
                val stepError = caughtError
                if (stepError != null) {
                    // Saving currentStep - 1 makes a resumed run repeat this step instead of
                    // skipping it.
                    workspace.saveSessionCheckpoint(workspaceRoot, activeGoal, activeMaxSteps, currentStep - 1, steps, false, history)
                    listener.onStatusChanged(AgentRunStatus.FAILED, stepError)
                    return
                }

                val responseText = streamBuilder.toString().trim()
                history.add("assistant" to responseText)

                val parsedCall = AgentToolExecutor.parseToolCall(responseText)
                if (parsedCall == null) {
                    // An unparseable reply still uses up a step, and the error is fed back as a
                    // tool response so the model can correct its format on the next turn.
                    val errorJson = """{"ok":false,"error":"Respond with exactly one <tool_call> JSON object."}"""
                    history.add("user" to AgentToolExecutor.formatToolResponse(errorJson))
                    workspace.saveSessionCheckpoint(workspaceRoot, activeGoal, activeMaxSteps, currentStep, steps, false, history)
                    listener.onStepCompleted(AgentStepEntry(currentStep, "parse_retry", responseText.take(120), errorJson, false, completedToks), workspace.listFiles(workspaceRoot))
                    continue
                }

                val exec = AgentToolExecutor.execute(workspace, workspaceRoot, parsedCall)
                if (exec.updatedPlanSteps != null) {
                    // A returned plan replaces the existing steps entirely rather than being
                    // merged with them.
                    steps.clear()
                    steps.addAll(exec.updatedPlanSteps)
                    listener.onPlanUpdated(steps.toList())
                }

                history.add("user" to AgentToolExecutor.formatToolResponse(exec.responseJson))
                // Success is judged by a text search for "ok":false in the response JSON, so any
                // response without that exact substring counts as ok.
                val isOk = !exec.responseJson.contains("\"ok\":false")
                
                val files = workspace.listFiles(workspaceRoot)
                // The checkpoint is written before the listener is told, and it is flagged
                // finished when the executed tool ended the task.
                workspace.saveSessionCheckpoint(workspaceRoot, activeGoal, activeMaxSteps, currentStep, steps, exec.isFinished, history)

                listener.onStepCompleted(
                    AgentStepEntry(
                        stepIndex = currentStep,
                        toolName = parsedCall.name,
                        argumentsPreview = parsedCall.arguments.toString().take(160),
                        responsePreview = exec.responseJson.take(180),
                        ok = isOk,
                        tokensPerSec = completedToks
                    ),
                    files
                )

                if (exec.isFinished) {
                    listener.onFinished(exec.finishSummary ?: "Done.", files)
                    listener.onStatusChanged(AgentRunStatus.COMPLETED, "Completed in $currentStep steps")
                    return
                }
            }
            // This is reached only when the budget runs out without a finish call, and the last
            // step's checkpoint already holds the current state.
            listener.onStatusChanged(AgentRunStatus.PAUSED, "Reached ${activeMaxSteps} step budget; press Resume to extend.")
        } catch (cancellation: CancellationException) {
            workspace.saveSessionCheckpoint(workspaceRoot, activeGoal, activeMaxSteps, currentStep, steps, false, history)
            listener.onStatusChanged(AgentRunStatus.PAUSED, "Paused cleanly at step $currentStep")
            // The state is saved and the status reported first, then cancellation is rethrown so
            // the coroutine still ends as cancelled.
            throw cancellation
        } catch (exception: Exception) {
            // Other exceptions are reported as a failure and not rethrown, and currentStep here
            // includes the step that threw.
            workspace.saveSessionCheckpoint(workspaceRoot, activeGoal, activeMaxSteps, currentStep, steps, false, history)
            listener.onStatusChanged(AgentRunStatus.FAILED, exception.message ?: "Agent error")
        }
    }
}
