/*
 * Carries one parsed tool call: its name and JSON arguments.
 */
package com.selritor.pocket.agent

import org.json.JSONObject

data class ParsedToolCall(
    val name: String,
    val arguments: JSONObject,
)
