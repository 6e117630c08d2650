package com.pellero.ui.theme

import androidx.compose.ui.graphics.Color

/** Primary Brand Identity Colors */
val NeonRed = Color(0xFFFF3B3B)
val DarkNeonRed = Color(0xFFB71C1C)

/** Core Layout Backgrounds (Deep Obsidian / AMOLED Optimization) */
val AMOLEDBlack = Color(0xFF070707)
val DarkSurface = Color(0xFF121212)
val DarkSurfaceLight = Color(0xFF1E1E1E)

/** Typography Colors */
val TextWhite = Color(0xFFFFFFFF)
val TextSecondary = Color(0xFFB0B0B0)

/** Premium Glassmorphism & Glow Colors */
val GlassBackground = Color(0x33121212) // Translucent dark surface
/**
 * Alpha 0x33 is 51 of 255, about 20% opacity.
 */
val GlassBorder = Color(0x33FFFFFF) // Translucent white outline
/**
 * Alpha 0x80 is 128 of 255, about 50% opacity.
 */
val GlassBorderGlow = Color(0x80FF3B3B) // Active intensity border
val BgGradientStart = Color(0xFF050505)
val BgGradientEnd = Color(0xFF101010)

/** Status & Interactive Feedback Attributes */
val SuccessGreen = Color(0xFF00E676)
val ElectricBlue = Color(0xFF00E5FF)
val ErrorRed = Color(0xFFFF1744)
val EsportsGold = Color(0xFFFFD600)

// ----------------------------------------------------------------------
// ADDITIONAL UI COLORS
// ----------------------------------------------------------------------

val DeepNavy = Color(0xFF0F0F1E)
val PrimaryPurple = Color(0xFF6C5CE7)
/**
 * Alpha 0x26 is 38 of 255, about 15% opacity over the base purple.
 */
val SoftPurple = Color(0x266C5CE7) // Translucent purple overlay
val TealAccent = Color(0xFF00CEC9)
val SurfaceDark = Color(0xFF1A1A2E)
