/*
 * Draws a labelled temperature slider as one lazy-list entry. It only reads the config snapshot it
 * was built with and reports each change through the callback, so the thumb moves only once the
 * caller rebuilds the item with the config it got back.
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
import java.util.Locale
import kotlin.math.roundToInt

internal class TemperatureSliderItem(
    private val cfg: InferenceConfig,
    private val onUpdateConfig: (InferenceConfig) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Locale.US keeps a dot separator on every device locale, so 0.55 never shows as 0,55.
        Text(
            "TEMPERATURE: ${String.format(Locale.US, "%.2f", cfg.temperature)}",
            color = AllurePalette.Porcelain,
            style = MaterialTheme.typography.labelMedium,
        )
        // A drag to 0.537 gives 0.537 * 20 = 10.74, which rounds to 11 and is sent as 11 / 20
        // = 0.55. The 0..1.2 range therefore holds 25 reachable values.
        Slider(
            value = cfg.temperature,
            // Snap to steps of 0.05
            onValueChange = { onUpdateConfig(cfg.copy(temperature = (it * 20).roundToInt() / 20f)) },
            valueRange = 0f..1.2f,
            colors =
                SliderDefaults.colors(
                    thumbColor = AllurePalette.Crimson,
                    activeTrackColor = AllurePalette.Crimson,
                    inactiveTrackColor = AllurePalette.VelvetElevated,
                ),
        )
    }
}
