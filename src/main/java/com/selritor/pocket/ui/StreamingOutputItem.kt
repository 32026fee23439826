/*
 * Shows an agent's liveTokensText as one lazy-list item, in a full-width bordered box using a
 * monospaced font.
 */
package com.selritor.pocket.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selritor.pocket.ui.theme.AllureFonts
import com.selritor.pocket.ui.theme.AllurePalette

@Composable
internal fun LazyItemScope.StreamingOutputItem(agent: AgentUiState) {
    // Border and background come before padding, so both cover the whole box and the 12 dp inset
    // only pushes the text inward.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, AllurePalette.Champagne)
            .background(AllurePalette.VelvetElevated)
            .padding(12.dp),
    ) {
        Text(
            text = agent.liveTokensText,
            color = AllurePalette.Porcelain,
            fontSize = 11.5.sp,
            fontFamily = AllureFonts.JetBrainsMono,
            lineHeight = 16.sp,
        )
    }
}
