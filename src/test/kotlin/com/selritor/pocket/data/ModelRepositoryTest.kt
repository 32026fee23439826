/*
 * Drives ModelRepository against the app's models folder, which beforeStart empties before each
 * test. Download tests serve fixed bytes from a LoopbackServer that records each request's path
 * and range value, and pass catalog specs copied with local URLs and sizes. Checks cover the GGUF
 * header, resumption from .part files, the engram companion file and progress totals.
 */
package com.selritor.pocket.data

import android.net.Uri
import com.selritor.pocket.LoopbackServer
import com.selritor.pocket.app
import com.selritor.pocket.beforeStart
import com.selritor.pocket.model.LemniscCatalog
import com.selritor.pocket.modelFile
import com.selritor.pocket.modelsDir
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelRepositoryTest {
    @get:Rule val clean = beforeStart()

    /**
     * 300,004 bytes with a valid GGUF header.
     */
    private val body = "GGUF".toByteArray() + ByteArray(300_000) { (it % 7).toByte() }
    /**
     * 100,004 bytes, served as the engram file.
     */
    private val engram = "GGUF".toByteArray() + ByteArray(100_000) { 1 }

    @Test fun listingHidesEngramFilesMatchesCatalogNamesAndGivesImportsCustomIds() {
        val spec = LemniscCatalog.models[0]
        modelFile(spec.filename)
        // The engram file is hidden from the list and linked from the main model through
        // auxiliaryPath.
        modelFile(spec.engramWeightFilename!!)
        modelFile("b-import.gguf")
        // Partial .part downloads are not listed.
        modelFile("skip.gguf.part")
        val listed = ModelRepository(app).listInstalledModels()
        assertEquals(listOf(spec.filename, "b-import.gguf"), listed.map { it.filename })
        assertEquals(spec.id, listed[0].id)
        // A catalog match takes its display name from generation and variant.
        assertEquals("${spec.generation} · ${spec.variant}", listed[0].displayName)
        assertEquals(File(modelsDir, spec.engramWeightFilename!!).absolutePath, listed[0].auxiliaryPath)
        assertEquals(listOf(false, true), listed.map { it.isCustomImport })
        // Imports get the id custom:<filename> and a display name without .gguf.
        assertEquals("custom:b-import.gguf" to "b-import", listed[1].id to listed[1].displayName)
    }

    @Test fun importNamesAreSanitisedAndGetTheGgufSuffix() = runBlocking {
        val source = File(app.cacheDir, "src.bin").apply { writeText("GGUF body") }
        val repo = ModelRepository(app)
        // The space and both parentheses each become an underscore.
        assertEquals("My_Model__Q4_.gguf", repo.importLocalGguf(Uri.fromFile(source), "My Model (Q4).gguf").filename)
        // A name without .gguf keeps its extension and gets .gguf appended.
        assertEquals("weights.bin.gguf", repo.importLocalGguf(Uri.fromFile(source), "weights.bin").filename)
        // Without a name, the file is called imported-<digits>.gguf.
        assertTrue(repo.importLocalGguf(Uri.fromFile(source), null).filename.matches(Regex("imported-\\d+\\.gguf")))
    }

    @Test fun aRefusedRangeRestartsTheDownloadFromTheStart() = runBlocking {
        LoopbackServer(mapOf("/model.gguf" to body)).use { server ->
            val spec = LemniscCatalog.models[3].copy(downloadUrl = server.url("/model.gguf"), sizeBytes = body.size.toLong())
            // A full-length .part makes the first request ask for bytes=300004-. The second
            // request carries no range, so the download restarts and still ends equal to body.
            File(modelsDir, "${spec.filename}.part").writeBytes(body)
            val file = ModelRepository(app).downloadModel(spec) {}
            assertArrayEquals(body, File(file.path).readBytes())
            assertEquals(listOf("/model.gguf" to "bytes=${body.size}-", "/model.gguf" to null), server.requests)
        }
    }

    @Test fun aBodyWithoutTheGgufHeaderIsDiscarded() = runBlocking {
        LoopbackServer(mapOf("/bad.gguf" to "<html>not found</html>".toByteArray())).use { server ->
            val spec = LemniscCatalog.models[3].copy(downloadUrl = server.url("/bad.gguf"), sizeBytes = 22)
            val error = runCatching { ModelRepository(app).downloadModel(spec) {} }.exceptionOrNull()
            assertEquals("Downloaded file did not have a valid GGUF header: ${spec.filename}", error?.message)
            // Neither the partial nor the final file survives the header check.
            assertFalse(File(modelsDir, "${spec.filename}.part").exists() || File(modelsDir, spec.filename).exists())
        }
    }

    @Test fun theEngramFileFollowsTheMainFileUnderOneCombinedTotal() = runBlocking {
        LoopbackServer(mapOf("/model.gguf" to body, "/engram.gguf" to engram)).use { server ->
            val spec = LemniscCatalog.models[0].copy(
                downloadUrl = server.url("/model.gguf"), sizeBytes = body.size.toLong(),
                engramWeightUrl = server.url("/engram.gguf"), engramWeightSizeBytes = engram.size.toLong(),
            )
            val seen = mutableListOf<DownloadProgress>()
            val file = ModelRepository(app).downloadModel(spec) { seen += it }
            // 300,004 + 100,004 = 400,008: every update reports this combined total, and the last
            // one reaches it.
            val total = (body.size + engram.size).toLong()
            assertTrue(seen.all { it.totalBytes == total })
            assertEquals(total, seen.last().downloadedBytes)
            // The main file is fetched before the engram file.
            assertEquals(listOf("/model.gguf", "/engram.gguf"), server.requests.map { it.first })
            assertArrayEquals(engram, File(file.auxiliaryPath!!).readBytes())
            // After download the engram file is still not listed as a model.
            assertEquals(listOf(spec.filename), ModelRepository(app).listInstalledModels().map { it.filename })
        }
    }

    @Test fun progressFractionIsZeroForAnUnknownTotal() {
        // A negative total gives 0, 250 of 1000 gives 0.25, and 2000 of 1000 is capped at 1.
        assertEquals(0f, DownloadProgress("x", 500, -1, 0.0).fraction)
        assertEquals(0.25f, DownloadProgress("x", 250, 1000, 0.0).fraction)
        assertEquals(1f, DownloadProgress("x", 2000, 1000, 0.0).fraction)
    }
}
