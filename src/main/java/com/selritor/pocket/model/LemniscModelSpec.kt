/*
 * Holds one downloadable model as an immutable record of its file names, URLs, byte sizes, minimum
 * RAM and display strings, with an optional second file.
 */
package com.selritor.pocket.model

data class LemniscModelSpec(
    val id: String,
    val generation: String,
    val variant: String,
    val filename: String,
    val downloadUrl: String,
    val sizeBytes: Long,
    val recommendedMinRamGb: Int,
    val hardwareGuidance: String,
    val perplexityWiki2: String,
    val perplexityPassRate: String,
    val toolCallingRatio: String,
    val agent20Ratio: String = "-",
    val requiresEngramWeights: Boolean = true,
    /** Optional second file required by this model. */
    val engramWeightFilename: String? = null,
    val engramWeightUrl: String? = null,
    val engramWeightSizeBytes: Long = 0L,
) {
    /**
     * Recomputed on each read. With no second file, engramWeightSizeBytes stays 0, so sizeBytes 2,000
     * gives 2,000, while an added 500-byte second file gives 2,500.
     */
    val totalDownloadBytes: Long
        get() = sizeBytes + engramWeightSizeBytes
}
