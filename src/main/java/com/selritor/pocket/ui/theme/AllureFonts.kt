package com.selritor.pocket.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight

import com.selritor.pocket.R

/** The Allure type families, each shipped at exactly the weights/styles used. */
object AllureFonts {
    /** Playfair Display SemiBold + italic. */
    val PlayfairDisplay = FontFamily(
        Font(R.font.playfair_display_semibold, FontWeight.SemiBold),
        Font(R.font.playfair_display_semibold_italic, FontWeight.SemiBold, FontStyle.Italic),
    )

    /** Cinzel SemiBold. */
    val CinzelNav = FontFamily(
        Font(R.font.cinzel_semibold, FontWeight.SemiBold),
    )

    /** Plus Jakarta Sans, regular and semibold. */
    val JakartaBody = FontFamily(
        Font(R.font.plus_jakarta_sans_regular, FontWeight.Normal),
        Font(R.font.plus_jakarta_sans_semibold, FontWeight.SemiBold),
    )

    /** JetBrains Mono, regular and medium. */
    val JetBrainsMono = FontFamily(
        Font(R.font.jetbrains_mono_regular, FontWeight.Normal),
        Font(R.font.jetbrains_mono_medium, FontWeight.Medium),
    )
}
