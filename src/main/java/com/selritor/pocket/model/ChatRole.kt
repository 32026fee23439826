/*
 * Speaker of a chat turn, either the user or the assistant.
 */
package com.selritor.pocket.model

enum class ChatRole {
    USER,
    ASSISTANT,
}
