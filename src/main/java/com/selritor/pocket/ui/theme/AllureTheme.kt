/*
 * Sets up the app's Material 3 theme. A fixed color scheme and a typography are built once as
 * private top-level values. LemniscAllureTheme hands both to MaterialTheme. Composables inside its
 * content then read them through MaterialTheme.colorScheme and MaterialTheme.typography. Since
 * both values are private, the theme function is the only way to apply them.
 */
package com.selritor.pocket.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Roles not listed here, such as tertiary or the inverse colors, keep lightColorScheme's built-in
 * defaults. error reuses the primary color, so error states and primary accents render alike.
 */
private val AllureLightColors = lightColorScheme(
    primary = AllurePalette.RoseCrimson,
    onPrimary = AllurePalette.OnRose,
    primaryContainer = AllurePalette.VelvetWine,
    onPrimaryContainer = AllurePalette.SilkIvory,
    secondary = AllurePalette.ChampagnePearl,
    onSecondary = AllurePalette.OnRose,
    background = AllurePalette.MidnightPlum,
    onBackground = AllurePalette.SilkIvory,
    surface = AllurePalette.VelvetPlum,
    onSurface = AllurePalette.SilkIvory,
    surfaceVariant = AllurePalette.VelvetElevated,
    onSurfaceVariant = AllurePalette.RoseMist,
    error = AllurePalette.RoseCrimson,
    outline = AllurePalette.HairlineRose,
    outlineVariant = AllurePalette.HairlinePearl,
)

/**
 * Only seven styles are set. Every other Typography slot, such as bodyLarge or titleLarge, keeps
 * Material's default font and sizes instead of these families.
 */
private val AllureTypography = Typography(
    displaySmall = TextStyle(
        fontFamily = AllureFonts.PlayfairDisplay,
        fontWeight = FontWeight.SemiBold,
        fontSize = 35.sp,
        lineHeight = 39.sp,
        letterSpacing = (-0.4).sp,
    ),
    headlineSmall = TextStyle(
        fontFamily = AllureFonts.PlayfairDisplay,
        fontWeight = FontWeight.SemiBold,
        fontSize = 26.sp,
        lineHeight = 30.sp,
    ),
    titleMedium = TextStyle(
        fontFamily = AllureFonts.CinzelNav,
        fontWeight = FontWeight.SemiBold,
        fontSize = 14.sp,
        lineHeight = 19.sp,
        letterSpacing = 0.5.sp,
    ),
    bodyMedium = TextStyle(
        fontFamily = AllureFonts.JakartaBody,
        fontWeight = FontWeight.Normal,
        fontSize = 15.sp,
        lineHeight = 23.sp,
    ),
    bodySmall = TextStyle(
        fontFamily = AllureFonts.JakartaBody,
        fontWeight = FontWeight.Normal,
        fontSize = 13.sp,
        lineHeight = 19.sp,
    ),
    labelMedium = TextStyle(
        fontFamily = AllureFonts.CinzelNav,
        fontWeight = FontWeight.SemiBold,
        fontSize = 11.sp,
        lineHeight = 14.sp,
        letterSpacing = 1.4.sp,
    ),
    labelSmall = TextStyle(
        fontFamily = AllureFonts.JetBrainsMono,
        fontWeight = FontWeight.Normal,
        fontSize = 11.sp,
        lineHeight = 15.sp,
    ),
)

@Composable
fun LemniscAllureTheme(content: @Composable () -> Unit) {
    // The same scheme applies whatever the system dark-mode or dynamic-color setting is, since
    // nothing here checks either.
    MaterialTheme(
        colorScheme = AllureLightColors,
        typography = AllureTypography,
        content = content,
    )
}
