/*
 * One chat turn: its speaker, its text, any separated reasoning, its speed and whether it is still
 * streaming.
 */
package com.selritor.pocket.model

data class ChatMessage(
    val id: Long,
    val role: ChatRole,
    val content: String,
    val thought: String = "",
    val tokensPerSec: Double? = null,
    val streaming: Boolean = false,
)
