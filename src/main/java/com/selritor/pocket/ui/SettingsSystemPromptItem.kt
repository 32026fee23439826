/*
 * Shows the chat system prompt as an editable field under a divider and a label, inside the
 * settings list. The field is fully controlled: it displays cfg.systemPrompt and keeps no text of
 * its own, so a keystroke only stays visible once the caller passes back the updated config from
 * onUpdateConfig. If the caller does not recompose with that new config, typed text reverts.
 */
package com.selritor.pocket.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp

import com.selritor.pocket.model.InferenceConfig
import com.selritor.pocket.ui.theme.AllurePalette

@Composable
internal fun SettingsSystemPromptItem(
    cfg: InferenceConfig,
    onUpdateConfig: (InferenceConfig) -> Unit,
) {
    HorizontalDivider(thickness = 1.dp, color = AllurePalette.Rule)
    Spacer(Modifier.height(12.dp))
    Text(
        text = "CHAT SYSTEM PROMPT",
        style = MaterialTheme.typography.labelMedium,
        color = AllurePalette.Porcelain,
    )
    Spacer(Modifier.height(8.dp))
    // The change handler is remembered with cfg as a key, so it is rebuilt for each new config;
    // copying from an older cfg would overwrite other settings changed since.
    BasicTextField(
        value = cfg.systemPrompt,
        // Every edit pushes a copy of the config with the new prompt.
        onValueChange = remember(onUpdateConfig, cfg) { { onUpdateConfig(cfg.copy(systemPrompt = it)) } },
        textStyle = MaterialTheme.typography.bodySmall.copy(color = AllurePalette.Porcelain),
        cursorBrush = SolidColor(AllurePalette.Crimson),
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, AllurePalette.Rule, RoundedCornerShape(0.dp))
            .background(AllurePalette.SmokedPlum, RoundedCornerShape(0.dp))
            .padding(14.dp),
    )
}
