/*
 * Describes a stored model file, its size, origin and optional auxiliary path.
 */
package com.selritor.pocket.data

data class LocalModelFile(
    val id: String,
    val displayName: String,
    val filename: String,
    val path: String,
    val sizeBytes: Long,
    val isCustomImport: Boolean,
    val auxiliaryPath: String? = null,
)
