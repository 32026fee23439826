/*
 * Static catalog of downloadable GGUF model files, plus helpers that pick a default model by
 * device RAM, check a downloaded file's header, format byte counts, and turn chat history into one
 * prompt string. buildQwenChatPrompt renders ChatMessage turns with im_start/im_end markers and
 * ends on an open assistant turn. The text generated from that prompt goes to splitThinking, which
 * separates reasoning from the answer. Both calls need the same enableThinking flag, because the
 * prompt either opens a think block or closes an empty one, and the split assumes the matching
 * shape.
 */
package com.selritor.pocket.model

import java.util.Locale

object LemniscCatalog {
    const val V1_REPO_URL = "https://huggingface.co/example-org/Qwen3.5-4B-NullSurgery-GGUF"
    const val V2_REPO_URL = "https://huggingface.co/example-org/Qwen3.5-4B-Lemnisc-GGUF"
    const val V3_REPO_URL = "https://huggingface.co/example-org/Qwen3.5-4B-Lemnisc-v3-GGUF"
    const val QWEN4_REPO_URL = "https://huggingface.co/example-org/Qwen4-35B-A3B-Lemnisc-GGUF"
    /**
     * All entries that require engram weights share these constants, so their second-file name,
     * URL and size stay identical; the URL is built from the filename by a string template.
     */
    const val QWEN4_ENGRAM_FILENAME = "Qwen4-35B-A3B-Lemnisc-Engram-IQ4_NL.gguf"
    const val QWEN4_ENGRAM_URL =
        "https://huggingface.co/example-org/Qwen4-35B-A3B-Lemnisc-GGUF/resolve/main/$QWEN4_ENGRAM_FILENAME"
    /**
     * With formatBytes this size prints as 10.73 GiB.
     */
    const val QWEN4_ENGRAM_BYTES = 11_520_260_960L

    /**
     * Entries run from the split engram models down to the older single-file releases. The three
     * engram entries all point at the same second file, while the rest leave the engram fields out
     * and take the LemniscModelSpec defaults.
     */
    val models: List<LemniscModelSpec> = listOf(
        LemniscModelSpec(
            id = "qwen4-35b-a3b-edge-iq2_xs",
            generation = "Qwen4-35B-A3B-Lemnisc",
            variant = "Edge IQ2_XS · Split Lazy-PLE · 3.0B Active",
            filename = "Qwen4-35B-A3B-Lemnisc-Edge-IQ2_XS.gguf",
            downloadUrl = "https://huggingface.co/example-org/Qwen4-35B-A3B-Lemnisc-GGUF/resolve/main/Qwen4-35B-A3B-Lemnisc-Edge-IQ2_XS.gguf",
            sizeBytes = 7_030_848_640L,
            recommendedMinRamGb = 12,
            hardwareGuidance = "12 GB+ RAM · Split Lazy-PLE (<20 MB mmap) · 53.3 GPU / 5.9 CPU tok/s",
            perplexityWiki2 = "8.266",
            perplexityPassRate = "93.3%",
            toolCallingRatio = "1/30",
            agent20Ratio = "20/20",
            requiresEngramWeights = true,
            engramWeightFilename = QWEN4_ENGRAM_FILENAME,
            engramWeightUrl = QWEN4_ENGRAM_URL,
            engramWeightSizeBytes = QWEN4_ENGRAM_BYTES,
        ),
        LemniscModelSpec(
            id = "qwen4-35b-a3b-balanced-q3_k_m",
            generation = "Qwen4-35B-A3B-Lemnisc",
            variant = "Balanced Q3_K_M · Split Lazy-PLE · 3.0B Active",
            filename = "Qwen4-35B-A3B-Lemnisc-Balanced-Q3_K_M.gguf",
            downloadUrl = "https://huggingface.co/example-org/Qwen4-35B-A3B-Lemnisc-GGUF/resolve/main/Qwen4-35B-A3B-Lemnisc-Balanced-Q3_K_M.gguf",
            sizeBytes = 10_016_144_512L,
            recommendedMinRamGb = 16,
            hardwareGuidance = "16 GB+ RAM · Split Lazy-PLE (<20 MB mmap) · 67.6 GPU / 5.8 CPU tok/s",
            perplexityWiki2 = "8.266",
            perplexityPassRate = "93.3%",
            toolCallingRatio = "1/30",
            agent20Ratio = "20/20",
            requiresEngramWeights = true,
            engramWeightFilename = QWEN4_ENGRAM_FILENAME,
            engramWeightUrl = QWEN4_ENGRAM_URL,
            engramWeightSizeBytes = QWEN4_ENGRAM_BYTES,
        ),
        LemniscModelSpec(
            id = "qwen4-35b-a3b-pro-q4_k_m",
            generation = "Qwen4-35B-A3B-Lemnisc",
            variant = "Pro Q4_K_M · Split Lazy-PLE · 3.0B Active",
            filename = "Qwen4-35B-A3B-Lemnisc-Pro-Q4_K_M.gguf",
            downloadUrl = "https://huggingface.co/example-org/Qwen4-35B-A3B-Lemnisc-GGUF/resolve/main/Qwen4-35B-A3B-Lemnisc-Pro-Q4_K_M.gguf",
            sizeBytes = 12_100_713_600L,
            recommendedMinRamGb = 16,
            hardwareGuidance = "16 GB+ RAM · Peak 4-bit MoE precision · 83.4 GPU / 5.9 CPU tok/s",
            perplexityWiki2 = "8.266",
            perplexityPassRate = "93.3%",
            toolCallingRatio = "1/30",
            agent20Ratio = "20/20",
            requiresEngramWeights = true,
            engramWeightFilename = QWEN4_ENGRAM_FILENAME,
            engramWeightUrl = QWEN4_ENGRAM_URL,
            engramWeightSizeBytes = QWEN4_ENGRAM_BYTES,
        ),
        LemniscModelSpec(
            id = "lemnisc-v3-q3_k_m",
            generation = "Qwen3.5-4B-Lemnisc v3",
            variant = "Q3_K_M · imatrix · Agent-20 (Compact)",
            filename = "Qwen3.5-4B-Lemnisc-v3-Q3_K_M.gguf",
            downloadUrl = "https://huggingface.co/example-org/Qwen3.5-4B-Lemnisc-v3-GGUF/resolve/main/Qwen3.5-4B-Lemnisc-v3-Q3_K_M.gguf",
            sizeBytes = 2_022_202_240L,
            recommendedMinRamGb = 4,
            hardwareGuidance = "4-6 GB RAM · Single-file compact fallback",
            perplexityWiki2 = "10.596",
            perplexityPassRate = "78.3%",
            toolCallingRatio = "0/30",
            agent20Ratio = "20/20",
            requiresEngramWeights = false,
        ),
        LemniscModelSpec(
            id = "lemnisc-v3-iq4_xs",
            generation = "Qwen3.5-4B-Lemnisc v3",
            variant = "IQ4_XS · imatrix · Agent-20 (Compact)",
            filename = "Qwen3.5-4B-Lemnisc-v3-IQ4_XS.gguf",
            downloadUrl = "https://huggingface.co/example-org/Qwen3.5-4B-Lemnisc-v3-GGUF/resolve/main/Qwen3.5-4B-Lemnisc-v3-IQ4_XS.gguf",
            sizeBytes = 2_246_898_560L,
            recommendedMinRamGb = 6,
            hardwareGuidance = "6-8 GB RAM · Single-file compact fallback",
            perplexityWiki2 = "10.596",
            perplexityPassRate = "78.3%",
            toolCallingRatio = "0/30",
            agent20Ratio = "20/20",
            requiresEngramWeights = false,
        ),
        LemniscModelSpec(
            id = "lemnisc-v3-q4_k_m",
            generation = "Qwen3.5-4B-Lemnisc v3",
            variant = "Q4_K_M · imatrix · Agent-20 (Compact)",
            filename = "Qwen3.5-4B-Lemnisc-v3-Q4_K_M.gguf",
            downloadUrl = "https://huggingface.co/example-org/Qwen3.5-4B-Lemnisc-v3-GGUF/resolve/main/Qwen3.5-4B-Lemnisc-v3-Q4_K_M.gguf",
            sizeBytes = 2_404_062_080L,
            recommendedMinRamGb = 8,
            hardwareGuidance = "8 GB RAM · Single-file compact fallback",
            perplexityWiki2 = "10.596",
            perplexityPassRate = "78.3%",
            toolCallingRatio = "0/30",
            agent20Ratio = "20/20",
            requiresEngramWeights = false,
        ),
        LemniscModelSpec(
            id = "lemnisc-v2-q3_k_m",
            generation = "Qwen3.5-4B-Lemnisc v2",
            variant = "Q3_K_M · imatrix",
            filename = "Qwen3.5-4B-Lemnisc-Q3_K_M.gguf",
            downloadUrl = "https://huggingface.co/example-org/Qwen3.5-4B-Lemnisc-GGUF/resolve/main/Qwen3.5-4B-Lemnisc-Q3_K_M.gguf",
            sizeBytes = 2_022_202_176L,
            recommendedMinRamGb = 4,
            hardwareGuidance = "4-6 GB RAM · v2 archive release",
            perplexityWiki2 = "10.820",
            perplexityPassRate = "53.3%",
            toolCallingRatio = "0/30",
            agent20Ratio = "7/20",
            requiresEngramWeights = false,
        ),
        LemniscModelSpec(
            id = "lemnisc-v2-iq4_xs",
            generation = "Qwen3.5-4B-Lemnisc v2",
            variant = "IQ4_XS · imatrix",
            filename = "Qwen3.5-4B-Lemnisc-IQ4_XS.gguf",
            downloadUrl = "https://huggingface.co/example-org/Qwen3.5-4B-Lemnisc-GGUF/resolve/main/Qwen3.5-4B-Lemnisc-IQ4_XS.gguf",
            sizeBytes = 2_246_898_496L,
            recommendedMinRamGb = 6,
            hardwareGuidance = "6-8 GB RAM · v2 archive release",
            perplexityWiki2 = "10.820",
            perplexityPassRate = "53.3%",
            toolCallingRatio = "0/30",
            agent20Ratio = "7/20",
            requiresEngramWeights = false,
        ),
        LemniscModelSpec(
            id = "lemnisc-v2-q4_k_m",
            generation = "Qwen3.5-4B-Lemnisc v2",
            variant = "Q4_K_M · imatrix",
            filename = "Qwen3.5-4B-Lemnisc-Q4_K_M.gguf",
            downloadUrl = "https://huggingface.co/example-org/Qwen3.5-4B-Lemnisc-GGUF/resolve/main/Qwen3.5-4B-Lemnisc-Q4_K_M.gguf",
            sizeBytes = 2_404_062_016L,
            recommendedMinRamGb = 8,
            hardwareGuidance = "8 GB+ RAM · v2 archive release",
            perplexityWiki2 = "10.820",
            perplexityPassRate = "53.3%",
            toolCallingRatio = "0/30",
            agent20Ratio = "7/20",
            requiresEngramWeights = false,
        ),
        LemniscModelSpec(
            id = "nullsurgery-v1-q4_k_m",
            generation = "Qwen3.5-4B-NullSurgery v1",
            variant = "Q4_K_M · Training-Free",
            filename = "Qwen3.5-4B-NullSurgery-Q4_K_M.gguf",
            downloadUrl = "https://huggingface.co/example-org/Qwen3.5-4B-NullSurgery-GGUF/resolve/main/Qwen3.5-4B-NullSurgery-Q4_K_M.gguf",
            sizeBytes = 2_436_499_392L,
            recommendedMinRamGb = 8,
            hardwareGuidance = "8 GB+ RAM · v1 archive release",
            perplexityWiki2 = "13.185",
            perplexityPassRate = "40.0%",
            toolCallingRatio = "0/30",
            agent20Ratio = "-",
            requiresEngramWeights = false,
        ),
    )

    /**
     * Tests thresholds from the highest down, so the first match wins. Each threshold is 0.5 below
     * the recommendedMinRamGb of the entry it returns (16, 12, 8, 6), and anything lower,
     * including zero or NaN, falls to the 4 GB entry. For example, 12.0 fails 15.5 but passes
     * 11.5, which gives the edge IQ2_XS id. The returned strings must match ids in models, and the
     * Pro, v2 and v1 entries are never returned.
     */
    fun recommendModelIdForRamGb(totalRamGb: Double): String {
        return when {
            totalRamGb >= 15.5 -> "qwen4-35b-a3b-balanced-q3_k_m"
            totalRamGb >= 11.5 -> "qwen4-35b-a3b-edge-iq2_xs"
            totalRamGb >= 7.5 -> "lemnisc-v3-q4_k_m"
            totalRamGb >= 5.5 -> "lemnisc-v3-iq4_xs"
            else -> "lemnisc-v3-q3_k_m"
        }
    }

    // GGUF files start with the ASCII magic "GGUF".
    fun isValidGgufMagic(headerBytes: ByteArray): Boolean {
        // Fewer than four bytes, including an empty array, cannot hold the magic; bytes after
        // index 3 are ignored, and the comparison is case-sensitive.
        if (headerBytes.size < 4) return false
        return headerBytes[0] == 'G'.code.toByte() &&
            headerBytes[1] == 'G'.code.toByte() &&
            headerBytes[2] == 'U'.code.toByte() &&
            headerBytes[3] == 'F'.code.toByte()
    }

    /**
     * Uses binary units: below 1024 it prints the raw count, below one GiB it prints MiB with one
     * decimal, and otherwise GiB with two. For example, 2_022_202_240 bytes is about 1928.5 MiB,
     * or 1.88 GiB, so it prints 1.88 GiB.
     */
    fun formatBytes(bytes: Long): String {
        if (bytes < 1024) return "$bytes B"
        val mib = bytes / (1024.0 * 1024.0)
        val gib = mib / 1024.0
        // Locale.US keeps a dot as the decimal separator whatever the device locale.
        return if (gib >= 1.0) String.format(Locale.US, "%.2f GiB", gib) else String.format(Locale.US, "%.1f MiB", mib)
    }

    /**
     * For example, system "Be brief", a single user turn "Hi" and thinking off give
     * "<|im_start|>system\nBe
     * brief<|im_end|>\n<|im_start|>user\nHi<|im_end|>\n<|im_start|>assistant\n<think>\n\n</think>\n\n".
     */
    fun buildQwenChatPrompt(
        systemPrompt: String,
        messages: List<ChatMessage>,
        enableThinking: Boolean,
    ): String {
        val builder = StringBuilder()
        // A blank system prompt is left out entirely, so the prompt then starts with the first
        // message.
        val sys = systemPrompt.trim()
        if (sys.isNotEmpty()) {
            builder.append("<|im_start|>system\n${sys}<|im_end|>\n")
        }

        // Turns keep list order; only content is sent, never the stored thought, so earlier
        // reasoning is not replayed to the model.
        messages.forEach { message ->
            when (message.role) {
                // User turns are always emitted, even when their trimmed content is empty.
                ChatRole.USER -> builder.append("<|im_start|>user\n${message.content.trim()}<|im_end|>\n")
                ChatRole.ASSISTANT -> {
                    val content = message.content.trim()
                    // Assistant turns with blank content are skipped, so no empty assistant block
                    // enters the history.
                    if (content.isNotEmpty()) {
                        builder.append("<|im_start|>assistant\n${content}<|im_end|>\n")
                    }
                }
            }
        }

        // This final turn has no im_end, so generation continues as the assistant's reply.
        builder.append("<|im_start|>assistant\n")
        // With thinking on, the prompt stops inside an open think tag, and the generated text is
        // parsed by splitThinking up to its closing tag.
        if (enableThinking) {
            builder.append("<think>\n")
        } else {
            // An empty think block tells the model to skip reasoning.
            builder.append("<think>\n\n</think>\n\n")
        }
        return builder.toString()
    }

    // Returns (thought, answer); without a closing tag everything is still thought.
    fun splitThinking(raw: String, enableThinking: Boolean): Pair<String, String> {
        // With thinking off, stray think tags are deleted and the whole text becomes the answer,
        // trimmed at the start; for example, "</think>\n\nHello" gives ("", "Hello").
        if (!enableThinking) {
            return "" to raw.replace("<think>", "").replace("</think>", "").trimStart()
        }
        val endTag = "</think>"
        // Only the first closing tag splits the text, and any later think tags stay in the answer.
        val idx = raw.indexOf(endTag)
        return if (idx >= 0) {
            // The opening tag is removed wherever it appears and the reasoning is trimmed at both
            // ends, so "<think>plan</think>\n\nHi" gives ("plan", "Hi").
            val reflection = raw.substring(0, idx).replace("<think>", "").trim()
            val answer = raw.substring(idx + endTag.length).trimStart()
            reflection to answer
        } else {
            // Until a closing tag appears, for example while output is incomplete, all text counts
            // as thought and the answer stays empty; only leading whitespace is trimmed here.
            raw.replace("<think>", "").trimStart() to ""
        }
    }
}
