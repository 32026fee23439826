/*
 * Receives each generated token's raw UTF-8 bytes during native generation.
 */
package com.selritor.pocket.engine

import java.io.IOException

internal interface TokenCallback {
    @Suppress("UnusedParameter")
    @Throws(IOException::class)
    fun onToken(utf8Bytes: ByteArray)
}
