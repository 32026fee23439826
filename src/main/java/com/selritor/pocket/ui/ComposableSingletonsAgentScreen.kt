/*
 * Holds the agent screen's fixed composable content as lambda values on one object: a header block
 * for a lazy list item and a set of button labels. Each value is built once when the object
 * initialises, so every read returns the same lambda instance, and none of them captures outside
 * state. The labels set no colour and take the content colour of whatever invokes them, while the
 * header sets every colour from AllurePalette.
 */
package com.selritor.pocket.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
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

object ComposableSingletonsAgentScreen {
    /**
     * Header for a lazy list item: a full-width 175 dp cropped image with a 1 dp border, then a
     * numbered section label, a two-line headline whose second line is italic and rose-coloured,
     * and a body summary. Clip and border both use a 0 dp RoundedCornerShape, so the picture and
     * its frame share one square outline; changing one radius without the other would let their
     * edges disagree. Spacers of 12, 4 and 8 dp set the vertical gaps between the blocks.
     */
    internal val header: @Composable LazyItemScope.() -> Unit = {
        Image(
            painter = painterResource(R.drawable.agent_allure),
            contentDescription = "Corvane archival autonomous agent artwork",
            modifier = Modifier
                .fillMaxWidth()
                .height(175.dp)
                .clip(RoundedCornerShape(0.dp))
                .border(1.dp, AllurePalette.RuleStrong, RoundedCornerShape(0.dp)),
            contentScale = ContentScale.Crop,
        )
        Spacer(modifier = Modifier.height(12.dp))
        Text(text = "02 / AUTONOMOUS LONG-HORIZON AGENT",
            style = MaterialTheme.typography.labelMedium,
            color = AllurePalette.Champagne)
        Spacer(modifier = Modifier.height(4.dp))
        Text(text = "Plan, write, edit,",
            style = MaterialTheme.typography.headlineSmall,
            color = AllurePalette.Porcelain)
        Text(text = "autonomously.",
            style = MaterialTheme.typography.headlineSmall.copy(fontStyle = FontStyle.Italic),
            color = AllurePalette.RoseGlow)
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = "Executes multi-step file generation, PLAN.md roadmaps, targeted edits, and math verification in an isolated device workspace with foreground persistence.",
            style = MaterialTheme.typography.bodySmall,
            color = AllurePalette.AshSilver,
        )
    }

    /**
     * The labels from here down only render labelMedium text. Their RowScope receiver matches the
     * content slot of Material3 buttons, so each can be passed straight in as button content.
     */
    internal val loadModelFirstLabel: @Composable RowScope.() -> Unit = {
        Text(text = "LOAD MODEL FIRST",
            style = MaterialTheme.typography.labelMedium)
    }

    internal val pauseAgentLabel: @Composable RowScope.() -> Unit = {
        Text(text = "PAUSE AGENT",
            style = MaterialTheme.typography.labelMedium)
    }

    internal val resumeRunLabel: @Composable RowScope.() -> Unit = {
        Text(text = "RESUME RUN",
            style = MaterialTheme.typography.labelMedium)
    }

    internal val resetLabel: @Composable RowScope.() -> Unit = {
        Text(text = "RESET",
            style = MaterialTheme.typography.labelMedium)
    }

    internal val launchAgentLabel: @Composable RowScope.() -> Unit = {
        Text(text = "LAUNCH AGENT",
            style = MaterialTheme.typography.labelMedium)
    }

    internal val clearWorkspaceLabel: @Composable RowScope.() -> Unit = {
        Text(text = "CLEAR WORKSPACE",
            style = MaterialTheme.typography.labelMedium)
    }
}
