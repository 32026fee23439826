package com.selritor.pocket

import android.app.Application
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.selritor.pocket.ui.PocketViewModel
import java.io.File
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement

val app: Application get() = ApplicationProvider.getApplicationContext()

val modelsDir: File get() = File(app.filesDir, "models").apply { mkdirs() }

/** Writes a model file into the app's models folder; GGUF-headed unless told otherwise. */
fun modelFile(name: String, body: String = "GGUF weights", magic: Boolean = true): File =
    File(modelsDir, name).apply { writeText(if (magic) body else body.replace("GGUF", "JUNK")) }

/** Empties the app's files, then runs [block] with the test's description, before MainActivity starts. */
fun beforeStart(block: (Description) -> Unit = {}) = TestRule { base, description ->
    object : Statement() {
        override fun evaluate() {
            app.filesDir.deleteRecursively()
            // Robolectric gives every test a new Application and files folder; lifecycle and
            // FileProvider keep the first ones in statics.
            ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
                .apply { isAccessible = true }.set(null, null)
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
            block(description)
            base.evaluate()
        }
    }
}

val AndroidComposeTestRule<*, MainActivity>.model: PocketViewModel
    get() = ViewModelProvider(activity)[PocketViewModel::class.java]

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 15_000) =
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.waitForNoText(text: String, substring: Boolean = false, timeoutMillis: Long = 15_000) =
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty() }
