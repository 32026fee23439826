/*
 * Keeps workspace directories under one base directory and runs file operations confined to a
 * workspace root. Methods that take a relative path send it through resolveSafePath, which
 * canonicalizes it and rejects anything outside the root. A session checkpoint is stored as a
 * hidden JSON file in the root. listFiles skips that file, and loadSessionCheckpoint rebuilds it
 * as a RestoredCheckpoint.
 */
package com.selritor.pocket.agent

import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class WorkspaceManager(
    private val baseWorkspacesDir: File
) {
    init {
        baseWorkspacesDir.mkdirs()
    }

    /**
     * Lowercases the slug, derives a directory name from it, and returns that directory under the
     * base, creating it if absent.
     */
    fun getWorkspaceRoot(workspaceSlug: String): File {
        val safeSlug = workspaceSlug.lowercase()
            .replace(Regex(""), "-")
            .trim(*charArrayOf())
            .ifEmpty { "default" }
        return File(baseWorkspacesDir, safeSlug).apply { mkdirs() }
    }

    fun resolveSafePath(workspaceRoot: File, relativePath: String): File {
        // Whitespace is trimmed before the empty check, so a blank path such as "   " is rejected
        // too.
        val trimmed = relativePath.trim().trimStart(*charArrayOf())
        if (trimmed.isEmpty()) {
            throw IllegalArgumentException("Path cannot be empty")
        }

        val rootCanonical = workspaceRoot.canonicalFile
        // Canonicalizing resolves ".." segments and symbolic links, so the check below tests where
        // the path really points. For example, root /w/a with "../b" becomes /w/b and is rejected.
        val targetCanonical = File(rootCanonical, trimmed).canonicalFile

        // The resolved path must be the root itself or lie below it
        val prefix = rootCanonical.path + File.separator
        if (targetCanonical.path != rootCanonical.path && !targetCanonical.path.startsWith(prefix)) {
            throw SecurityException("Path escapes workspace sandbox: $relativePath")
        }

        return targetCanonical
    }

    /**
     * A missing root yields an empty list; otherwise every regular file is returned with its size,
     * sorted by relative path.
     */
    fun listFiles(workspaceRoot: File): List<WorkspaceFileInfo> {
        if (!workspaceRoot.exists()) {
            return emptyList()
        }

        val rootCanonical = workspaceRoot.canonicalFile
        return workspaceRoot.walkTopDown()
            .filter { it.isFile && it.name != ".lemnisc_session.json" }
            .map { file ->
                val canonical = file.canonicalFile
                // The relative path is found by stripping the canonical root plus separator, and
                // backslashes are turned into forward slashes.
                val relative = canonical.path
                    .removePrefix(rootCanonical.path + File.separator)
                    .replace('\\', '/')
                WorkspaceFileInfo(relative, file.length())
            }
            .sortedBy { it.relativePath }
            .toList()
    }

    fun readFileText(workspaceRoot: File, relativePath: String, maxChars: Int = 8000): String {
        val file = resolveSafePath(workspaceRoot, relativePath)
        if (!file.exists() || !file.isFile) {
            throw IllegalArgumentException("File not found: $relativePath")
        }

        val content = file.readText(Charsets.UTF_8)
        return if (content.length <= maxChars) {
            content
        } else {
            // With the default limit, a 10000-char file returns its first 8000 chars plus the
            // marker, so the result is longer than maxChars.
            content.take(maxChars) + "\n...[truncated]"
        }
    }

    fun writeFileText(workspaceRoot: File, relativePath: String, content: String): Int {
        val file = resolveSafePath(workspaceRoot, relativePath)
        // Missing parent directories are created first; an existing file is overwritten.
        file.parentFile?.mkdirs()
        file.writeText(content, Charsets.UTF_8)
        // Returns the UTF-8 byte count, not the character count, so "é" counts as 2.
        return content.toByteArray(Charsets.UTF_8).size
    }

    fun editFileText(
        workspaceRoot: File,
        relativePath: String,
        target: String,
        replacement: String
    ): Int {
        val file = resolveSafePath(workspaceRoot, relativePath)
        if (!file.exists() || !file.isFile) {
            throw IllegalArgumentException("File not found: $relativePath")
        }

        val original = file.readText(Charsets.UTF_8)
        // An empty target is found at index 0, so the replacement is then inserted at the start of
        // the file.
        if (original.indexOf(target) < 0) {
            throw IllegalArgumentException("Target text not found in $relativePath")
        }

        // Only the first literal occurrence is replaced.
        val updated = original.replaceFirst(target, replacement)
        file.writeText(updated, Charsets.UTF_8)
        // Returns the byte size of the whole updated file, not of the replacement.
        return updated.toByteArray(Charsets.UTF_8).size
    }

    /**
     * Rewrites PLAN.md on every call with one unchecked checkbox per trimmed step; an empty list
     * leaves only the heading.
     */
    fun writePlanSteps(workspaceRoot: File, steps: List<String>) {
        val markdown = buildString {
            appendLine("# Execution Plan")
            appendLine()
            steps.forEach { step ->
                appendLine("- [ ] ${step.trim()}")
            }
        }
        writeFileText(workspaceRoot, "PLAN.md", markdown)
    }

    fun listWorkspaces(): List<String> {
        // Only directory names directly under the base are returned; a null listing becomes an
        // empty list.
        return baseWorkspacesDir.listFiles { file -> file.isDirectory }
            ?.map { it.name }
            ?.sorted()
            ?: emptyList()
    }

    /**
     * Deletes everything in the root, checkpoint included, then recreates the root empty.
     */
    fun clearWorkspace(workspaceRoot: File) {
        if (workspaceRoot.exists()) {
            workspaceRoot.deleteRecursively()
        }
        workspaceRoot.mkdirs()
    }

    fun saveSessionCheckpoint(
        workspaceRoot: File,
        goal: String,
        maxSteps: Int,
        currentStep: Int,
        planSteps: List<String>,
        finished: Boolean,
        turns: List<Pair<String, String>>
    ) {
        val payload = JSONObject().apply {
            put("goal", goal)
            put("maxSteps", maxSteps)
            put("currentStep", currentStep)
            put("finished", finished)
            put("planSteps", JSONArray(planSteps))
            put(
                "turns",
                JSONArray().apply {
                    turns.forEach { (role, content) ->
                        put(
                            JSONObject().apply {
                                put("role", role)
                                put("content", content)
                            }
                        )
                    }
                }
            )
        }
        // Written directly into the root without resolveSafePath, as two-space-indented JSON that
        // replaces any earlier checkpoint.
        File(workspaceRoot, ".lemnisc_session.json").writeText(payload.toString(2), Charsets.UTF_8)
    }

    fun loadSessionCheckpoint(workspaceRoot: File): RestoredCheckpoint? {
        val checkpointFile = File(workspaceRoot, ".lemnisc_session.json")
        if (!checkpointFile.exists()) {
            return null
        }

        // Any read or parse failure, including a turn missing role or content, makes the whole
        // load return null.
        return runCatching {
            val obj = JSONObject(checkpointFile.readText(Charsets.UTF_8))
            val plan = obj.optJSONArray("planSteps") ?: JSONArray()
            val planSteps = (0 until plan.length()).map { plan.getString(it) }

            val turnsArray = obj.optJSONArray("turns") ?: JSONArray()
            val turns = (0 until turnsArray.length()).map { idx ->
                val item = turnsArray.getJSONObject(idx)
                item.getString("role") to item.getString("content")
            }

            // Absent scalar fields fall back to an empty goal, 16 max steps, step 0 and not
            // finished.
            RestoredCheckpoint(
                goal = obj.optString("goal", ""),
                maxSteps = obj.optInt("maxSteps", 16),
                currentStep = obj.optInt("currentStep", 0),
                finished = obj.optBoolean("finished", false),
                planSteps = planSteps,
                turns = turns
            )
        }.getOrNull()
    }

    /**
     * Holds the values written by saveSessionCheckpoint, with each turn as a role and content
     * pair.
     */
    data class RestoredCheckpoint(
        val goal: String,
        val maxSteps: Int,
        val currentStep: Int,
        val finished: Boolean,
        val planSteps: List<String>,
        val turns: List<Pair<String, String>>
    )
}
