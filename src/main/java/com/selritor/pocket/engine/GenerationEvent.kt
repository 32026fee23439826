/*
 * Events of text generation: text chunks with token counts, completion with throughput, or a
 * failure message.
 */
package com.selritor.pocket.engine

sealed interface GenerationEvent {
    data class TextDelta(
        val text: String,
        val tokenCount: Int,
    ) : GenerationEvent

    data class Completed(
        val tokenCount: Int,
        val tokensPerSecond: Double,
    ) : GenerationEvent

    data class Failed(
        val message: String,
    ) : GenerationEvent
}
