/*
 * File path relative to a workspace root, with its size.
 */
package com.selritor.pocket.agent

data class WorkspaceFileInfo(
    val relativePath: String,
    val sizeBytes: Long
)
