/*
 * Supplies the models screen's fixed composable content: button labels with a RowScope receiver
 * and one section heading for a lazy list item. Each lambda is created once along with the object
 * and captures nothing, so every read hands out the same instance.
 */
package com.selritor.pocket.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selritor.pocket.ui.theme.AllurePalette

object ComposableSingletonsModelsScreen {
    internal val importLocalLabel: @Composable RowScope.() -> Unit = {
        Text(text = "IMPORT LOCAL .GGUF FROM STORAGE",
            style = MaterialTheme.typography.labelMedium)
    }

    /**
     * Unlike the labels, this section heading sets its own champagne colour and adds 6 dp of top
     * padding above the text.
     */
    internal val localImportsHeading: @Composable LazyItemScope.() -> Unit = {
        Text(
            modifier = Modifier.padding(top = 6.dp),
            text = "LOCAL IMPORTS",
            style = MaterialTheme.typography.labelMedium,
            color = AllurePalette.Champagne,
        )
    }

    /**
     * catalogDeleteLabel and localDeleteLabel render identical DELETE text but are separate
     * instances, so editing one leaves the other unchanged.
     */
    internal val catalogDeleteLabel: @Composable RowScope.() -> Unit = {
        Text(text = "DELETE",
            style = MaterialTheme.typography.labelMedium)
    }

    internal val pauseDownloadLabel: @Composable RowScope.() -> Unit = {
        Text(text = "PAUSE DOWNLOAD",
            style = MaterialTheme.typography.labelMedium)
    }

    internal val localDeleteLabel: @Composable RowScope.() -> Unit = {
        Text(text = "DELETE",
            style = MaterialTheme.typography.labelMedium)
    }

    internal val downloadLabel: @Composable RowScope.() -> Unit = {
        Text(text = "DOWNLOAD GGUF",
            style = MaterialTheme.typography.labelMedium)
    }
}
