/*
 * Tests LlamaEngine's streaming. A private UTF-8 prefix decoder is reached by reflection, and a
 * real load then checks that cancelling the flow collector stops generation early.
 */
package com.selritor.pocket.engine

import com.selritor.pocket.model.InferenceConfig
import java.io.File
import java.nio.charset.CharsetDecoder
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LlamaEngineTest {
    /**
     * The method is private, so reflection opens it.
     */
    private val decode = LlamaEngine::class.java
        .getDeclaredMethod("decodeCompleteUtf8Prefix", ByteArray::class.java, CharsetDecoder::class.java)
        .apply { isAccessible = true }

    /**
     * Returns the decoded text paired with the number of bytes consumed.
     */
    private fun prefix(vararg bytes: Int): Pair<*, *> =
        decode.invoke(LlamaEngine(), ByteArray(bytes.size) { bytes[it].toByte() }, Charsets.UTF_8.newDecoder()) as Pair<*, *>

    @Test fun aCharacterSplitAcrossTokensIsHeldBackUntilWhole() {
        // E2 82 starts a three-byte character, so only "A" and 1 byte are consumed.
        assertEquals("A" to 1, prefix(0x41, 0xE2, 0x82))
        // A lone continuation byte decodes to nothing.
        assertEquals("" to 0, prefix(0x82))
        // E2 82 AC completes €, so 4 bytes are consumed.
        assertEquals("A\u20AC" to 4, prefix(0x41, 0xE2, 0x82, 0xAC))
        assertEquals("\u00E9" to 2, prefix(0xC3, 0xA9))
    }

    @Test fun aCollectorThatStopsEarlyStopsTheNativeGeneration() = runBlocking {
        val engine = LlamaEngine()
        val model = File.createTempFile("tiny", ".gguf").apply { writeText("GGUF weights") }
        assertTrue(engine.loadModel(model.path, InferenceConfig()).isSuccess)
        // 400 words stream for 8 s unless the cancelled collector stops them.
        val prompt = "<|im_start|>user\n" + (1..400).joinToString(" ") { "w$it" } + "<|im_end|>"
        val started = System.nanoTime()
        // take(1) cancels the collector after the first emission, and the elapsed time must stay
        // under 3 s.
        engine.generateStream(prompt, 1000).take(1).toList()
        assertTrue(System.nanoTime() - started < 3_000_000_000L)
    }
}
