package com.selritor.pocket

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start on this machine (README: `mvn -q test -Dtest=PocketLauncher`): Robolectric hosts
 * MainActivity, each top-bar tab is tapped and its screen is saved as a PNG under target/screens/.
 * Left out of the plain test run by the pom.
 */
@RunWith(RobolectricTestRunner::class)
class PocketLauncher {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun launch() {
        for (tab in listOf("CHAT", "AGENT", "MODELS", "RUNTIME")) {
            rule.onNodeWithText(tab).performClick()
            rule.waitForIdle()
            val root = rule.activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screens/${tab.lowercase()}.png").apply { parentFile?.mkdirs() }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("$tab -> ${file.absolutePath}")
        }
    }
}
