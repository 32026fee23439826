/*
 * Renders one lazy-list item as a panel showing the inspected file's name, a CLOSE control and the
 * file's text. The name comes from the constructor string, but the body is read from the agent
 * state each time the item composes. Tapping CLOSE only calls the supplied callback, so the
 * callback's owner decides when the panel goes away.
 */
package com.selritor.pocket.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selritor.pocket.ui.theme.AllureFonts
import com.selritor.pocket.ui.theme.AllurePalette

/**
 * Holds what the item shows: the state that supplies the content, the displayed name and the close
 * handler.
 */
class InspectedFileItem(
    private val agent: AgentUiState,
    private val viewingFilePath: String,
    private val onCloseFileInspector: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Zero-radius shapes keep the corners square. The border and background come before the
        // padding, so the padding insets the content inside both.
        Column(
            Modifier
                .fillMaxWidth()
                .border(1.dp, AllurePalette.Champagne, RoundedCornerShape(0.dp))
                .background(AllurePalette.VelvetElevated, RoundedCornerShape(0.dp))
                .padding(14.dp),
            Arrangement.Top,
            Alignment.Start,
        ) {
            // SpaceBetween puts the name at the left edge and CLOSE at the right edge.
            Row(
                Modifier.fillMaxWidth(),
                Arrangement.SpaceBetween,
                Alignment.Top,
            ) {
                Text(
                    viewingFilePath,
                    color = AllurePalette.Champagne,
                    style = MaterialTheme.typography.labelMedium,
                )
                Text(
                    "CLOSE",
                    Modifier.clickable(onClick = onCloseFileInspector),
                    AllurePalette.Crimson,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            Spacer(Modifier.height(8.dp))
            // A monospaced font with a fixed size and line height keeps the columns of the file's
            // text lined up.
            Text(
                agent.viewingFileContent.orEmpty(),
                color = AllurePalette.Porcelain,
                fontFamily = AllureFonts.JetBrainsMono,
                fontSize = 11.5.sp,
                lineHeight = 16.sp,
            )
        }
    }
}
