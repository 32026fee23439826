/*
 * Draws a divider-topped row that toggles the thinking-trace flag in the inference config. The row
 * has a two-line caption on the left and a switch on the right. The switch reads the flag from the
 * snapshot the item was built with. Each toggle sends a copy with only that flag changed, and
 * every other setting stays as it was in the snapshot. The switch shows the new state only after
 * the caller rebuilds the item with the config it got back.
 */
package com.selritor.pocket.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selritor.pocket.model.InferenceConfig
import com.selritor.pocket.ui.theme.AllurePalette

internal class ThinkingSwitchItem(
    private val cfg: InferenceConfig,
    private val onUpdateConfig: (InferenceConfig) -> Unit,
) {
    /**
     * The divider, spacer and row are emitted one after another into the calling item.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The rule and the 12dp gap set this block apart from the slider entries drawn above
        // it.
        HorizontalDivider(thickness = 1.dp, color = AllurePalette.Rule)
        Spacer(Modifier.height(12.dp))
        // SpaceBetween together with the weighted column pins the switch to the right edge.
        // CenterVertically keeps the switch level with the middle of the two text lines.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the text column all the width the switch does not use. Long
            // captions then wrap instead of pushing the switch out of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "THINKING TRACE (<think>)",
                    color = AllurePalette.Porcelain,
                    style = MaterialTheme.typography.labelMedium,
                )
                Text(
                    "Keep OFF for fastest direct mobile responses and strict JSON tool calls.",
                    color = AllurePalette.AshSilver,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The new checked Boolean goes straight into enableThinking, and no other config
            // field is touched.
            Switch(
                checked = cfg.enableThinking,
                onCheckedChange = { onUpdateConfig(cfg.copy(enableThinking = it)) },
                colors =
                    SwitchDefaults.colors(
                        checkedThumbColor = AllurePalette.OnCrimson,
                        checkedTrackColor = AllurePalette.Crimson,
                        uncheckedTrackColor = AllurePalette.VelvetElevated,
                        uncheckedThumbColor = AllurePalette.Porcelain,
                    ),
            )
        }
    }
}
