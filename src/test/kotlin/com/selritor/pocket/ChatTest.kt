/*
 * Exercises the chat tab: loading, sending, streamed replies, stopping, clearing, error banners
 * and runtime settings. tiny.gguf is placed before launch in every test except those whose name
 * contains NoModel. The assertions expect each reply to repeat the prompt, so replies are checked
 * against what was sent. Taps go through the UI, while messages and settings are read from the
 * view model's uiState.
 */
package com.selritor.pocket

import android.Manifest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.selritor.pocket.ui.PocketTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Only withNoModelTheLoadButtonAndSendGoToModels matches NoModel, so it alone starts without a
     * model file.
     */
    @get:Rule val rules: RuleChain = RuleChain
        .outerRule(beforeStart { if (!it.methodName.contains("NoModel")) modelFile("tiny.gguf") })
        .around(compose)

    /**
     * "w1 w2 … w200", 200 words: long enough to stop mid-stream and to exceed a 128-token cap.
     */
    private val words = (1..200).joinToString(" ") { "w$it" }

    private fun loadFirst() {
        compose.onNodeWithText("LOAD tiny.gguf").performClick()
        compose.waitForText("Loaded tiny.gguf")
    }

    private fun send(text: String) {
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithText("SEND").performClick()
    }

    @Test fun bannerShowsTheErrorOverTheStatusAndATapDismissesIt() {
        // On start, the activity asks for POST_NOTIFICATIONS and nothing else.
        val asked = shadowOf(compose.activity).lastRequestedPermission.requestedPermissions
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.toList())
        compose.model.unloadModel()
        compose.waitForText("Model unloaded from memory.")
        // Sending with no model shows the error in place of the status, and tapping the banner
        // dismisses it.
        compose.model.sendUserMessage("hi")
        compose.waitForText("Download or load a Lemnisc GGUF model before chatting.")
        compose.onNodeWithText("Model unloaded from memory.").assertDoesNotExist()
        compose.onNodeWithText("Download or load a Lemnisc GGUF model before chatting.").performClick()
        compose.waitForNoText("DISMISS")
    }

    @Test fun emptyChatOpensModelsAndAgentAndLoadsTheFirstInstalledModel() {
        compose.onNodeWithText("OPEN MODELS").performClick()
        compose.waitForText("03 / LEMNISC MODEL VAULT")
        compose.onNodeWithText("CHAT").performClick()
        compose.onNodeWithText("OPEN AGENT STUDIO").performClick()
        compose.waitForText("02 / AUTONOMOUS LONG-HORIZON AGENT")
        compose.onNodeWithText("CHAT").performClick()
        loadFirst()
        compose.onNodeWithText("tiny").assertExists()
    }

    @Test fun withNoModelTheLoadButtonAndSendGoToModels() {
        // With nothing installed, the load button reads NO MODEL INSTALLED and opens the model
        // vault.
        compose.onNodeWithText("NO MODEL INSTALLED").performClick()
        compose.waitForText("03 / LEMNISC MODEL VAULT")
        compose.onNodeWithText("CHAT").performClick()
        // A blank message is ignored and leaves the chat tab in place. A real one sends the user
        // to MODELS with the error and records no message.
        send("   ")
        compose.onNodeWithText("01 / OFFLINE CHAT").assertExists()
        send("hello")
        compose.waitForText("Download or load a Lemnisc GGUF model before chatting.")
        assertEquals(PocketTab.MODELS, compose.model.uiState.value.activeTab)
        assertTrue(compose.model.uiState.value.messages.isEmpty())
    }

    @Test fun sendStreamsTheReplyAndThinkingHidesTheReasoning() {
        loadFirst()
        // Whitespace alone adds no YOU bubble.
        send("   ")
        compose.onNodeWithText("YOU").assertDoesNotExist()
        send("hello offline world $words")
        compose.waitForText("STOP")
        compose.waitForText("tok/s", substring = true)
        // Two nodes hold the text: the user bubble and the reply, which repeats the prompt.
        compose.onAllNodesWithText("hello offline world $words").assertCountEquals(2)
        compose.onNodeWithText("SEND").assertExists()

        // With thinking on, the thought and the content each hold the prompt, so revealing the
        // trace makes a third copy visible.
        compose.model.updateConfig(compose.model.uiState.value.config.copy(enableThinking = true))
        send("plan this")
        compose.waitUntil(15_000) { !compose.model.uiState.value.isGenerating }
        val reply = compose.model.uiState.value.messages.last()
        assertEquals("plan this" to "plan this", reply.thought to reply.content)
        compose.onNodeWithText("SHOW REASONING TRACE [+]").performClick()
        compose.onAllNodesWithText("plan this").assertCountEquals(3)
    }

    @Test fun stopEndsTheReplyEarlyAndClearEmptiesTheChat() {
        loadFirst()
        send(words)
        compose.waitForText("STOP")
        // Stops once at least w3 has streamed; the reply keeps the words so far and never reaches
        // w200.
        compose.waitUntil(5_000) { compose.model.uiState.value.messages.last().content.contains("w3 ") }
        compose.onNodeWithText("STOP").performClick()
        compose.waitForText("SEND")
        val reply = compose.model.uiState.value.messages.last().content
        assertTrue(reply, reply.startsWith("w1 w2 w3") && !reply.contains("w200"))
        compose.onNodeWithText("CLEAR").performClick()
        compose.waitForText("Conversation cleared.")
        compose.onNodeWithText("YOU").assertDoesNotExist()
        assertTrue(compose.model.uiState.value.messages.isEmpty())
    }

    @Test fun runtimeSettingsSnapAndTheNextSendUsesThem() {
        compose.onNodeWithText("RUNTIME").performClick()
        // Waits for the footer's system information, which shows the runtime list has been drawn.
        compose.waitForText("lemnisc_llama stand-in", substring = true)
        val sliders = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
        // The sliders snap: progress 0.537 becomes temperature 0.55, and max tokens 1000 becomes
        // 1024 while 150 becomes 128.
        sliders[0].performSemanticsAction(SemanticsActions.SetProgress) { it(0.537f) }
        assertEquals(0.55f, compose.model.uiState.value.config.temperature, 1e-6f)
        sliders[1].performSemanticsAction(SemanticsActions.SetProgress) { it(1000f) }
        assertEquals(1024, compose.model.uiState.value.config.maxTokens)
        sliders[1].performSemanticsAction(SemanticsActions.SetProgress) { it(150f) }
        assertEquals(128, compose.model.uiState.value.config.maxTokens)
        compose.onNode(isToggleable()).performClick()
        assertTrue(compose.model.uiState.value.config.enableThinking)
        // The only text field on this screen is the system prompt.
        compose.onNode(hasSetTextAction()).performTextReplacement("Be terse.")
        assertEquals("Be terse.", compose.model.uiState.value.config.systemPrompt)

        compose.onNodeWithText("CHAT").performClick()
        loadFirst()
        send(words)
        compose.waitUntil(15_000) { !compose.model.uiState.value.isGenerating }
        val reply = compose.model.uiState.value.messages.last()
        // With thinking on and a 128-token cap, all 128 words go to the thought, ending at w128,
        // and the answer is the stopped placeholder.
        assertEquals(128, reply.thought.trim().split(" ").size)
        assertFalse(reply.thought.contains("w129"))
        assertEquals("(stopped before output)", reply.content)
    }
}
