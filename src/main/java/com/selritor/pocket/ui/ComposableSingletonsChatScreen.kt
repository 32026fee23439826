/*
 * Keeps the chat screen's two button labels as shared composable lambdas on one object; each
 * renders labelMedium text and inherits its colour from the container that invokes it.
 */
package com.selritor.pocket.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsChatScreen {
    internal val openModelsLabel: @Composable RowScope.() -> Unit = {
        Text(text = "OPEN MODELS",
            style = MaterialTheme.typography.labelMedium)
    }

    internal val openAgentStudioLabel: @Composable RowScope.() -> Unit = {
        Text(text = "OPEN AGENT STUDIO",
            style = MaterialTheme.typography.labelMedium)
    }
}
