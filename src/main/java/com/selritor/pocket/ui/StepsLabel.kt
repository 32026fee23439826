/*
 * Draws a button label as one line of text giving the step count, so a count of 12 reads 12 STEPS,
 * laid out inside the receiving row.
 */
package com.selritor.pocket.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

class StepsLabel(
    private val steps: Int,
) : Function3<RowScope, Composer, Int, Unit> {
    @Composable
    override fun invoke(
        `$this$OutlinedButton`: RowScope,
        `$composer`: Composer?,
        `$changed`: Int,
    ) {
        Text(
            "$steps STEPS",
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
