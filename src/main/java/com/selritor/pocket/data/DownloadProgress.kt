/*
 * Reports a model download's byte counts and speed, with completion as a fraction.
 */
package com.selritor.pocket.data

data class DownloadProgress(
    val modelId: String,
    val downloadedBytes: Long,
    val totalBytes: Long,
    val bytesPerSecond: Double,
) {
    val fraction: Float
        get() = if (totalBytes > 0L) {
            (downloadedBytes.toDouble() / totalBytes.toDouble())
                .toFloat()
                .coerceIn(0f, 1f)
        } else {
            // Covers an unknown or non-positive total.
            0f
        }
}
