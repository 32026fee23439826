/*
 * Checks that the app opens on the chat tab with no model loaded, and that each tab label switches
 * to its screen's numbered header.
 */
package com.selritor.pocket

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(beforeStart()).around(rule)

    @Test fun startsOnChatAndEachTabLabelShowsItsScreen() {
        // The app starts on chat with no model loaded.
        rule.onNodeWithText("NO MODEL LOADED").assertExists()
        rule.onNodeWithText("AGENT").performClick()
        rule.onNodeWithText("02 / AUTONOMOUS LONG-HORIZON AGENT").assertExists()
        rule.onNodeWithText("MODELS").performClick()
        rule.onNodeWithText("03 / LEMNISC MODEL VAULT").assertExists()
        rule.onNodeWithText("RUNTIME").performClick()
        rule.onNodeWithText("04 / RUNTIME & ARCHITECTURE").assertExists()
        // Returning to CHAT last confirms that switching back works as well as switching away.
        rule.onNodeWithText("CHAT").performClick()
        rule.onNodeWithText("01 / OFFLINE CHAT").assertExists()
    }
}
