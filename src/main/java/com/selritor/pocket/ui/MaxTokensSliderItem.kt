/*
 * Draws a labelled slider for the per-turn token limit as one lazy-list entry. It reads the
 * current limit from an immutable config snapshot and sends every adjusted copy to the callback.
 * The shown value changes only after the caller passes the new config back in.
 */
package com.selritor.pocket.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selritor.pocket.model.InferenceConfig
import com.selritor.pocket.ui.theme.AllurePalette
import kotlin.math.roundToInt

internal class MaxTokensSliderItem(
    private val cfg: InferenceConfig,
    private val onUpdateConfig: (InferenceConfig) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Text(
            "MAX TOKENS PER TURN: ${cfg.maxTokens}",
            color = AllurePalette.Porcelain,
            style = MaterialTheme.typography.labelMedium,
        )
        // A drag to 1000 gives 1000 / 64 = 15.625, which rounds to 16 and is sent as 1024. A
        // drag to 150 gives 2.34, which rounds to 2 and is sent as 128. The coerce keeps the
        // result within 128..2048.
        Slider(
            value = cfg.maxTokens.toFloat(),
            // Snap to multiples of 64 within the slider range
            onValueChange = {
                onUpdateConfig(cfg.copy(maxTokens = ((it / 64).roundToInt() * 64).coerceIn(128, 2048)))
            },
            valueRange = 128f..2048f,
            colors =
                SliderDefaults.colors(
                    thumbColor = AllurePalette.Crimson,
                    activeTrackColor = AllurePalette.Crimson,
                    inactiveTrackColor = AllurePalette.VelvetElevated,
                ),
        )
    }
}
