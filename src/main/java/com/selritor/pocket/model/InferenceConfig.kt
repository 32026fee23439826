/*
 * Holds generation settings with defaults: context and output token limits, sampling temperature
 * and top-p, thread count, the thinking toggle and the system prompt.
 */
package com.selritor.pocket.model

data class InferenceConfig(
    val contextLength: Int = 2048,
    // Leave two cores free, but use between 2 and 4 threads.
    val threads: Int = (Runtime.getRuntime().availableProcessors() - 2).coerceIn(2, 4),
    val temperature: Float = 0.6f,
    val topP: Float = 0.9f,
    val maxTokens: Int = 512,
    val enableThinking: Boolean = false,
    val systemPrompt: String = "You are Lemnisc, a concise, accurate offline assistant.",
)
