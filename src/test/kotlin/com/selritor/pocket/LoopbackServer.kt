package com.selritor.pocket

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Collections

/**
 * A file server on 127.0.0.1 for download tests: `/redirect` answers 302 with the relative
 * location `model.gguf`; a path in [files] is served whole (200), or from a `Range: bytes=K-`
 * start (206, or 416 past the end), in 64 KiB chunks [chunkDelayMillis] apart. It records each
 * request's path and Range header and stops on close.
 */
class LoopbackServer(files: Map<String, ByteArray>, chunkDelayMillis: Long = 0) : AutoCloseable {
    val requests: MutableList<Pair<String, String?>> = Collections.synchronizedList(mutableListOf())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val range = exchange.requestHeaders.getFirst("Range")
            requests += path to range
            val body = files[path]
            val from = range?.removePrefix("bytes=")?.removeSuffix("-")?.toInt() ?: 0
            when {
                path == "/redirect" -> {
                    exchange.responseHeaders.add("Location", "model.gguf")
                    exchange.sendResponseHeaders(302, -1)
                }
                body == null -> exchange.sendResponseHeaders(404, -1)
                from >= body.size -> exchange.sendResponseHeaders(416, -1)
                else -> {
                    exchange.sendResponseHeaders(if (range == null) 200 else 206, (body.size - from).toLong())
                    runCatching {
                        exchange.responseBody.use { out ->
                            for (start in from until body.size step 65_536) {
                                out.write(body, start, minOf(65_536, body.size - start))
                                out.flush()
                                Thread.sleep(chunkDelayMillis)
                            }
                        }
                    }
                }
            }
            exchange.close()
        }
        start()
    }

    fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    override fun close() = server.stop(0)
}
