/*
 * Renders the agent's controls inside a lazy list item: a row of step-budget choices, a row of
 * action buttons picked from the model and run state, and an optional status line. The class only
 * reads the state snapshots it is given and reports taps through its callbacks, so nothing changes
 * on screen until the caller passes in new state. The budget buttons, the action row and the
 * status line all read the same agent status, which keeps them consistent within one composition.
 */
package com.selritor.pocket.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.selritor.pocket.agent.AgentRunStatus
import com.selritor.pocket.ui.theme.AllurePalette

/**
 * Every user action leaves through one of these lambdas. The two state objects are read-only
 * snapshots for a single composition.
 */
internal class AgentScreenItem(
  private val agent: AgentUiState,
  private val onSelectStepBudget: (Int) -> Unit,
  private val state: PocketUiState,
  private val onGoModels: () -> Unit,
  private val onPauseAgent: () -> Unit,
  private val onResumeAgent: () -> Unit,
  private val onClearWorkspace: () -> Unit,
  private val onStartAgent: () -> Unit,
) {
  /**
   * Declared as an extension on LazyItemScope, so it can only be called from within a lazy list
   * item's content. It emits its children directly into whatever layout calls it, with no wrapping
   * container of its own.
   */
  @Composable
  fun LazyItemScope.Content() {
            Text("MAX STEP HORIZON", color = AllurePalette.AshSilver, style = MaterialTheme.typography.labelMedium)
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
              // The budgets are a fixed set of 8, 16 and 24. A button is highlighted only when
              // agent.maxSteps equals its value exactly, so a maxSteps of 12 highlights none of
              // them. All three are disabled while the agent is RUNNING, which keeps the budget
              // from changing mid-run.
              listOf(8, 16, 24).forEach { budget ->
                OutlinedButton(
                  onClick = { onSelectStepBudget(budget) },
                  enabled = agent.status != AgentRunStatus.RUNNING,
                  shape = RoundedCornerShape(2.dp),
                  colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = if (agent.maxSteps == budget) AllurePalette.Wine else AllurePalette.SmokedPlum,
                    contentColor = if (agent.maxSteps == budget) AllurePalette.Porcelain else AllurePalette.AshSilver,
                  ),
                  border = BorderStroke(1.dp, if (agent.maxSteps == budget) AllurePalette.Champagne else AllurePalette.Rule),
                  content = { Text("$budget STEPS", maxLines = 2, textAlign = TextAlign.Center, style = MaterialTheme.typography.labelSmall) },
                )
              }
            }
            Spacer(Modifier.height(12.dp))
            // Action buttons depend on whether a model is loaded and on the agent's run status
            Row(
              horizontalArrangement = Arrangement.spacedBy(10.dp),
              verticalAlignment = Alignment.Top,
            ) {
              // Branch order matters. The missing-model check comes first, so with no active model
              // the user sees only GO TO MODELS, even if the status is RUNNING or PAUSED.
              when {
                state.activeModel == null ->
                  Button(
                    onClick = onGoModels,
                    shape = RoundedCornerShape(2.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = AllurePalette.Crimson, contentColor = AllurePalette.OnCrimson),
                    content = { Text("GO TO MODELS", maxLines = 2, textAlign = TextAlign.Center, style = MaterialTheme.typography.labelSmall) },
                  )

                agent.status == AgentRunStatus.RUNNING ->
                  Button(
                    onClick = onPauseAgent,
                    shape = RoundedCornerShape(2.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = AllurePalette.Wine, contentColor = AllurePalette.Porcelain),
                    content = { Text("PAUSE", maxLines = 2, textAlign = TextAlign.Center, style = MaterialTheme.typography.labelSmall) },
                  )

                // A paused run always offers CLEAR next to RESUME, whether or not any files or
                // steps exist.
                agent.status == AgentRunStatus.PAUSED -> {
                  Button(
                    onClick = onResumeAgent,
                    shape = RoundedCornerShape(2.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = AllurePalette.Crimson, contentColor = AllurePalette.OnCrimson),
                    content = { Text("RESUME", maxLines = 2, textAlign = TextAlign.Center, style = MaterialTheme.typography.labelSmall) },
                  )
                  OutlinedButton(
                    onClick = onClearWorkspace,
                    shape = RoundedCornerShape(2.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = AllurePalette.AshSilver),
                    border = BorderStroke(1.dp, AllurePalette.Rule),
                    content = { Text("CLEAR", maxLines = 2, textAlign = TextAlign.Center, style = MaterialTheme.typography.labelSmall) },
                  )
                }

                else -> {
                  // Start is enabled only when the goal has non-whitespace text and no model load
                  // or generation is under way. For example, a goal of "   " leaves the button
                  // disabled.
                  Button(
                    onClick = onStartAgent,
                    enabled = agent.goalText.isNotBlank() && !state.isLoadingModel && !state.isGenerating,
                    shape = RoundedCornerShape(2.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = AllurePalette.Crimson, contentColor = AllurePalette.OnCrimson),
                    content = { Text("RUN DOSE", maxLines = 2, textAlign = TextAlign.Center, style = MaterialTheme.typography.labelSmall) },
                  )
                  // CLEAR appears here only when there is something to clear, meaning at least one
                  // file or one step. A fresh, idle workspace shows just the start button.
                  if (agent.files.isNotEmpty() || agent.steps.isNotEmpty()) {
                    OutlinedButton(
                      onClick = onClearWorkspace,
                      shape = RoundedCornerShape(2.dp),
                      colors = ButtonDefaults.outlinedButtonColors(contentColor = AllurePalette.AshSilver),
                      border = BorderStroke(1.dp, AllurePalette.Rule),
                      content = { Text("CLEAR", maxLines = 2, textAlign = TextAlign.Center, style = MaterialTheme.typography.labelSmall) },
                    )
                  }
                }
              }
            }
            // The status line shows only when statusDetail is non-null and not blank. It pairs the
            // enum constant's name with the detail, for example "PAUSED · waiting".
            if (!agent.statusDetail.isNullOrBlank()) {
              Spacer(Modifier.height(8.dp))
              Text("${agent.status.name} · ${agent.statusDetail}", color = AllurePalette.Champagne, style = MaterialTheme.typography.labelSmall)
            }
  }
}
