/*
 * Button label reading UNLOAD while a model is loaded and LOAD otherwise, in labelMedium style. It
 * is meant for a button's content row.
 */
package com.selritor.pocket.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun RowScope.LoadButtonLabel(
    isLoaded: Boolean,
) {
    Text(text = if (isLoaded) "UNLOAD" else "LOAD", style = MaterialTheme.typography.labelMedium)
}
