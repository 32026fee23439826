/*
 * Names the four top-level tabs the app can show, in declaration order.
 */
package com.selritor.pocket.ui

enum class PocketTab {
    CHAT, AGENT, MODELS, SETTINGS
}
