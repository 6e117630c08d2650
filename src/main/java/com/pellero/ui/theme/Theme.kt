/*
 * Applies one dark Material 3 color scheme and the shared Typography to composed content. Outside
 * previews it also sets the system bar colors and icon appearance on the hosting Activity's window
 * after each composition, then hands the scheme to MaterialTheme.
 */
package com.pellero.ui.theme

import android.app.Activity
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Built once when the file loads; Material roles not listed here keep the defaults from
 * darkColorScheme.
 */
private val PremiumEsportsColorScheme: ColorScheme = darkColorScheme(
    primary = NeonRed,                          // active routing elements
    onPrimary = TextWhite,                      // active button/icon text
    
    secondary = DarkSurfaceLight,               // secondary high-layer surfaces
    onSecondary = TextWhite,
    
    background = AMOLEDBlack,                   // deep pitch black core layout
    onBackground = TextWhite,
    
    surface = DarkSurface,                      // modern card surfaces
    onSurface = TextWhite,
    surfaceVariant = DarkSurfaceLight,
    onSurfaceVariant = TextSecondary,
    
    error = ErrorRed,
    onError = TextWhite
)

@Composable
fun ComposeEmptyActivityTheme(
    appTheme: String = "dark", // Forced Dark Theme Architecture
    content: @Composable () -> Unit
) {
    val colorScheme = PremiumEsportsColorScheme

    val view = LocalView.current
    // Layout previews run in edit mode with no Activity window, so the window changes are skipped
    // there.
    if (!view.isInEditMode) {
        SideEffect {
            // Requires the view's context to be an Activity itself; any other context type makes
            // this cast throw.
            val window = (view.context as Activity).window
            // Transparent status bars for modern edge-to-edge design
            window.statusBarColor = Color.Transparent.toArgb()
            window.navigationBarColor = Color.White.toArgb()

            val insetsController = WindowCompat.getInsetsController(window, view)
            // Light appearance asks the system for dark bar icons, which suit the white navigation
            // bar set above.
            insetsController.isAppearanceLightStatusBars = true
            insetsController.isAppearanceLightNavigationBars = true
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
