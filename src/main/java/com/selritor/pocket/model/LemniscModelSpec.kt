/*
 * Holds one downloadable model as an immutable record of its file names, URLs, byte sizes, minimum
 * RAM and display strings, with an optional second file.
 */
package com.selritor.pocket.model

data class LemniscModelSpec(
    val id: String,
    val title: String,
    val quant: String,
    val filename: String,
    val downloadUrl: String,
    val sizeBytes: Long,
    val minRamGb: Int,
    val targetNote: String,
    val ppl: String,
    val gsm8k: String,
    val jbbRefusal: String,
    val agentPass: String = "-",
    val isFlagship: Boolean = true,
    /** Optional second file required by this model. */
    val auxiliaryFilename: String? = null,
    val auxiliaryUrl: String? = null,
    val auxiliarySizeBytes: Long = 0L,
) {
    /**
     * Recomputed on each read. With no second file, auxiliarySizeBytes stays 0, so sizeBytes 2,000
     * gives 2,000, while an added 500-byte second file gives 2,500.
     */
    val totalDownloadBytes: Long
        get() = sizeBytes + auxiliarySizeBytes
}
