/*
 * Checks how PocketViewModel cleans workspace slugs, with beforeStart emptying files before each
 * test.
 */
package com.selritor.pocket.ui

import com.selritor.pocket.app
import com.selritor.pocket.beforeStart
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PocketViewModelTest {
    @get:Rule val clean = beforeStart()

    @Test fun workspaceSlugsAreCleaned() {
        val model = PocketViewModel(app)
        // The text is lowercased, the space becomes a hyphen and the ! is dropped.
        model.updateWorkspaceSlug("My Project!")
        assertEquals("my-project", model.uiState.value.agent.workspaceSlug)
        // With nothing usable left, the slug falls back to lemnisc-work.
        model.updateWorkspaceSlug("!!!")
        assertEquals("lemnisc-work", model.uiState.value.agent.workspaceSlug)
    }
}
