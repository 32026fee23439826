/*
 * Draws the top of the agent screen as one lazy list item: a divider, a row with the workspace
 * slug and a toggle for example presets, an optional list of presets, and a bordered multi-line
 * goal editor. The shared showPresets state controls both the toggle label and whether the presets
 * appear. The agent state supplies the slug and goal that are shown, and every edit goes back out
 * through onUpdateWorkspaceSlug and onUpdateGoal instead of being kept here.
 */
package com.selritor.pocket.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp

import com.selritor.pocket.ui.theme.AllurePalette

/** Workspace header, example presets and the goal input field of the agent screen. */
internal class AgentScreenItemContent(
    private val agent: AgentUiState,
    private val showPresets: MutableState<Boolean>,
    private val onUpdateWorkspaceSlug: (String) -> Unit,
    private val onUpdateGoal: (String) -> Unit,
) {
    /**
     * Declared as a LazyItemScope extension, so it can only be called inside an item block of a
     * lazy list, although nothing here reads that scope.
     */
    @Composable
    fun LazyItemScope.Content() {
        HorizontalDivider(thickness = 1.dp, color = AllurePalette.Crimson)
        Spacer(Modifier.height(12.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "WORKSPACE: ${agent.workspaceSlug}",
                color = AllurePalette.Porcelain,
                style = MaterialTheme.typography.labelMedium
            )
            // Clicking flips showPresets, which recomposes both this label and the preset column
            // below; for example, false becomes true, the label reads HIDE EXAMPLES and two
            // presets appear.
            Text(
                text = if (showPresets.value) "HIDE EXAMPLES" else "EXAMPLES",
                modifier = Modifier.clickable { showPresets.value = !showPresets.value },
                color = AllurePalette.Champagne,
                style = MaterialTheme.typography.labelMedium
            )
        }

        // Each preset fills in workspace and goal, then closes the list
        if (showPresets.value) {
            Spacer(Modifier.height(8.dp))
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The slug is set first, then the goal, then the flag is cleared, so one tap
                // replaces both fields and hides the presets.
                PresetRow("Scaffold offline Python + Budget Spec") {
                    onUpdateWorkspaceSlug("budget-spec")
                    onUpdateGoal("Create a step-by-step plan via write_plan, write a clean budget calculator script budget.py, use calculate to evaluate 12 * 149.5 * 1.1, write a summary report to REPORT.md with the exact total, and call finish.")
                    showPresets.value = false
                }
                // Same three steps with a different slug and a goal written in Korean; any new
                // preset should also clear showPresets so the list closes after a choice.
                PresetRow("Korean Project Plan + Doc Synthesis") {
                    onUpdateWorkspaceSlug("korea-launch")
                    onUpdateGoal("write_plan으로 프로젝트 계획을 세운 뒤 ARCHITECTURE.md와 CHECKLIST.md를 작성하고, calculate로 (2400 * 3) + 512 메모리 합계를 검증해 RESULT.md에 기록한 다음 finish 하세요.")
                    showPresets.value = false
                }
            }
        }

        Spacer(modifier = Modifier.height(10.dp))
        // Zero-radius shapes give the border and background square corners, and because padding
        // comes after the border, the content sits 14 dp inside it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, AllurePalette.Rule, RoundedCornerShape(0.dp))
                .background(AllurePalette.SmokedPlum, RoundedCornerShape(0.dp))
                .padding(14.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Placeholder shown while the goal is empty
            if (agent.goalText.isEmpty()) {
                // Drawn before the text field in the same Box, so the field overlays it at
                // TopStart; as soon as goalText holds one character, the placeholder leaves the
                // composition.
                Text(
                    text = "Describe a multi-step engineering, writing, planning, or calculation goal...",
                    color = AllurePalette.AshSilver,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // The field has no local state: it shows agent.goalText and passes each edit straight
            // to onUpdateGoal, so typed text only appears once the caller feeds the new goal back
            // through agent. It grows from 3 to 6 visible lines.
            BasicTextField(
                value = agent.goalText,
                onValueChange = onUpdateGoal,
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyMedium.copy(color = AllurePalette.Porcelain),
                cursorBrush = SolidColor(AllurePalette.Crimson),
                minLines = 3,
                maxLines = 6
            )
        }
    }
}
