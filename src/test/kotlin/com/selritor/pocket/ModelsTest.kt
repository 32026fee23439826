/*
 * Exercises the model vault with a device reporting 8 GiB of RAM, 3 GiB free, and four model files
 * placed before launch, one of them written with magic = false. The tests cover the memory line
 * and recommendation, catalog cards, the local file list, downloads against a catalog URL and
 * against LoopbackServer with pause and resume, imports through the document picker, and loading,
 * unloading and deleting. Buttons repeated on every card are reached with tap, which picks the one
 * laid out below a given card title.
 */
package com.selritor.pocket

import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.core.content.FileProvider
import com.selritor.pocket.model.LemniscCatalog
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ModelsTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(
        beforeStart {
            shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(
                ActivityManager.MemoryInfo().apply {
                    // 8L shl 30 and 3L shl 30 are 8 GiB and 3 GiB, shown as 8.0 GiB total and 3.0
                    // GiB free.
                    totalMem = 8L shl 30
                    availMem = 3L shl 30
                },
            )
            modelFile("tiny.gguf")
            // broken.gguf is the file the load test expects to be refused as not a GGUF model.
            modelFile("broken.gguf", magic = false)
            modelFile(LemniscCatalog.models[4].filename)
            modelFile(LemniscCatalog.QWEN4_ENGRAM_FILENAME)
        },
    ).around(compose)

    private fun openModels() = compose.onNodeWithText("MODELS").performClick()

    private fun scrollTo(text: String) =
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true))

    /** Taps the first [label] below the card title [under]. */
    private fun tap(label: String, under: String) {
        scrollTo(under)
        val top = compose.onNodeWithText(under).fetchSemanticsNode().boundsInRoot.top
        // Compares layout bounds to find the first label whose top lies below the title's top; if
        // none does, indexOfFirst gives -1 and the lookup fails.
        val index = compose.onAllNodesWithText(label).fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.top > top }
        compose.onAllNodesWithText(label)[index].performClick()
    }

    @Test fun vaultShowsMemoryRecommendationCatalogCardsAndLocalFiles() {
        openModels()
        compose.onNodeWithText(
            "Device RAM: 3.0 GiB free / 8.0 GiB total · Recommended: Q4_K_M · imatrix · Agent-20 (Compact)",
        ).assertExists()
        scrollTo("RECOMMENDED FOR DEVICE")
        compose.onNodeWithText("RECOMMENDED FOR DEVICE · 8 GB RAM · Single-file compact fallback").assertExists()
        LemniscCatalog.models.forEachIndexed { index, spec ->
            val text = if (index == 4) spec.filename else "${spec.generation} · ${spec.variant}"
            scrollTo(text)
            compose.onNodeWithText(text).assertExists()
        }
        scrollTo("LOCAL IMPORTS")
        scrollTo("tiny.gguf")
        // The engram file is on disk but gets no entry in the local list.
        compose.onNodeWithText(LemniscCatalog.QWEN4_ENGRAM_FILENAME).assertDoesNotExist()
        // Three of the four placed files are listed, with the capitalised name ahead of the
        // lowercase ones.
        assertEquals(
            listOf("Qwen3.5-4B-Lemnisc-v3-IQ4_XS.gguf", "broken.gguf", "tiny.gguf"),
            compose.model.uiState.value.installedModels.map { it.filename },
        )
    }

    @Test fun downloadOfAnUnreachableCatalogUrlEndsInTheErrorBanner() {
        openModels()
        val before = compose.model.uiState.value.installedModels
        // The first catalog download ends in an error that clears the progress and leaves the
        // installed list as it was.
        compose.onAllNodesWithText("DOWNLOAD GGUF")[0].performClick()
        compose.waitUntil(30_000) { compose.model.uiState.value.errorText != null }
        compose.onNodeWithText("DISMISS").assertExists()
        assertNull(compose.model.uiState.value.downloadProgress)
        assertEquals(before, compose.model.uiState.value.installedModels)
    }

    @Test fun downloadShowsProgressPausesAndResumesFromThePartFile() {
        // The GGUF magic plus 3,000,000 patterned bytes. At 64 KiB per chunk and 60 ms apart,
        // about 46 chunks take close to three seconds, which leaves time to pause mid-file; the
        // pattern makes a wrong resume offset fail the byte comparison.
        val body = "GGUF".toByteArray() + ByteArray(3_000_000) { (it % 251).toByte() }
        LoopbackServer(mapOf("/model.gguf" to body), chunkDelayMillis = 60).use { server ->
            val spec = LemniscCatalog.models[3].copy(downloadUrl = server.url("/redirect"), sizeBytes = body.size.toLong())
            openModels()
            scrollTo("${spec.generation} · ${spec.variant}")
            compose.model.startDownload(spec)
            compose.waitUntil(15_000) { (compose.model.uiState.value.downloadProgress?.downloadedBytes ?: 0) > 0 }
            compose.waitForText("MiB/s", substring = true)
            scrollTo("PAUSE DOWNLOAD")
            compose.onNodeWithText("PAUSE DOWNLOAD").performClick()
            compose.waitForText("Download paused (.part saved for resume).")
            val part = File(modelsDir, "${spec.filename}.part")
            val saved = part.length()
            // The .part file holds some of the bytes but not all.
            assertTrue(saved in 1 until body.size)

            // Starting the same spec again resumes from the .part: the last request asks for
            // bytes=<saved>-, the finished file matches the body, and the .part is gone.
            compose.model.startDownload(spec)
            compose.waitForText("Ready: ${spec.filename}", timeoutMillis = 30_000)
            assertArrayEquals(body, File(modelsDir, spec.filename).readBytes())
            assertFalse(part.exists())
            assertEquals(listOf("/redirect", "/model.gguf", "/redirect", "/model.gguf"), server.requests.map { it.first })
            assertEquals("bytes=$saved-", server.requests.last().second)
            scrollTo(spec.filename)
            compose.onNodeWithText(spec.filename).assertExists()
        }
    }

    @Test fun importCopiesAGgufUnderItsSanitisedNameAndRefusesOtherFiles() {
        val dir = File(app.filesDir, "workspaces/picked").apply { mkdirs() }
        // The picked name is sanitised: "My Model (Q4).gguf" becomes "My_Model__Q4_.gguf", with
        // each space and parenthesis turned into an underscore.
        val good = File(dir, "My Model (Q4).gguf").apply { writeText("GGUF data") }
        val bad = File(dir, "notes.txt").apply { writeText("plain text") }
        openModels()
        for (file in listOf(good, bad)) {
            compose.onNodeWithText("IMPORT LOCAL .GGUF FROM STORAGE").performClick()
            val picker = shadowOf(compose.activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
            val uri = FileProvider.getUriForFile(app, "${app.packageName}.fileprovider", file)
            shadowOf(compose.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
            // Waits for each import to leave the Importing status before the next pick.
            compose.waitUntil(15_000) { compose.model.uiState.value.statusText?.startsWith("Importing") != true }
        }
        compose.waitForText("Selected file is not a valid GGUF binary.")
        assertEquals("GGUF data", File(modelsDir, "My_Model__Q4_.gguf").readText())
        // The refused text file leaves neither a copy nor a .part behind.
        assertFalse(File(modelsDir, "notes.txt.gguf.part").exists())
        assertFalse(File(modelsDir, "notes.txt.gguf").exists())
        scrollTo("My_Model__Q4_.gguf")
        compose.onNodeWithText("My_Model__Q4_.gguf").assertExists()
    }

    @Test fun loadNamesTheModelInChatARefusedFileKeepsItAndUnloadReleasesIt() {
        openModels()
        tap("Load into GPU", under = "tiny.gguf")
        compose.waitForText("Loaded tiny.gguf")
        // Loading broken.gguf fails with the error and keeps tiny.gguf active.
        tap("Load into GPU", under = "broken.gguf")
        compose.waitUntil(15_000) { compose.model.uiState.value.errorText != null }
        assertTrue(compose.model.uiState.value.errorText!!.startsWith("Not a GGUF model file"))
        assertEquals("tiny.gguf", compose.model.uiState.value.activeModel?.filename)
        compose.onNodeWithText("CHAT").performClick()
        // Chat shows the loaded model's name without .gguf.
        compose.onNodeWithText("tiny").assertExists()
        openModels()
        scrollTo("Unload")
        compose.onNodeWithText("Unload").performClick()
        compose.waitForText("Model unloaded from memory.")
        assertNull(compose.model.uiState.value.activeModel)
    }

    @Test fun deleteRemovesTheFileAndItsPartAndUnloadsTheActiveModel() {
        // A leftover .part beside the model is removed together with it.
        val part = File(modelsDir, "tiny.gguf.part").apply { writeText("GGUF") }
        openModels()
        tap("Load into GPU", under = "tiny.gguf")
        compose.waitForText("Loaded tiny.gguf")
        tap("Delete", under = "tiny.gguf")
        compose.waitForText("Deleted tiny.gguf")
        assertFalse(File(modelsDir, "tiny.gguf").exists() || part.exists())
        // Deleting the loaded model also unloads it.
        assertNull(compose.model.uiState.value.activeModel)
        compose.onNodeWithText("CHAT").performClick()
        compose.onNodeWithText("NO MODEL LOADED").assertExists()
        assertTrue(compose.model.uiState.value.installedModels.none { it.filename == "tiny.gguf" })
    }
}
