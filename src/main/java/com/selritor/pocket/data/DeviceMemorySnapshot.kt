/*
 * Holds total and available memory bytes, read as gibibytes.
 */
package com.selritor.pocket.data

data class DeviceMemorySnapshot(
    val totalBytes: Long,
    val availableBytes: Long,
) {
    val totalGb: Double
        get() = totalBytes.toDouble() / GIB

    val availableGb: Double
        get() = availableBytes.toDouble() / GIB

    private companion object {
        /**
         * 1024³ bytes, so 2147483648 bytes gives 2.0.
         */
        const val GIB = 1024.0 * 1024.0 * 1024.0
    }
}
