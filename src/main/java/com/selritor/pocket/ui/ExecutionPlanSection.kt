/*
 * Renders an agent's plan as one lazy-list item: a divider, a gap and a crimson heading, then a
 * bordered panel with one text line per step. The LazyItemScope receiver means it is called from
 * inside a lazy list's item block.
 */
package com.selritor.pocket.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selritor.pocket.ui.theme.AllurePalette

@Composable
internal fun LazyItemScope.ExecutionPlanSection(agent: AgentUiState) {
    HorizontalDivider(thickness = 1.dp, color = AllurePalette.Rule)
    Spacer(Modifier.height(10.dp))
    Text(
        "EXECUTION PLAN",
        color = AllurePalette.Crimson,
        style = MaterialTheme.typography.labelMedium,
    )
    Spacer(Modifier.height(8.dp))
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, AllurePalette.Rule, RoundedCornerShape(0.dp))
            .background(AllurePalette.SmokedPlum, RoundedCornerShape(0.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Numbering is one-based from the list position, so steps ["Fetch", "Parse"] show as "1.
        // Fetch" and "2. Parse". An empty list leaves the panel with only its border, background
        // and padding.
        agent.planSteps.forEachIndexed { index, step ->
            Text(
                "${index + 1}. $step",
                color = AllurePalette.Porcelain,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
