/*
 * Exercises the agent tool layer against a real temporary workspace under Robolectric. Tests go
 * through run, which wraps a tool name and JSON arguments in a ParsedToolCall and passes it to
 * AgentToolExecutor.execute with the shared workspace and root. Tool failures come back as JSON
 * replies with ok false and an error, while direct WorkspaceManager calls throw. In the all-tools
 * test the calls must stay in order, since each reads files the earlier ones wrote.
 */
package com.selritor.pocket.agent

import java.io.File
import java.nio.file.Files
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AgentToolExecutorTest {
    /**
     * JUnit 4 creates a new instance for each test method, so each test gets its own temporary
     * folder and never lists another test's files.
     */
    private val workspace = WorkspaceManager(Files.createTempDirectory("ws").toFile())
    private val root = workspace.getWorkspaceRoot("unit")

    /**
     * Returns the raw result, for checks on updatedPlanSteps, isFinished or finishSummary rather
     * than on the reply text.
     */
    private fun run(name: String, arguments: String) =
        AgentToolExecutor.execute(workspace, root, ParsedToolCall(name, JSONObject(arguments)))

    private fun reply(name: String, arguments: String) = JSONObject(run(name, arguments).responseJson)

    @Test fun parsesTaggedAndUntaggedCallsAndRejectsBadOnes() {
        // Text before the tag and spaces inside it are tolerated.
        val tagged = AgentToolExecutor.parseToolCall("""Sure.<tool_call> {"name":"read_file","arguments":{"path":"a"}} </tool_call>""")
        assertEquals("read_file" to "a", tagged?.name to tagged?.arguments?.getString("path"))
        assertEquals("list_files", AgentToolExecutor.parseToolCall("""{"name": "list_files", "arguments": {}}""")?.name)
        assertNull(AgentToolExecutor.parseToolCall("""<tool_call>{"name":"x","arguments":{</tool_call>"""))
        // A name that is only whitespace counts as missing.
        assertNull(AgentToolExecutor.parseToolCall("""<tool_call>{"name":" ","arguments":{}}</tool_call>"""))
        // This is the object from the line above with its keys swapped, and it gives null, so
        // untagged detection depends on key order in the text.
        assertNull(AgentToolExecutor.parseToolCall("""{"arguments": {}, "name": "list_files"}"""))
    }

    @Test fun eachToolRepliesAndOnlyFinishFinishes() {
        // Steps are trimmed and blanks dropped, so [" a ","","b"] becomes [a, b] and is also
        // written to PLAN.md as unchecked items.
        val plan = run("write_plan", """{"steps":[" a ","","b"]}""")
        assertEquals(listOf("a", "b"), plan.updatedPlanSteps)
        assertEquals("# Execution Plan\n\n- [ ] a\n- [ ] b\n", File(root, "PLAN.md").readText())
        assertEquals(5, reply("write_file", """{"path":"d/n.txt","content":"hello"}""").getInt("bytes"))
        assertEquals("hello", reply("read_file", """{"path":"d/n.txt"}""").getString("content"))
        reply("edit_file", """{"path":"d/n.txt","target":"ell","replacement":"ELL"}""")
        assertEquals("hELLo", File(root, "d/n.txt").readText())
        // PLAN.md from the plan step is listed too, and JSONArray.toString escapes the slash as
        // \/.
        assertEquals("""["PLAN.md","d\/n.txt"]""", reply("list_files", "{}").getJSONArray("files").toString())
        // 12 × 149.5 = 1794, and 1794 × 1.1 = 1973.4, within floating-point tolerance.
        assertEquals(1973.4, reply("calculate", """{"expression":"12 * 149.5 * 1.1"}""").getDouble("result"), 1e-9)
        val finish = run("finish", """{"summary":"done"}""")
        assertTrue(finish.isFinished)
        assertEquals("done", finish.finishSummary)
        assertTrue(listOf(plan, run("list_files", "{}")).none { it.isFinished })
    }

    @Test fun failuresBecomeOkFalseReplies() {
        assertEquals("Unknown tool: fly", reply("fly", "{}").getString("error"))
        // A missing content argument gives ok false, not an exception.
        assertEquals(false, reply("write_file", """{"path":"x.txt"}""").getBoolean("ok"))
        assertEquals(false, reply("write_plan", """{"steps":[" "]}""").getBoolean("ok"))
        // The evaluator's ArithmeticException reaches the reply as its message.
        assertEquals("Division by zero", reply("calculate", """{"expression":"1/0"}""").getString("error"))
    }

    @Test fun workspaceRefusesEscapesTruncatesReadsAndNeedsEditTargets() {
        // Unlike tool calls, WorkspaceManager throws directly on a path that leaves the root.
        assertThrows(SecurityException::class.java) { workspace.resolveSafePath(root, "../outside.txt") }
        workspace.writeFileText(root, "long.txt", "x".repeat(20))
        // maxChars 8 keeps 8 of the 20 characters and appends the marker.
        assertEquals("x".repeat(8) + "\n...[truncated]", workspace.readFileText(root, "long.txt", maxChars = 8))
        assertEquals(
            "Target text not found in long.txt",
            assertThrows(IllegalArgumentException::class.java) { workspace.editFileText(root, "long.txt", "y", "z") }.message,
        )
        assertEquals(listOf("long.txt"), workspace.listFiles(root).map { it.relativePath })
    }

    @Test fun checkpointRoundTrip() {
        // Save takes the flag after the plan steps, while RestoredCheckpoint takes it before them,
        // and data-class equality compares every field.
        workspace.saveSessionCheckpoint(root, "goal", 8, 3, listOf("a"), false, listOf("user" to "hi", "assistant" to "yo"))
        assertEquals(
            WorkspaceManager.RestoredCheckpoint("goal", 8, 3, false, listOf("a"), listOf("user" to "hi", "assistant" to "yo")),
            workspace.loadSessionCheckpoint(root),
        )
        // Saving a checkpoint adds nothing that listFiles reports.
        assertTrue(workspace.listFiles(root).isEmpty())
    }
}
