/*
 * Defines the app's fixed set of opaque Compose colors in one object, canonical tokens first, then
 * older names that point at them.
 */
package com.selritor.pocket.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Allure color palette. The legacy Pocket names below are aliases of the
 * canonical tokens.
 */
object AllurePalette {
    // — Canonical tokens —
    val MidnightPlum = Color(0xFFF6F4EF)
    val VelvetPlum = Color(0xFFFFFFFF)
    val VelvetElevated = Color(0xFFECE9E2)
    val SilkIvory = Color(0xFF111111)
    val RoseMist = Color(0xFF4A4A4A)
    val RoseCrimson = Color(0xFFB51920)
    val RoseGlow = Color(0xFF7D1419)
    val VelvetWine = Color(0xFFF3E4E5)
    val ChampagnePearl = Color(0xFFB51920)  // same value as RoseCrimson
    val HairlinePearl = Color(0xFFD8D4CC)
    val HairlineRose = Color(0xFF111111)    // same value as SilkIvory
    val OnRose = Color(0xFFFFFFFF)

    // — Legacy aliases —
    val Obsidian = MidnightPlum
    /**
     * Each alias is bound to its canonical token's Color value, so a change to a canonical value
     * reaches its alias too; Obsidian follows MidnightPlum the same way.
     */
    val SmokedPlum = VelvetPlum
    val Porcelain = SilkIvory
    val AshSilver = RoseMist
    val Crimson = RoseCrimson
    val Wine = VelvetWine
    val Champagne = ChampagnePearl
    val Rule = HairlinePearl
    val RuleStrong = HairlineRose
    val OnCrimson = OnRose
}
