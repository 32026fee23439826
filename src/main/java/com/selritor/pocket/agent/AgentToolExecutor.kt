/*
 * Bridges a chat model and a file workspace: renderAgentPrompt builds a ChatML-style prompt from
 * the system prompt and earlier turns, parseToolCall pulls the first tool call out of the model's
 * reply, execute runs it against the given WorkspaceManager and root, and formatToolResponse wraps
 * the resulting JSON in tool_response tags. The object holds only two immutable regexes, so calls
 * share no mutable state. execute turns each Exception into an ok:false reply instead of throwing,
 * and only the finish tool marks a result finished.
 */
package com.selritor.pocket.agent

import java.io.File
import org.json.JSONArray
import org.json.JSONObject

object AgentToolExecutor {
    /**
     * Names exactly the tools that execute dispatches on and sets the tag layout TOOL_CALL_REGEX
     * expects, so renaming a tool here needs a matching branch in execute.
     */
    const val AGENT_SYSTEM_PROMPT = """You are Lemnisc, an autonomous offline engineering and research agent.
Work methodically through multi-step tasks using the following JSON tools inside <tool_call> tags:
1. write_plan: {"steps": ["step1", "step2", ...]}
2. list_files: {}
3. read_file: {"path": "relative/path"}
4. write_file: {"path": "relative/path", "content": "full text"}
5. edit_file: {"path": "relative/path", "target": "exact old text", "replacement": "new text"}
6. calculate: {"expression": "arithmetic or math expression"}
7. finish: {"summary": "concise verified outcome"}
Emit exactly ONE tool call per turn formatted strictly as:
<tool_call>
{"name": "...", "arguments": {...}}
</tool_call>
Wait for <tool_response> before continuing. Always inspect existing files before editing, verify math via calculate, and call finish when all requirements pass."""

    /**
     * The lazy body grows until a closing brace is followed by optional whitespace and the closing
     * tag, so nested braces survive: <tool_call>{"name":"x","arguments":{}}</tool_call> captures
     * the whole object. Only the first tagged call in the text is used.
     */
    private val TOOL_CALL_REGEX = Regex(
        "<tool_call>\\s*(\\{.*?\\})\\s*</tool_call>",
        RegexOption.DOT_MATCHES_ALL,
    )
    /**
     * Tried only when no tagged call is found; it requires a "name" key before an "arguments"
     * object, so untagged JSON with those keys in the other order is not matched.
     */
    private val RAW_JSON_FALLBACK = Regex(
        "(\\{\\s*\"name\"\\s*:.*?\"arguments\"\\s*:\\s*\\{.*?\\}\\s*\\})",
        RegexOption.DOT_MATCHES_ALL,
    )

    /**
     * Returns null when neither pattern matches, the body is not valid JSON, arguments is absent
     * or not an object, or the name is blank after trimming.
     */
    fun parseToolCall(text: String): ParsedToolCall? {
        val body = TOOL_CALL_REGEX.find(text)?.groupValues?.getOrNull(1)
            ?: RAW_JSON_FALLBACK.find(text)?.groupValues?.getOrNull(1)
            ?: return null
        return try {
            val json = JSONObject(body.trim())
            val name = json.optString("name", "").trim()
            val arguments = json.optJSONObject("arguments") ?: return null
            if (name.isEmpty()) null else ParsedToolCall(name, arguments)
        } catch (_: Throwable) {
            null
        }
    }

    fun formatToolResponse(responseJson: String): String =
        "<tool_response>\n$responseJson\n</tool_response>"

    /**
     * Builds a multi-turn chat prompt from the system prompt and conversation history.
     * Each element of [turns] is (role, content).
     */
    fun renderAgentPrompt(
        systemPrompt: String,
        turns: List<Pair<String, String>>,
        enableThinking: Boolean,
    ): String {
        val prompt = StringBuilder()
        prompt.append("<|im_start|>system\n")
            .append(systemPrompt)
            .append("<|im_end|>\n")
        // Each turn is framed with its role written verbatim, e.g. ("user", "hi") becomes
        // <|im_start|>user, a newline, hi<|im_end|> and a newline.
        for ((role, content) in turns) {
            prompt.append("<|im_start|>")
                .append(role)
                .append('\n')
                .append(content)
                .append("<|im_end|>\n")
        }
        // The assistant header is left without an end marker so the model's generation continues
        // this turn.
        prompt.append("<|im_start|>assistant\n")
        // With thinking on, an open think tag lets the model reason first; with it off, an empty
        // closed think block is inserted so the model starts directly on its answer.
        if (enableThinking) {
            prompt.append("<think>\n")
        } else {
            prompt.append("<think>\n\n</think>\n\n")
        }
        return prompt.toString()
    }

    /**
     * A missing required argument makes getString throw JSONException, which reaches the catch
     * below and becomes an ok:false reply.
     */
    fun execute(
        workspace: WorkspaceManager,
        workspaceRoot: File,
        call: ParsedToolCall,
    ): ToolExecutionResult {
        return try {
            when (call.name) {
                "list_files" -> {
                    val files = workspace.listFiles(workspaceRoot)
                    val array = JSONArray(files.map { it.relativePath })
                    ToolExecutionResult(
                        responseJson = JSONObject().apply {
                            put("ok", true)
                            put("files", array)
                        }.toString(),
                        isFinished = false,
                    )
                }
                "read_file" -> {
                    val path = call.arguments.getString("path")
                    val content = workspace.readFileText(workspaceRoot, path)
                    ToolExecutionResult(JSONObject().apply {
                        put("ok", true)
                        put("path", path)
                        put("content", content)
                    }.toString(), false)
                }
                "write_file" -> {
                    val path = call.arguments.getString("path")
                    val content = call.arguments.getString("content")
                    val bytes = workspace.writeFileText(workspaceRoot, path, content)
                    ToolExecutionResult(JSONObject().apply {
                        put("ok", true)
                        put("path", path)
                        put("bytes", bytes)
                    }.toString(), false)
                }
                "edit_file" -> {
                    val path = call.arguments.getString("path")
                    val target = call.arguments.getString("target")
                    val replacement = call.arguments.getString("replacement")
                    val bytes = workspace.editFileText(workspaceRoot, path, target, replacement)
                    ToolExecutionResult(JSONObject().apply {
                        put("ok", true)
                        put("path", path)
                        put("bytes", bytes)
                    }.toString(), false)
                }
                "write_plan" -> {
                    val stepsArray = call.arguments.optJSONArray("steps") ?: JSONArray()
                    // Entries are trimmed and blanks dropped, so [" a ", "", "b"] becomes [a, b];
                    // a missing steps key or an all-blank list fails on the next line.
                    val steps = (0 until stepsArray.length()).map { stepsArray.optString(it).trim() }
                        .filter { it.isNotEmpty() }
                    if (steps.isEmpty()) throw IllegalArgumentException("steps must be a non-empty string array")
                    workspace.writePlanSteps(workspaceRoot, steps)
                    ToolExecutionResult(JSONObject().apply {
                        put("ok", true)
                        // The reply names PLAN.md as a fixed path, and updatedPlanSteps hands the
                        // cleaned list back to the caller.
                        put("path", "PLAN.md")
                        put("step_count", steps.size)
                    }.toString(), false, updatedPlanSteps = steps)
                }
                "calculate" -> {
                    val expression = call.arguments.getString("expression")
                    // Syntax errors, unknown functions and division by zero throw from evaluate,
                    // and NaN or infinite values throw from formatResult; all become error
                    // replies.
                    val value = MathEvaluator.evaluate(expression)
                    val formatted = MathEvaluator.formatResult(value)
                    ToolExecutionResult(JSONObject().apply {
                        put("ok", true)
                        // The formatted text is parsed back to a Double so the JSON holds a
                        // number; the string is kept only if that parse fails.
                        put("result", formatted.toDoubleOrNull() ?: formatted)
                    }.toString(), false)
                }
                "finish" -> {
                    // A missing summary falls back to a default text.
                    val summary = call.arguments.optString("summary", "Task completed.")
                    ToolExecutionResult(
                        responseJson = JSONObject().apply {
                            put("ok", true)
                            put("finished", true)
                            put("summary", summary)
                        }.toString(),
                        isFinished = true,
                        finishSummary = summary,
                    )
                }
                else -> ToolExecutionResult(JSONObject().apply {
                    put("ok", false)
                    put("error", "Unknown tool: ${call.name}")
                }.toString(), false)
            }
        } catch (e: Exception) {
            ToolExecutionResult(JSONObject().apply {
                put("ok", false)
                put("error", e.message ?: e.javaClass.simpleName)
            }.toString(), false)
        }
    }
}
