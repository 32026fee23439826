/*
 * Manages GGUF model files in a models folder under the app's private files directory: it lists
 * them, deletes them, copies in user-picked documents and downloads catalog models over HTTP.
 * Imports and downloads both write to a sibling file ending in .part. That file is renamed to the
 * final name only after the stream ends and the four-byte GGUF header passes the check.
 * downloadModel calls downloadSingleFile for the main file and again for an optional auxiliary
 * file, sharing one byte total so progress runs across both. File and network work runs on
 * Dispatchers.IO, and the copy loops check for cancellation between buffers.
 */
package com.selritor.pocket.data

import android.app.ActivityManager
import android.content.Context
import android.net.Uri
import com.selritor.pocket.model.LemniscCatalog
import com.selritor.pocket.model.LemniscModelSpec
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class ModelRepository(
    private val context: Context,
) {
    /**
     * Created when the repository is built, so later methods can assume the folder is there.
     * Model, auxiliary and .part files all live directly in it.
     */
    private val modelsDir: File = File(context.filesDir, "models").apply { mkdirs() }

    companion object {
        private const val BUFFER_SIZE = 256 * 1024
        private const val USER_AGENT = "LemniscPocket/3.1.0 (Android)"
    }

    fun getModelsDir(): File = modelsDir

    /**
     * Reads total and currently available RAM, in bytes, from ActivityManager at the moment of the
     * call; nothing is cached.
     */
    fun readMemorySnapshot(): DeviceMemorySnapshot {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val info = ActivityManager.MemoryInfo()
        am.getMemoryInfo(info)
        return DeviceMemorySnapshot(totalBytes = info.totalMem, availableBytes = info.availMem)
    }

    /**
     * Scans for finished .gguf files and skips any named as a catalog auxiliary file, so those
     * never appear as separate models. A name matching a catalog entry gets that entry's id and a
     * title · quant label. Any other file becomes a custom import with id custom:<filename> and a
     * label without .gguf. Results are sorted by filename, and a null listing yields an empty
     * list.
     */
    fun listInstalledModels(): List<LocalModelFile> {
        val catalogByFilename = LemniscCatalog.models.associateBy { it.filename }
        val auxiliaryFiles = LemniscCatalog.models.mapNotNull { it.engramWeightFilename }.toSet()
        return modelsDir.listFiles { file ->
            file.isFile &&
                file.name.endsWith(".gguf", ignoreCase = true) &&
                !file.name.endsWith(".part") &&
                file.name !in auxiliaryFiles
        }
            .orEmpty()
            .sortedBy { it.name }
            .map { file ->
                val matched = catalogByFilename[file.name]
                val auxFile = matched?.engramWeightFilename?.let { File(modelsDir, it) }
                // The auxiliary path is reported only when that file exists and is non-empty, so a
                // zero-byte leftover counts as missing.
                val auxPath = auxFile?.takeIf { it.isFile && it.length() > 0L }?.absolutePath
                LocalModelFile(
                    id = matched?.id ?: "custom:${file.name}",
                    displayName = if (matched != null) "${matched.generation} · ${matched.variant}" else file.name.removeSuffix(".gguf"),
                    filename = file.name,
                    path = file.absolutePath,
                    sizeBytes = file.length(),
                    isCustomImport = matched == null,
                    auxiliaryPath = auxPath,
                )
            }
    }

    /**
     * Removes a leftover .part sibling first, then the file itself. Returns true only if the main
     * file existed and was deleted; a model's auxiliary file is left in place.
     */
    fun deleteModelFile(path: String): Boolean {
        val file = File(path)
        val partFile = File("$path.part")
        if (partFile.exists()) {
            partFile.delete()
        }
        return file.exists() && file.delete()
    }

    suspend fun importLocalGguf(
        uri: Uri,
        displayName: String?,
    ): LocalModelFile = withContext(Dispatchers.IO) {
        // Characters other than letters, digits, dot, underscore and hyphen become underscores,
        // and .gguf is appended if missing. For example, My Model (Q4).gguf becomes
        // My_Model__Q4_.gguf, and weights.bin becomes weights.bin.gguf.
        val sanitizedName = (displayName ?: "imported-${System.currentTimeMillis()}.gguf")
            .replace(Regex("[^A-Za-z0-9._-]"), "_")
            .let { if (it.endsWith(".gguf", ignoreCase = true)) it else "$it.gguf" }
        val destination = File(modelsDir, sanitizedName)
        val temporary = File(modelsDir, "$sanitizedName.part")
        // A stale .part from an earlier try is dropped so the copy starts from an empty file.
        if (temporary.exists()) {
            temporary.delete()
        }
        val inputStream = context.contentResolver.openInputStream(uri)
            ?: throw IllegalStateException("Could not open selected document.")
        inputStream.use { input ->
            val magic = ByteArray(4)
            // The header is checked before anything is written, so a rejected document leaves no
            // .part file. A first read returning fewer than four bytes is also rejected. The
            // consumed bytes are written first so the copy matches the source byte for byte.
            val magicBytes = input.read(magic)
            if (magicBytes < 4 || !LemniscCatalog.isValidGgufMagic(magic)) {
                throw IllegalArgumentException("Selected file is not a valid GGUF binary.")
            }
            FileOutputStream(temporary).use { output ->
                output.write(magic, 0, magicBytes)
                val buffer = ByteArray(1024 * 1024)
                while (true) {
                    coroutineContext.ensureActive()
                    val read = input.read(buffer)
                    if (read <= 0) {
                        break
                    }
                    output.write(buffer, 0, read)
                }
                output.flush()
            }
        }
        // An existing file with the same sanitized name is replaced by the import.
        if (destination.exists()) {
            destination.delete()
        }
        if (!temporary.renameTo(destination)) {
            throw IllegalStateException("Failed to finalize imported GGUF file.")
        }
        LocalModelFile(
            id = "custom:${destination.name}",
            displayName = destination.name.removeSuffix(".gguf"),
            filename = destination.name,
            path = destination.absolutePath,
            sizeBytes = destination.length(),
            isCustomImport = true,
        )
    }

    /**
     * Fetches one file into <filename>.part, resuming from that file's current length with an HTTP
     * Range request, then checks its GGUF header and renames it into place. Reported bytes are
     * shifted by progressOffset, and totalCombinedBytes, when positive, is reported as the total,
     * so one bar can span several files.
     */
    private suspend fun downloadSingleFile(
        modelId: String,
        filename: String,
        downloadUrl: String,
        expectedBytes: Long,
        progressOffset: Long,
        totalCombinedBytes: Long,
        onProgress: (DownloadProgress) -> Unit,
    ): File = withContext(Dispatchers.IO) {
        val finalFile = File(modelsDir, filename)
        // An existing final file is reused without network access when its length matches
        // expectedBytes, or whenever expectedBytes is zero or negative.
        if (finalFile.isFile && (expectedBytes <= 0L || finalFile.length() == expectedBytes)) {
            return@withContext finalFile
        }

        val partialFile = File(modelsDir, "$filename.part")
        var resumeFrom = if (partialFile.exists()) partialFile.length() else 0L
        var connection: HttpURLConnection
        var redirectCount = 0
        var currentUrl = downloadUrl
        // Redirects are followed by hand, at most 8 times.
        while (true) {
            coroutineContext.ensureActive()
            val candidate = URL(currentUrl).openConnection() as HttpURLConnection
            connection = candidate
            candidate.instanceFollowRedirects = false
            candidate.connectTimeout = 20_000
            candidate.readTimeout = 30_000
            candidate.setRequestProperty("User-Agent", USER_AGENT)
            if (resumeFrom > 0L) {
                candidate.setRequestProperty("Range", "bytes=${resumeFrom}-")
            }
            val code = candidate.responseCode
            if (code in 300..399) {
                val location = candidate.getHeaderField("Location")
                candidate.disconnect()
                // redirectCount is checked before it grows, so eight redirects are followed and a
                // ninth throws. A redirect without a Location header also throws.
                if (location.isNullOrBlank() || redirectCount >= 8) {
                    throw IllegalStateException("Too many redirects while fetching $filename")
                }
                // Location may be relative, so it is resolved against the URL that answered.
                currentUrl = URL(URL(currentUrl), location).toString()
                redirectCount += 1
                continue
            }
            // The server ignored the range request, so the partial file is discarded.
            if (code == HttpURLConnection.HTTP_OK && resumeFrom > 0L) {
                resumeFrom = 0L
                partialFile.delete()
                // The 200 response is kept and streamed as a fresh body from byte zero.
                break
            }
            // Range not satisfiable: start over from the beginning.
            if (code == 416) {
                resumeFrom = 0L
                partialFile.delete()
                candidate.disconnect()
                // With resumeFrom now zero, the retry carries no Range header.
                continue
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                candidate.disconnect()
                throw IllegalStateException("HTTP $code downloading $filename")
            }
            break
        }

        val contentLength = connection.getHeaderField("Content-Length")?.toLongOrNull()
        // The catalog size wins. Otherwise the total is Content-Length plus the resumed bytes,
        // since a 206 body covers only the rest, or -1 when neither is known. Example:
        // 1,000,000,000 bytes on disk and a Content-Length of 500,000,000 give 1,500,000,000.
        val total = when {
            expectedBytes > 0L -> expectedBytes
            contentLength != null && contentLength > 0L -> resumeFrom + contentLength
            else -> -1L
        }.let { if (totalCombinedBytes > 0L) totalCombinedBytes else it }

        var downloadedTotal = resumeFrom
        val start = System.nanoTime()
        var lastEmit = 0L
        var emittedThisSession = 0L
        try {
            connection.inputStream.use { input ->
                FileOutputStream(partialFile, resumeFrom > 0L).use { output ->
                    val buffer = ByteArray(BUFFER_SIZE)
                    while (true) {
                        coroutineContext.ensureActive()
                        val read = input.read(buffer)
                        if (read <= 0) {
                            break
                        }
                        output.write(buffer, 0, read)
                        downloadedTotal += read
                        emittedThisSession += read
                        val now = System.nanoTime()
                        // Progress callbacks are throttled to at most one per 120 ms.
                        if (now - lastEmit >= 120_000_000L) {
                            val elapsed = (now - start) / 1_000_000_000.0
                            // Speed counts only bytes received in this call, not those resumed
                            // from disk: 12,000,000 bytes over 4 seconds report 3,000,000 bytes
                            // per second.
                            val speed = if (elapsed > 0) emittedThisSession / elapsed else 0.0
                            onProgress(
                                DownloadProgress(
                                    modelId = modelId,
                                    downloadedBytes = progressOffset + downloadedTotal,
                                    totalBytes = total,
                                    bytesPerSecond = speed,
                                ),
                            )
                            lastEmit = now
                        }
                    }
                    output.flush()
                }
            }
        } finally {
            // Disconnects even when cancellation or an I/O error escapes the copy loop; in that
            // case the .part file stays for a later resume.
            connection.disconnect()
        }

        val magic = ByteArray(4)
        partialFile.inputStream().use { it.read(magic) }
        // A body without the GGUF header is discarded entirely, so a retry starts over instead of
        // appending to it.
        if (!LemniscCatalog.isValidGgufMagic(magic)) {
            partialFile.delete()
            throw IllegalStateException("Downloaded file did not have a valid GGUF header: $filename")
        }
        if (finalFile.exists()) {
            finalFile.delete()
        }
        if (!partialFile.renameTo(finalFile)) {
            throw IllegalStateException("Could not rename downloaded GGUF file: $filename")
        }
        finalFile
    }

    suspend fun downloadModel(
        spec: LemniscModelSpec,
        onProgress: (DownloadProgress) -> Unit,
    ): LocalModelFile = withContext(Dispatchers.IO) {
        val auxUrl = spec.engramWeightUrl
        val auxFilename = spec.engramWeightFilename
        // An auxiliary file already on disk with non-zero length is not fetched again, and its
        // size is left out of the combined total.
        val auxFileExists = auxFilename != null &&
            auxUrl != null &&
            File(modelsDir, auxFilename).let { it.isFile && it.length() > 0L }
        // Example: a 4,000,000,000-byte model with a missing 600,000,000-byte auxiliary file gives
        // a shared total of 4,600,000,000. The auxiliary download then counts upward from the
        // primary file's length.
        val combinedTotal = spec.sizeBytes +
            if (auxUrl != null && auxFilename != null && !auxFileExists) spec.engramWeightSizeBytes else 0L
        val primaryFile = downloadSingleFile(
            modelId = spec.id,
            filename = spec.filename,
            downloadUrl = spec.downloadUrl,
            expectedBytes = spec.sizeBytes,
            progressOffset = 0L,
            totalCombinedBytes = combinedTotal,
            onProgress = onProgress,
        )
        val auxiliaryPath = if (auxUrl != null && auxFilename != null && !auxFileExists) {
            val auxFile = downloadSingleFile(
                modelId = spec.id,
                filename = auxFilename,
                downloadUrl = auxUrl,
                expectedBytes = spec.engramWeightSizeBytes,
                progressOffset = primaryFile.length(),
                totalCombinedBytes = combinedTotal,
                onProgress = onProgress,
            )
            auxFile.absolutePath
        } else {
            // Gives the existing auxiliary path, or null when the spec lacks an auxiliary filename
            // or URL.
            File(modelsDir, auxFilename ?: "").takeIf { auxFileExists }?.absolutePath
        }
        // A final callback always reports downloadedBytes equal to totalBytes and zero speed. This
        // signals completion even when throttling skipped the last chunk or both files were
        // already present.
        val completedTotal = maxOf(combinedTotal, primaryFile.length())
        onProgress(
            DownloadProgress(
                modelId = spec.id,
                downloadedBytes = completedTotal,
                totalBytes = completedTotal,
                bytesPerSecond = 0.0,
            ),
        )
        LocalModelFile(
            id = spec.id,
            displayName = "${spec.generation} · ${spec.variant}",
            filename = primaryFile.name,
            path = primaryFile.absolutePath,
            sizeBytes = primaryFile.length(),
            isCustomImport = false,
            auxiliaryPath = auxiliaryPath,
        )
    }
}
