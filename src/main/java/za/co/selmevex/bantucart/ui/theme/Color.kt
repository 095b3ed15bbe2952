/*
 * Defines the app's colour constants as 0xAARRGGBB values, all with FF alpha and so fully opaque.
 * The alias block points back at brand values, so changing a brand colour also changes each alias
 * that refers to it, and Theme.kt builds its light and dark schemes from both groups.
 */
package za.co.selmevex.bantucart.ui.theme

import androidx.compose.ui.graphics.Color

// ========= BRAND COLORS =========
val BantuGreen      = Color(0xFF32CD32)  // Primary green
val BantuGreenDark  = Color(0xFF228B22)
val BantuGreenLight = Color(0xFF90EE90)
/**
 * Same value as BantuGreenLight under a second name.
 */
val BantuLightGreen = BantuGreenLight

val BantuBlack      = Color(0xFF000000)

val BantuRed        = Color(0xFFFF4444)
val BantuRedDark    = Color(0xFFCC0000)
val BantuLightGrey  = Color(0xFFCCCCCC)

val BantuOrange     = Color(0xFFFF8C42)
val BantuOrangeDark = Color(0xFFE67600)

// ========= ALIASES (for Theme.kt) =========
val BurgundyRed   = BantuRed
val GoldenOrange  = BantuOrange
/**
 * EarthBrown holds BantuBlack, so it is pure black, not brown.
 */
val EarthBrown    = BantuBlack
val ForestGreen   = BantuGreen
val CharcoalGray  = Color(0xFF424242)
val LightSilver   = BantuLightGrey
val White         = Color(0xFFFFFFFF)


/**
 * Black resolves through EarthBrown to BantuBlack, so reassigning EarthBrown also recolours Black.
 */
val Black         = EarthBrown
val DarkBrownGray = CharcoalGray

// ========= OTHER COLORS =========
val AquaBlue = Color(0xFF00C2FF)
val AccentYellow = Color(0xFFFFC107)

// Grays
val DarkGray = Color(0xFF1C1C1C)
val MediumGray = Color(0xFF757575)
val LightGray = Color(0xFFF5F5F5)
