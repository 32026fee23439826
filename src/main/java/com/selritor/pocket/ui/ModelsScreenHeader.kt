/*
 * Draws the top block of the models list: a cropped banner image, a section label, a two-line
 * headline, a device memory summary, and a full-width button that calls onImportLocal, closed by a
 * divider. It reads only state.memory and state.recommendedModelId, and looks the id up in
 * LemniscCatalog.models to show the recommended quant. As a LazyItemScope extension it is called
 * from inside a lazy list item, and it emits its elements in the order written.
 */
package com.selritor.pocket.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.BorderStroke
import com.selritor.pocket.R
import com.selritor.pocket.model.LemniscCatalog
import com.selritor.pocket.ui.theme.AllurePalette
import java.util.Locale

@Composable
internal fun LazyItemScope.ModelsScreenHeader(
    state: PocketUiState,
    onImportLocal: () -> Unit,
) {
    // ContentScale.Crop fills the full width at a fixed 175 dp height and trims the overflow. The
    // zero-radius clip and border keep square corners with a 1 dp outline.
    Image(painter = painterResource(R.drawable.method_allure), contentDescription = "Lemnisc archival prism artwork", modifier = Modifier.fillMaxWidth().height(175.dp).clip(RoundedCornerShape(0.dp)).border(1.dp, AllurePalette.RuleStrong, RoundedCornerShape(0.dp)), contentScale = ContentScale.Crop)
    Spacer(modifier = Modifier.height(12.dp))
    Text(text = "03 / LEMNISC MODEL VAULT", color = AllurePalette.Champagne, style = MaterialTheme.typography.labelMedium)
    Spacer(modifier = Modifier.height(4.dp))
    Text(text = "In your pocket,", color = AllurePalette.Porcelain, style = MaterialTheme.typography.headlineSmall)
    Text(text = "untethered.", color = AllurePalette.RoseGlow, style = MaterialTheme.typography.headlineSmall.copy(fontStyle = FontStyle.Italic))
    Spacer(modifier = Modifier.height(8.dp))
    val freeGb = state.memory.availableGb
    val totalGb = state.memory.totalGb
    // The result is null when no catalog entry's id equals recommendedModelId.
    val recommendedEntry = LemniscCatalog.models.firstOrNull { it.id == state.recommendedModelId }
    // When there is no match, the label shows a fixed quant string instead of leaving the field
    // blank.
    val recommendedVariant = recommendedEntry?.variant ?: "Q3_K_M"
    val deviceStats = String.format(Locale.US, "Device RAM: %.1f GiB free / %.1f GiB total \u00b7 Recommended: %s", freeGb, totalGb, recommendedVariant)
    Text(text = deviceStats, color = AllurePalette.AshSilver, style = MaterialTheme.typography.labelSmall)
    Spacer(modifier = Modifier.height(12.dp))
    val rounded = RoundedCornerShape(2.dp)
    val pearlBorder = BorderStroke(1.dp, AllurePalette.ChampagnePearl)
    val transparentContainer = ButtonDefaults.outlinedButtonColors(contentColor = AllurePalette.ChampagnePearl)
    // The button's label comes from a shared composable lambda and is not built here. Only the
    // border and content color are overridden.
    OutlinedButton(onClick = onImportLocal, modifier = Modifier.fillMaxWidth(), shape = rounded, colors = transparentContainer, border = pearlBorder, content = ComposableSingletonsModelsScreen.importLocalLabel)
    Spacer(modifier = Modifier.height(8.dp))
    HorizontalDivider(thickness = 1.dp, color = AllurePalette.HairlinePearl)
}
