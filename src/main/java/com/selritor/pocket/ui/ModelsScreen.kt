/*
 * Builds the model management list: a header, one entry per catalog model, then a separate section
 * for files imported by the user. ModelsScreen indexes the installed files by filename so that
 * each catalog spec is shown either through LocalModelItemContent, when a matching file is installed,
 * or through ModelsScreenItemContent. CatalogModelCard holds no state of its own. It turns a spec, an
 * optional installed file and the load and download flags into a bordered card. Every action is
 * passed upward through callbacks, and the action row shows exactly one mode at a time.
 */
package com.selritor.pocket.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selritor.pocket.data.DownloadProgress
import com.selritor.pocket.data.LocalModelFile
import com.selritor.pocket.model.LemniscCatalog
import com.selritor.pocket.model.LemniscModelSpec
import com.selritor.pocket.ui.theme.AllurePalette
import java.util.Locale

@Composable
fun ModelsScreen(
    state: PocketUiState,
    onDownload: (LemniscModelSpec) -> Unit,
    onCancelDownload: () -> Unit,
    onLoad: (LocalModelFile) -> Unit,
    onUnload: () -> Unit,
    onDelete: (LocalModelFile) -> Unit,
    onImportLocal: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // associateBy keeps the last file for each filename, so if two installed files share a name,
    // only the later one is matched to a catalog spec.
    val installedByName = state.installedModels.associateBy { it.filename }
    // Custom imports are filtered separately from the filename lookup, so this list does not
    // depend on whether an import matches a catalog spec.
    val customImports = state.installedModels.filter { it.isCustomImport }

    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(AllurePalette.Obsidian),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The header is the first item, so it scrolls away with the list instead of staying
        // pinned.
        item { ModelsScreenHeader(state, onImportLocal) }
        // Keys must be unique across the whole LazyColumn, which includes the imported file ids
        // below. The let block returns Unit, which is never null, so the elvis branch runs only
        // when no installed file has this spec's filename.
        itemsIndexed(LemniscCatalog.models, key = { _, spec -> spec.id }) { index, spec ->
            installedByName[spec.filename]?.let { file ->
                LocalModelItemContent(listOf(file), state, onUnload, onLoad, onDelete)(this, 0)
            } ?: ModelsScreenItemContent(
                    LemniscCatalog.models, installedByName, state,
                    onDownload, onCancelDownload, onLoad, onUnload, onDelete,
                )(this, index)
        }
        // The section header and its items are added only when at least one import exists, so an
        // empty list leaves no empty heading.
        if (customImports.isNotEmpty()) {
            item(content = ComposableSingletonsModelsScreen.localImportsHeading)
            // Each row is keyed by the file id, which lets Compose keep a row's state when imports
            // are added or removed.
            itemsIndexed(customImports, key = { _, file -> file.id }) { index, _ -> LocalModelItemContent(customImports, state, onUnload, onLoad, onDelete)(this, index) }
        }
    }
}

/**
 * The card takes plain values and zero-argument callbacks, so the caller decides which spec and
 * file each action applies to.
 */
@Composable
internal fun CatalogModelCard(
    spec: LemniscModelSpec,
    file: LocalModelFile?,
    isLoaded: Boolean,
    isRecommended: Boolean,
    isLoadingModel: Boolean,
    progress: DownloadProgress?,
    isBusy: Boolean,
    onDownload: () -> Unit,
    onCancelDownload: () -> Unit,
    onLoad: () -> Unit,
    onUnload: () -> Unit,
    onDelete: () -> Unit,
) {
    // A loaded model gets a 2 dp crimson border and every other card a 1 dp rule-colored one. Both
    // shapes use 0 dp corners, so the card stays square.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(
                if (isLoaded) 2.dp else 1.dp,
                if (isLoaded) AllurePalette.Crimson else AllurePalette.Rule,
                RoundedCornerShape(0.dp)
            )
            .background(AllurePalette.SmokedPlum, RoundedCornerShape(0.dp))
            .padding(16.dp),
    ) {
        // Title row
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title all the width left over, so the size label on the right
            // is always laid out at full width.
            Text(
                "${spec.generation} \u00B7 ${spec.variant}",
                color = AllurePalette.Porcelain,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f),
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = LemniscCatalog.formatBytes(spec.sizeBytes),
                color = AllurePalette.Champagne,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        Spacer(Modifier.height(4.dp))

        // Target note, prefixed when recommended for this device
        Text(
            if (isRecommended) "RECOMMENDED FOR DEVICE \u00B7 ${spec.hardwareGuidance}"
            else spec.hardwareGuidance,
            color = if (isRecommended) AllurePalette.Champagne else AllurePalette.AshSilver,
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(4.dp))

        // Metrics
        Text(
            "PPL ${spec.perplexityWiki2}  \u00B7  GSM8K ${spec.perplexityPassRate}  \u00B7  Agent ${spec.agent20Ratio}  \u00B7  JBB ${spec.toolCallingRatio}",
            color = AllurePalette.AshSilver,
            style = MaterialTheme.typography.labelSmall,
        )

        // Download progress
        if (progress != null) {
            Spacer(Modifier.height(10.dp))
            // The progress lambda reads fraction when the indicator draws, so frequent progress
            // updates do not rebuild the whole card.
            LinearProgressIndicator(
                progress = { progress.fraction },
                modifier = Modifier.fillMaxWidth().height(4.dp),
                color = AllurePalette.Crimson,
                trackColor = AllurePalette.VelvetElevated,
            )
            Spacer(Modifier.height(6.dp))
            // Locale.US keeps a dot as the decimal separator. Dividing by 1,048,576 turns bytes
            // per second into MiB per second, so 3,145,728 B/s shows as "3.0 MiB/s".
            Text(
                text = String.format(
                    Locale.US,
                    "%s / %s  (%.1f MiB/s)",
                    LemniscCatalog.formatBytes(progress.downloadedBytes),
                    LemniscCatalog.formatBytes(progress.totalBytes),
                    progress.bytesPerSecond / 1_048_576.0,
                ),
                color = AllurePalette.Champagne,
                style = MaterialTheme.typography.labelSmall,
            )
        }

        Spacer(Modifier.height(12.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The branches are checked in order, so an active download wins over an installed file
            // and the card then offers only CANCEL.
            when {
                progress != null -> {
                    OutlinedButton(
                        onClick = onCancelDownload,
                        shape = RoundedCornerShape(2.dp),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = AllurePalette.Porcelain),
                        border = BorderStroke(1.dp, AllurePalette.Porcelain),
                        content = ComposableSingletonsModelsScreen.pauseDownloadLabel,
                    )
                }
                file != null -> {
                    // One button switches between load and unload. It is disabled while any model
                    // is loading, which stops a second load from being started.
                    Button(
                        onClick = if (isLoaded) onUnload else onLoad,
                        enabled = !isLoadingModel,
                        shape = RoundedCornerShape(2.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = if (isLoaded) AllurePalette.Wine else AllurePalette.Crimson,
                            contentColor = if (isLoaded) AllurePalette.Porcelain else AllurePalette.OnCrimson,
                        ),
                    ) {
                        Text(
                            when {
                                // isLoadingModel is tested first, so the label reads LOADING...
                                // even on a card that is already loaded.
                                isLoadingModel -> "LOADING..."
                                isLoaded -> "UNLOAD"
                                else -> "LOAD MODEL"
                            },
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                    // DELETE appears only when a file exists and no download is running for this
                    // card.
                    OutlinedButton(
                        onClick = onDelete,
                        shape = RoundedCornerShape(2.dp),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = AllurePalette.AshSilver),
                        border = BorderStroke(1.dp, AllurePalette.Rule),
                        content = ComposableSingletonsModelsScreen.catalogDeleteLabel,
                    )
                }
                else -> {
                    // Download is disabled while isBusy is true, so a new download cannot start
                    // from this card until that flag clears.
                    Button(
                        onClick = onDownload,
                        enabled = !isBusy,
                        shape = RoundedCornerShape(2.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = AllurePalette.Crimson,
                            contentColor = AllurePalette.OnCrimson,
                        ),
                        content = ComposableSingletonsModelsScreen.downloadLabel,
                    )
                }
            }
        }
    }
}
