/*
 * Renders one row of a lazy list of workspace files, taking the entry by index from the list given
 * at construction. A tap anywhere on the row goes to onInspectFile, while the nested SHARE label
 * sends its taps to onShareFile instead. The file's relative path and its formatted size sit in a
 * column that fills the width left over beside the label.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selritor.pocket.agent.WorkspaceFileInfo
import com.selritor.pocket.model.LemniscCatalog
import com.selritor.pocket.ui.theme.AllurePalette

/**
 * A WorkspaceFileInfo item within a lazy list.
 * Tapping the row inspects the file; the SHARE label calls onShareFile.
 */
class AgentFileListItem(
    private val items: List<WorkspaceFileInfo>,
    private val onInspectFile: (WorkspaceFileInfo) -> Unit,
    private val onShareFile: (WorkspaceFileInfo) -> Unit,
) {
    /**
     * Declared as an extension on LazyItemScope, so it must be called from inside a lazy list
     * item; index must lie within items, or items[index] throws.
     */
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // Both click lambdas capture this same entry, so inspect and share always act on the file
        // shown in the row.
        val file = items[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, AllurePalette.Rule, RoundedCornerShape(0.dp))
                .background(AllurePalette.SmokedPlum, RoundedCornerShape(0.dp))
                .clickable { onInspectFile(file) }
                .padding(horizontal = 14.dp, vertical = 11.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column all the width the spacer and SHARE label leave
            // free, so a long path wraps instead of pushing the label out of the row.
            Column(Modifier.weight(1f)) {
                Text(file.relativePath, color = AllurePalette.Porcelain, style = MaterialTheme.typography.bodyMedium)
                Text(LemniscCatalog.formatBytes(file.sizeBytes), color = AllurePalette.AshSilver, style = MaterialTheme.typography.labelSmall)
            }
            Spacer(Modifier.width(10.dp))
            // This inner clickable takes its own taps, so pressing SHARE does not also fire the
            // row's inspect handler.
            Text(
                text = "SHARE",
                modifier = Modifier
                    .clickable { onShareFile(file) }
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                color = AllurePalette.Champagne,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}
