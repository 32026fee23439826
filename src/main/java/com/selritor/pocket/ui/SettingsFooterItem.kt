/*
 * Draws the end of the settings list: a divider, a fixed heading, static contact and model lines
 * in monospace, and the runtime system information from PocketUiState when there is any.
 */
package com.selritor.pocket.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selritor.pocket.ui.theme.AllureFonts
import com.selritor.pocket.ui.theme.AllurePalette

@Composable
internal fun SettingsFooterItem(state: PocketUiState) {
    HorizontalDivider(thickness = 1.dp, color = AllurePalette.Rule)
    Spacer(Modifier.height(12.dp))
    Text(
        text = "EXAMPLE STUDIO · v3.1.0",
        style = MaterialTheme.typography.labelMedium,
        color = AllurePalette.Champagne,
    )
    Spacer(Modifier.height(6.dp))
    // Both static lines sit in one Text split by a newline, with an 18sp line height spacing them.
    Text(
        text = "Web: https://studio.example\nContact: contact@studio.example\nModel: ExampleStudio/Qwen4-35B-A3B-Example-GGUF",
        fontFamily = AllureFonts.JetBrainsMono,
        fontSize = 11.5.sp,
        color = AllurePalette.AshSilver,
        lineHeight = 18.sp,
    )
    // Nothing is drawn, not even the 10dp spacer, while systemInfoText is empty, so no blank gap
    // trails the footer.
    if (state.systemInfoText.isNotEmpty()) {
        Spacer(Modifier.height(10.dp))
        Text(
            text = state.systemInfoText,
            fontFamily = AllureFonts.JetBrainsMono,
            fontSize = 10.5.sp,
            color = AllurePalette.AshSilver,
            lineHeight = 15.sp,
        )
    }
}
