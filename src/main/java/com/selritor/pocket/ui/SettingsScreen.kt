/*
 * Builds the runtime settings list: the header, the temperature and max-token sliders, the
 * thinking switch, the chat system prompt and the footer with the engine's system information.
 * Every change goes back through onConfigChange as a new InferenceConfig.
 */
package com.selritor.pocket.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selritor.pocket.model.InferenceConfig
import com.selritor.pocket.ui.theme.AllurePalette

@Composable
fun SettingsScreen(
    state: PocketUiState,
    onConfigChange: (InferenceConfig) -> Unit,
    modifier: Modifier = Modifier,
) {
    val cfg = state.config
    LazyColumn(
        modifier = modifier.fillMaxSize().background(AllurePalette.Obsidian),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item(content = ComposableSingletonsSettingsScreen.header)
        item { TemperatureSliderItem(cfg, onConfigChange)(this) }
        item { MaxTokensSliderItem(cfg, onConfigChange)(this) }
        item { ThinkingSwitchItem(cfg, onConfigChange)(this) }
        item { SettingsSystemPromptItem(cfg, onConfigChange) }
        item { SettingsFooterItem(state) }
    }
}
