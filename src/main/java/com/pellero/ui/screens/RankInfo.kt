/*
 * Bundles a rank's name, a Compose color, a gradient color list and an integer resource id.
 */
package com.pellero.ui.screens

import androidx.compose.ui.graphics.Color

data class RankInfo(
    val name: String,
    val color: Color,
    val gradientColors: List<Color>,
    val drawableRes: Int
)
