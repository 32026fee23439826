/*
 * Drives the agent tab end to end under Robolectric, with a model file in place before launch.
 * Each test loads tiny.gguf, types a goal that is itself a tool_call, starts the run, and checks
 * the status, plan, step log, workspace files and foreground-service intents that follow. Because
 * the goal is built with call, the first step executes that tool; the budget test's assertions
 * show every later step logged as a failed parse_retry, which is why an 8-step run pauses at its
 * budget. All state is read through agent, the agent part of the view model's current UI state.
 */
package com.selritor.pocket

import android.app.Notification
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.selritor.pocket.agent.AgentForegroundService
import com.selritor.pocket.agent.AgentRunStatus
import com.selritor.pocket.engine.LlamaEngine
import com.selritor.pocket.ui.PocketTab
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AgentTest {
    /**
     * Launches MainActivity; the tests reach its view model through compose.model.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The beforeStart rule is chained outside the compose rule, so tiny.gguf is in place before
     * MainActivity starts and the chat tab can offer LOAD tiny.gguf.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(beforeStart { modelFile("tiny.gguf") }).around(compose)

    /**
     * A getter, so each read returns the agent state current at that moment; polling lambdas such
     * as the one in waitForStatus depend on this.
     */
    private val agent get() = compose.model.uiState.value.agent

    /**
     * Wraps a tool name and its JSON arguments in the tool_call tag, e.g. call("finish",
     * {"summary":"All checks pass"}) gives <tool_call>{"name":"finish","arguments":{"summary":"All
     * checks pass"}}</tool_call>.
     */
    private fun call(name: String, arguments: String) = """<tool_call>{"name":"$name","arguments":$arguments}</tool_call>"""

    /**
     * Loads the first model from the chat tab and waits for its status before opening the agent
     * tab; RUN DOSE needs the loaded model to be enabled.
     */
    private fun openAgentWithModel() {
        compose.onNodeWithText("LOAD tiny.gguf").performClick()
        compose.waitForText("Loaded tiny.gguf")
        compose.onNodeWithText("AGENT").performClick()
    }

    /**
     * Types the goal, taps the budget chip whose label matches budget (the default 8 taps "8
     * STEPS"), then starts the run.
     */
    private fun run(goal: String, budget: Int = 8) {
        compose.onNode(hasSetTextAction()).performTextInput(goal)
        compose.onNodeWithText("$budget STEPS").performClick()
        compose.onNodeWithText("RUN DOSE").performClick()
    }

    private fun scrollTo(text: String) =
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))

    /**
     * Polls the live agent status until it matches or the timeout passes; the run advances on its
     * own, so tests wait rather than assert at once.
     */
    private fun waitForStatus(status: AgentRunStatus, timeoutMillis: Long = 30_000) =
        compose.waitUntil(timeoutMillis) { agent.status == status }

    /**
     * Without a model, GO TO MODELS switches the tab. Once a model is loaded, RUN DOSE stays
     * disabled until a goal exists. Picking a preset sets the workspace, closes the example list
     * and fills the goal, and later typed text lands in front of the preset.
     */
    @Test fun setUpFillsPresetsSelectsTheBudgetAndNeedsAModelAndAGoal() {
        compose.onNodeWithText("AGENT").performClick()
        compose.onNodeWithText("GO TO MODELS").performClick()
        assertEquals(PocketTab.MODELS, compose.model.uiState.value.activeTab)
        compose.onNodeWithText("CHAT").performClick()
        openAgentWithModel()
        compose.onNodeWithText("RUN DOSE").assertIsNotEnabled()
        compose.onNodeWithText("EXAMPLES").performClick()
        compose.onNodeWithText("Scaffold offline Python + Budget Spec").performClick()
        compose.onNodeWithText("WORKSPACE: budget-spec").assertExists()
        compose.onNodeWithText("Korean Project Plan + Doc Synthesis").assertDoesNotExist()
        assertTrue(agent.goalText.startsWith("Create a step-by-step plan via write_plan"))
        compose.onNodeWithText("RUN DOSE").assertIsEnabled()
        compose.onNodeWithText("24 STEPS").performClick()
        assertEquals(24, agent.maxSteps)
        compose.onNode(hasSetTextAction()).performTextInput("More. ")
        assertTrue(agent.goalText.startsWith("More. Create"))
    }

    @Test fun aRunExecutesToolsShowsPlanLogAndFilesAndStopsAtTheBudget() {
        openAgentWithModel()
        // The blank " " step is dropped: the plan shows only 1. Draft and 2. Check, and PLAN.md
        // lists two items.
        run(call("write_plan", """{"steps":["Draft"," ","Check"]}"""))
        // The first start intent is the run's foreground service; it is kept so the service can be
        // built from it at the end.
        val started = shadowOf(app).nextStartedService
        assertEquals(AgentForegroundService::class.java.name, started.component?.className)
        // Waits until the streamed text is non-blank and also drawn on screen, so streaming
        // reaches the UI and not just the state.
        compose.waitUntil(10_000) {
            val live = agent.liveTokensText
            live.isNotBlank() && compose.onAllNodesWithText(live).fetchSemanticsNodes().isNotEmpty()
        }
        compose.waitForText("EXECUTION PLAN")
        compose.onNodeWithText("1. Draft").assertExists()
        compose.onNodeWithText("2. Check").assertExists()
        waitForStatus(AgentRunStatus.PAUSED)
        assertEquals("Reached 8 step budget; press Resume to extend.", agent.statusDetail)
        // Eight entries for a budget of 8: the goal's write_plan succeeds, then seven parse_retry
        // steps fail.
        assertEquals(listOf("write_plan") + List(7) { "parse_retry" }, agent.steps.map { it.toolName })
        assertEquals(listOf(true) + List(7) { false }, agent.steps.map { it.ok })
        assertEquals("# Execution Plan\n\n- [ ] Draft\n- [ ] Check\n", File(app.filesDir, "workspaces").walk().first { it.name == "PLAN.md" }.readText())
        scrollTo("TOOL EXECUTION LOG (8)")
        scrollTo("STEP 1 · WRITE_PLAN")
        scrollTo("PLAN.md")
        // Drains the remaining start intents; each step restarts the service with new text, so the
        // last intent names step 8.
        val texts = generateSequence { shadowOf(app).nextStartedService }.map { it.getStringExtra("text") }.toList()
        assertEquals("Step 8: parse_retry", texts.last())
        // Running the command from the first intent shows the run's opening text, because the
        // service builds its notification from the extra of whichever intent started it.
        val service = Robolectric.buildService(AgentForegroundService::class.java, started).create().startCommand(0, 1).get()
        assertEquals("Running offline task in lemnisc-work", shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TEXT))
        // Pausing at the budget stops the foreground service.
        assertEquals(AgentForegroundService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
    }

    @Test fun writeFileAndFinishCompleteWithTheSummaryInTheBanner() {
        openAgentWithModel()
        run(call("finish", """{"summary":"All checks pass"}"""))
        waitForStatus(AgentRunStatus.COMPLETED)
        compose.waitForText("Agent completed: All checks pass")
        compose.onNodeWithText("COMPLETED · Completed in 1 steps").assertExists()
    }

    @Test fun aGenerationFailureEndsFailedWithTheEnginesMessage() {
        openAgentWithModel()
        runBlocking { LlamaEngine().systemInfo() } // a second engine's start forgets the loaded model
        // With the loaded model forgotten, the first generation fails and the run ends FAILED with
        // the engine's message in the status line.
        run(call("list_files", "{}"))
        waitForStatus(AgentRunStatus.FAILED)
        compose.waitForText("FAILED · no model loaded")
    }

    /**
     * Pause writes .lemnisc_session.json into the workspace. Each Resume then adds another 8
     * steps, reaching 8 and then 16, while the plan and the earlier steps stay as they were.
     */
    @Test fun pauseKeepsTheCheckpointAndResumeContinuesPastASpentBudget() {
        openAgentWithModel()
        run(call("write_plan", """{"steps":["Draft"]}"""))
        compose.waitUntil(15_000) { agent.steps.isNotEmpty() }
        compose.onNodeWithText("PAUSE").performClick()
        waitForStatus(AgentRunStatus.PAUSED)
        assertTrue(agent.statusDetail!!.startsWith("Paused cleanly at step"))
        val before = agent.steps.map { it.stepIndex }
        assertTrue(File(app.filesDir, "workspaces").walk().any { it.name == ".lemnisc_session.json" })
        compose.onNodeWithText("RESUME").performClick()
        compose.waitUntil(30_000) { agent.statusDetail == "Reached 8 step budget; press Resume to extend." }
        assertEquals(listOf("Draft"), agent.planSteps)
        // The steps logged before the pause remain first and unchanged after resuming.
        assertEquals(before, agent.steps.map { it.stepIndex }.take(before.size))
        compose.onNodeWithText("RESUME").performClick()
        compose.waitUntil(30_000) { agent.statusDetail == "Reached 16 step budget; press Resume to extend." }
        // Step indices continue across both resumes, so the sixteenth step has index 16.
        assertEquals(16, agent.steps.last().stepIndex)
    }

    @Test fun filesOpenInTheInspectorShareThroughTheProviderAndClear() {
        openAgentWithModel()
        // write_file creates notes/a.txt, then the run pauses at its 8-step budget with the file
        // listed.
        run(call("write_file", """{"path":"notes/a.txt","content":"hi there"}"""))
        waitForStatus(AgentRunStatus.PAUSED)
        scrollTo("notes/a.txt")
        compose.onNodeWithText("notes/a.txt").performClick()
        // Opening a file shows its content in the inspector; CLOSE hides it again.
        scrollTo("hi there")
        compose.onNodeWithText("CLOSE").performClick()
        compose.onNodeWithText("hi there").assertDoesNotExist()
        scrollTo("SHARE")
        compose.onNodeWithText("SHARE").performClick()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        @Suppress("DEPRECATION") val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // SHARE sends, inside a chooser, a content URI from the app's FileProvider that carries a
        // read grant and that the content resolver can read.
        assertEquals("content://${app.packageName}.fileprovider", "${uri.scheme}://${uri.authority}")
        assertEquals("hi there", app.contentResolver.openInputStream(uri)!!.bufferedReader().use { it.readText() })
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        scrollTo("CLEAR")
        // CLEAR resets the agent to IDLE and removes the workspace files both from disk and from
        // the list.
        compose.onNodeWithText("CLEAR").performClick()
        compose.waitForText("Workspace cleared.")
        assertEquals(AgentRunStatus.IDLE, agent.status)
        assertTrue(agent.files.isEmpty())
        assertFalse(File(app.filesDir, "workspaces").walk().any { it.name == "a.txt" })
        compose.onAllNodesWithText("notes/a.txt").assertCountEquals(0)
    }
}
