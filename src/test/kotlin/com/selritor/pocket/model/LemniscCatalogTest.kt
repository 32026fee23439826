/*
 * Checks LemniscCatalog's chat prompt layout, splitting of thinking from answers, RAM-based model
 * choice, the GGUF header check and byte formatting, each against exact expected strings or ids.
 */
package com.selritor.pocket.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LemniscCatalogTest {
    private fun user(text: String) = ChatMessage(1, ChatRole.USER, text)
    private fun assistant(text: String) = ChatMessage(2, ChatRole.ASSISTANT, text)

    @Test fun promptLeavesOutABlankSystemPromptAndEmptyAssistantTurns() {
        // The blank system prompt and the whitespace-only assistant turn are dropped, user text is
        // trimmed, and with thinking off the prompt ends in an empty, closed think block.
        val prompt = LemniscCatalog.buildQwenChatPrompt("  ", listOf(user(" Hi "), assistant("  "), user("Again")), false)
        assertEquals(
            "<|im_start|>user\nHi<|im_end|>\n<|im_start|>user\nAgain<|im_end|>\n" +
                "<|im_start|>assistant\n<think>\n\n</think>\n\n",
            prompt,
        )
    }

    @Test fun promptEndsInAnOpenThinkBlockOnlyWithThinkingOn() {
        val prompt = LemniscCatalog.buildQwenChatPrompt("Be brief", listOf(user("Hi"), assistant("Yo")), true)
        assertEquals(
            "<|im_start|>system\nBe brief<|im_end|>\n<|im_start|>user\nHi<|im_end|>\n" +
                "<|im_start|>assistant\nYo<|im_end|>\n<|im_start|>assistant\n<think>\n",
            prompt,
        )
    }

    @Test fun splitThinkingRules() {
        // With thinking on and no closing tag, everything counts as thinking.
        assertEquals("plan" to "", LemniscCatalog.splitThinking("<think>\nplan", true))
        // With thinking off, a leading </think> and the blank lines after it are removed.
        assertEquals("" to "Hello", LemniscCatalog.splitThinking("</think>\n\nHello", false))
        // Only the first </think> splits. Later ones stay in the answer.
        assertEquals("plan" to "Hi </think> more", LemniscCatalog.splitThinking("<think>plan</think>\n\nHi </think> more", true))
    }

    @Test fun recommendationThresholds() {
        // The cut points are 15.5, 11.5, 7.5 and 5.5 GB, each inclusive. Anything lower, including
        // 0 and NaN, falls to q3_k_m.
        val ids = listOf(16.0, 15.5, 15.4, 11.5, 11.4, 7.5, 7.4, 5.5, 5.4, 0.0, Double.NaN)
            .map { LemniscCatalog.recommendModelIdForRamGb(it) }
        assertEquals(
            listOf(
                "qwen4-35b-a3b-balanced-q3_k_m", "qwen4-35b-a3b-balanced-q3_k_m", "qwen4-35b-a3b-edge-iq2_xs",
                "qwen4-35b-a3b-edge-iq2_xs", "lemnisc-v3-q4_k_m", "lemnisc-v3-q4_k_m", "lemnisc-v3-iq4_xs",
                "lemnisc-v3-iq4_xs", "lemnisc-v3-q3_k_m", "lemnisc-v3-q3_k_m", "lemnisc-v3-q3_k_m",
            ),
            ids,
        )
        // Every recommended id must exist in the catalog.
        assertTrue(ids.all { id -> LemniscCatalog.models.any { it.id == id } })
    }

    @Test fun ggufMagicNeedsTheFourCaseSensitiveBytes() {
        // Only the first four bytes matter, and the rest is ignored.
        assertTrue(LemniscCatalog.isValidGgufMagic("GGUF\u0003rest".toByteArray()))
        assertFalse(LemniscCatalog.isValidGgufMagic("GGU".toByteArray()))
        assertFalse(LemniscCatalog.isValidGgufMagic("gguf".toByteArray()))
        assertFalse(LemniscCatalog.isValidGgufMagic(ByteArray(0)))
    }

    @Test fun formatBytesUnits() {
        assertEquals("1023 B", LemniscCatalog.formatBytes(1023))
        assertEquals("1.0 MiB", LemniscCatalog.formatBytes(1024 * 1024))
        // 2,022,202,240 / 1,073,741,824 ≈ 1.883, shown as 1.88.
        assertEquals("1.88 GiB", LemniscCatalog.formatBytes(2_022_202_240L))
        assertEquals("10.73 GiB", LemniscCatalog.formatBytes(LemniscCatalog.QWEN4_ENGRAM_BYTES))
    }
}
