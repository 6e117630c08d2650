/*
 * Fills an element's background with a dark placeholder whose lighter diagonal band slides across
 * it every 1.5 seconds.
 */
package com.pellero.ui.screens

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

internal fun Modifier.shimmerEffect(): Modifier = composed {
    val transition = rememberInfiniteTransition()
    // Starting at -500 puts the 450 px band fully beyond the top-left corner before it sweeps
    // toward 2000.
    val translateAnim by transition.animateFloat(
        initialValue = -500f,
        targetValue = 2000f,
        animationSpec = infiniteRepeatable(
            animation = tween(1500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "shimmer"
    )
    // The band is dark at both ends and lightest 225 px along the diagonal. Beyond it, clamping
    // keeps the dark base color.
    val brush = Brush.linearGradient(
        colors = listOf(
            Color(0xFF1E1E24),
            Color(0xFF383845),
            Color(0xFF1E1E24)
        ),
        start = Offset(translateAnim, translateAnim),
        end = Offset(translateAnim + 450f, translateAnim + 450f)
    )
    // The shimmer is a background, so content is drawn above it.
    background(brush = brush)
}
