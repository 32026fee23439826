/*
 * Wraps a native llama library behind coroutine calls, running every native call except the stop
 * request on one dedicated single-threaded dispatcher. The library is loaded and initialised
 * lazily on first use, and unloadModel and resetConversation do nothing before that has happened.
 * During generation, nativeGenerate calls back once per token with raw UTF-8 bytes. These bytes
 * are buffered, and only complete characters are emitted as TextDelta events. A final Completed or
 * Failed event is parsed from the native result string.
 */
package com.selritor.pocket.engine

import com.selritor.pocket.model.InferenceConfig
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.CharsetDecoder
import java.nio.charset.CodingErrorAction
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

internal class LlamaEngine {
    /**
     * Volatile because requestStop reads this flag on the caller's thread, not the engine thread.
     */
    @Volatile private var initialized = false

    // One dedicated native thread for all native calls.
    private val engineDispatcher = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "lemnisc-llama-native").apply { priority = Thread.NORM_PRIORITY + 1 }
    }.asCoroutineDispatcher()

    /**
     * Not synchronised itself; loadModel, systemInfo and generateStream all reach it on the single
     * engine thread, so the load and nativeInit do not race.
     */
    private fun ensureInit() {
        if (!initialized) {
            System.loadLibrary("lemnisc_llama")
            nativeInit()
            // Set only after both steps return, so a throwing loadLibrary or nativeInit leaves it
            // false and the next call retries.
            initialized = true
        }
    }

    @Suppress("TooGenericExceptionCaught")
    suspend fun loadModel(path: String, config: InferenceConfig, plePath: String? = null): Result<Unit> =
        withContext(engineDispatcher) {
            // Any exception, including a failing library load, becomes a failed Result instead of
            // propagating.
            runCatching {
                ensureInit()
                val err = nativeLoadModel(
                    path = path,
                    plePath = plePath.orEmpty(),
                    nCtx = config.contextLength,
                    nThreads = config.threads,
                    temp = config.temperature,
                    topP = config.topP,
                )
                // The native load reports success as an empty string; any other text becomes the
                // exception message inside the failed Result.
                check(err.isEmpty()) { err }
            }
        }

    suspend fun unloadModel() = withContext(engineDispatcher) {
        if (initialized) nativeUnloadModel()
    }

    suspend fun resetConversation() = withContext(engineDispatcher) {
        if (initialized) nativeResetChat()
    }

    suspend fun systemInfo(): String = withContext(engineDispatcher) {
        ensureInit()
        nativeSystemInfo()
    }

    /**
     * Called directly rather than through the engine dispatcher, which stays occupied inside
     * nativeGenerate until generation returns.
     */
    fun requestStop() {
        if (initialized) nativeRequestStop()
    }

    /**
     * Streams the assistant response.
     *
     * Text is emitted only up to complete UTF-8 sequences; the remainder is sent
     * once generation ends. When the flow is closed, [requestStop] is invoked.
     */
    fun generateStream(prompt: String, maxTokens: Int): Flow<GenerationEvent> = callbackFlow {
        ensureInit()
        val buffer = ByteArrayOutputStream()
        val decoder = Charsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPLACE)
            .onUnmappableCharacter(CodingErrorAction.REPLACE)
        // Counts callbacks; it is the token count in each delta and the fallback total when the
        // stats lack one.
        var streamed = 0

        val callback = object : TokenCallback {
            override fun onToken(utf8Bytes: ByteArray) {
                // A collector that stopped collecting cancels this scope; the native loop is told.
                if (!isActive) requestStop()
                streamed++
                buffer.write(utf8Bytes)
                // Bytes held back from earlier tokens come first, so a character split across
                // tokens is decoded once it is complete.
                val pending = buffer.toByteArray()

                val (text, consumed) = decodeCompleteUtf8Prefix(pending, decoder)

                if (text.isNotEmpty()) {
                    trySend(GenerationEvent.TextDelta(text = text, tokenCount = streamed))
                    // Keeps only the undecoded tail; for example, 5 pending bytes with 3 consumed
                    // leaves 2 for the next token.
                    buffer.reset()
                    if (consumed > 0) buffer.write(pending, consumed, pending.size - consumed)
                }
            }
        }

        // Blocks the engine thread until generation finishes, invoking onToken synchronously along
        // the way.
        val stats = nativeGenerate(prompt, maxTokens, callback)
        val trailing = buffer.toByteArray()
        if (trailing.isNotEmpty()) {
            // Leftover incomplete bytes are decoded with replacement characters rather than
            // dropped.
            trySend(GenerationEvent.TextDelta(String(trailing, Charsets.UTF_8), streamed))
        }
        if (stats.startsWith("ERR:")) {
            trySend(GenerationEvent.Failed(stats.removePrefix("ERR:").trim()))
        } else {
            // Expected form is "tokens|milliseconds": "42|2000" gives 42 * 1000 / 2000 = 21 tokens
            // per second. Missing or unparsable fields fall back to the streamed count and 1 ms.
            val parts = stats.split("|")
            val generated = parts.getOrNull(0)?.toIntOrNull() ?: streamed
            val durationMs = parts.getOrNull(1)?.toDoubleOrNull() ?: 1.0
            val tps = if (durationMs > 0 && generated > 0) generated * 1000.0 / durationMs else 0.0
            trySend(GenerationEvent.Completed(generated, tps))
        }
        close()

        // callbackFlow requires awaitClose after the body; its block calls requestStop when the
        // channel closes.
        awaitClose { requestStop() }
    }.flowOn(engineDispatcher)

    /**
     * Returns the longest prefix ending on a character boundary, together with its byte length. It
     * scans back over trailing continuation bytes (10xxxxxx) to their lead byte and compares the
     * run with the length that lead announces. For example, a tail E2 82 has one continuation and
     * lead E2 announcing 3 bytes, so 1 + 1 < 3 and end moves to the lead, holding both bytes back.
     * An invalid lead counts as length 1.
     */
    @Throws(CharacterCodingException::class)
    private fun decodeCompleteUtf8Prefix(bytes: ByteArray, decoder: CharsetDecoder): Pair<String, Int> {
        if (bytes.isEmpty()) return "" to 0

        var end = bytes.size

        var continuationCount = 0
        var index = bytes.size - 1
        while (index >= 0 && (bytes[index].toInt() and 0xC0) == 0x80) {
            continuationCount++
            index--
        }

        if (index >= 0) {
            val lead = bytes[index].toInt() and 0xFF
            val expected = when {
                (lead and 0x80) == 0x00 -> 1
                (lead and 0xE0) == 0xC0 -> 2
                (lead and 0xF0) == 0xE0 -> 3
                (lead and 0xF8) == 0xF0 -> 4
                else -> 1
            }

            if (continuationCount + 1 < expected) {
                end = index
            }
        } else {
            // Only continuation bytes with no lead yet, so nothing can be decoded.
            end = 0
        }

        if (end <= 0) return "" to 0

        // Reset because the same decoder is reused for every token.
        decoder.reset()
        val decoded = decoder.decode(ByteBuffer.wrap(bytes, 0, end)).toString()
        return decoded to end
    }

    private external fun nativeInit()
    private external fun nativeLoadModel(
        path: String,
        plePath: String,
        nCtx: Int,
        nThreads: Int,
        temp: Float,
        topP: Float,
    ): String
    /**
     * Returns either "ERR:" followed by a message, or the stats string parsed in generateStream.
     */
    private external fun nativeGenerate(prompt: String, maxTokens: Int, callback: TokenCallback): String
    private external fun nativeResetChat()
    private external fun nativeUnloadModel()
    private external fun nativeSystemInfo(): String
    private external fun nativeRequestStop()
}
