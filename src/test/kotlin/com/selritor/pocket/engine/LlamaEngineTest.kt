package com.selritor.pocket.engine

import java.nio.charset.CharsetDecoder
import org.junit.Assert.assertEquals
import org.junit.Test

class LlamaEngineTest {
    private val decode = LlamaEngine::class.java
        .getDeclaredMethod("decodeCompleteUtf8Prefix", ByteArray::class.java, CharsetDecoder::class.java)
        .apply { isAccessible = true }

    private fun prefix(vararg bytes: Int): Pair<*, *> =
        decode.invoke(LlamaEngine(), ByteArray(bytes.size) { bytes[it].toByte() }, Charsets.UTF_8.newDecoder()) as Pair<*, *>

    @Test fun aCharacterSplitAcrossTokensIsHeldBackUntilWhole() {
        assertEquals("A" to 1, prefix(0x41, 0xE2, 0x82))
        assertEquals("" to 0, prefix(0x82))
        assertEquals("A\u20AC" to 4, prefix(0x41, 0xE2, 0x82, 0xAC))
        assertEquals("\u00E9" to 2, prefix(0xC3, 0xA9))
    }
}
