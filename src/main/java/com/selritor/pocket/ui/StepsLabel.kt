/*
 * Draws a button label as one line of text giving the step count, so a count of 12 reads 12 STEPS,
 * laid out inside the receiving row.
 */
package com.selritor.pocket.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class StepsLabel(
    private val steps: Int,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            "$steps STEPS",
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
