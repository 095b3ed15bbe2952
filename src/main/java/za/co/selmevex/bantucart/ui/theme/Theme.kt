/*
 * Chooses a Material 3 colour scheme at composition time and wraps content in MaterialTheme with
 * it and the app typography. On Android 12 and later with dynamicColor on, the system-derived
 * dynamic scheme is used; otherwise one of the two fixed schemes below is picked by darkTheme.
 */
package za.co.selmevex.bantucart.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Fixed dark palette: brand colours on top of hard-coded near-black background and surface tones,
 * with white text on nearly every role.
 */
private val DarkColorScheme = darkColorScheme(

    primary = BantuGreen,
    onPrimary = White,
    primaryContainer = BantuGreenDark,
    onPrimaryContainer = White,


    secondary = GoldenOrange,
    onSecondary = White,
    secondaryContainer = BantuOrangeDark,
    onSecondaryContainer = White,


    tertiary = BantuRed,
    onTertiary = White,


    background = Color(0xFF121212),
    onBackground = White,


    surface = Color(0xFF1E1E1E),
    onSurface = White,
    surfaceVariant = Color(0xFF2C2C2C),
    onSurfaceVariant = LightSilver,


    error = BantuRed,
    onError = White,
    errorContainer = BantuRedDark,
    onErrorContainer = White,

    outline = CharcoalGray,
    outlineVariant = Color(0xFF616161)
)


/**
 * Fixed light palette: white background and surface with charcoal text, and a light green primary
 * container carrying dark green text.
 */
private val LightColorScheme = lightColorScheme(

    primary = BantuGreen,
    onPrimary = White,
    primaryContainer = BantuGreenLight,
    onPrimaryContainer = BantuGreenDark,


    secondary = GoldenOrange,
    onSecondary = White,
    secondaryContainer = BantuOrangeDark,
    onSecondaryContainer = White,


    tertiary = BantuRed,
    onTertiary = White,


    background = White,
    onBackground = CharcoalGray,


    surface = White,
    onSurface = CharcoalGray,
    surfaceVariant = LightGray,
    onSurfaceVariant = MediumGray,


    error = BantuRed,
    onError = White,
    errorContainer = BantuRedDark,
    onErrorContainer = White,


    outline = BantuLightGrey,
    outlineVariant = Color(0xFFE0E0E0)
)

@Composable
fun BantucartTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // Dynamic colour needs API 31 (VERSION_CODES.S); with dynamicColor true on API 30 and
        // darkTheme true, control falls through to DarkColorScheme.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        // Reached when dynamic colour is off or the device is below API 31.
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
