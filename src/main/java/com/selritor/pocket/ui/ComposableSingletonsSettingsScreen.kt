/*
 * Provides the settings screen's header as a single composable lambda for a lazy list item, built
 * once with its object and reused on every read. It shows cropped artwork, a numbered section
 * label, a two-line headline and a usage note, and ends with a crimson divider. Every colour comes
 * from AllurePalette rather than from the ambient content colour.
 */
package com.selritor.pocket.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import com.selritor.pocket.R
import com.selritor.pocket.ui.theme.AllurePalette

object ComposableSingletonsSettingsScreen {
    /**
     * The image is 150 dp tall, shorter than the agent header's 175 dp, and has the same 1 dp
     * border. The 0 dp RoundedCornerShape passed to both clip and border keeps the picture and its
     * frame on one square outline. The body note is static text and does not read the current
     * settings, so it reads the same whatever values are configured.
     */
    internal val header: @Composable LazyItemScope.() -> Unit = {
        Image(
            painter = painterResource(R.drawable.method_allure),
            contentDescription = "Corvane archival precision artwork",
            modifier = Modifier
                .fillMaxWidth()
                .height(150.dp)
                .clip(RoundedCornerShape(0.dp))
                .border(1.dp, AllurePalette.RuleStrong, RoundedCornerShape(0.dp)),
            contentScale = ContentScale.Crop,
        )
        Spacer(modifier = Modifier.height(12.dp))
        Text(text = "04 / RUNTIME & ARCHITECTURE",
            style = MaterialTheme.typography.labelMedium,
            color = AllurePalette.Champagne)
        Spacer(modifier = Modifier.height(4.dp))
        Text(text = "Precision without",
            style = MaterialTheme.typography.headlineSmall,
            color = AllurePalette.Porcelain)
        Text(text = "compromise.",
            style = MaterialTheme.typography.headlineSmall.copy(fontStyle = FontStyle.Italic),
            color = AllurePalette.RoseGlow)
        Spacer(modifier = Modifier.height(6.dp))
        Text(
            text = "Reload the active model in the Models tab after changing Context Length, Threads, or Temperature. Use 4096+ for long-horizon multi-step agent runs.",
            style = MaterialTheme.typography.bodySmall,
            color = AllurePalette.AshSilver,
        )
        Spacer(modifier = Modifier.height(10.dp))
        HorizontalDivider(thickness = 1.dp, color = AllurePalette.Crimson)
    }
}
