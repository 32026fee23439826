/*
 * Keeps the chat screen's two button labels as shared composable lambdas on one object; each
 * renders labelMedium text and inherits its colour from the container that invokes it.
 */
package com.selritor.pocket.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object `ComposableSingletons$ChatScreenKt` {
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Text(text = "OPEN MODELS",
            style = MaterialTheme.typography.labelMedium)
    }

    internal val lambda_2: @Composable RowScope.() -> Unit = {
        Text(text = "OPEN AGENT STUDIO",
            style = MaterialTheme.typography.labelMedium)
    }
}
