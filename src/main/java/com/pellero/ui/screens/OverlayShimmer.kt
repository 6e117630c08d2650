/*
 * Draws a bright diagonal band over an element's own content. The band sweeps from the top-left
 * outward every two seconds, then jumps back and repeats.
 */
package com.pellero.ui.screens

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

internal fun Modifier.overlayShimmer(): Modifier = composed {
    // Premium visible overlay streak / light wave shimmer effect
    val transition = rememberInfiniteTransition(label = "overlay_shimmer")
    // The value t runs from 0 to 3000 px. The band's far edge sits at (t, t), so at t = 0 the
    // whole band lies beyond the top-left corner.
    val translateAnim by transition.animateFloat(
        initialValue = 0f,
        targetValue = 3000f,
        animationSpec = infiniteRepeatable(
            animation = tween(2000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "translate"
    )

    // The band spans 500 px along the diagonal and peaks at 0.8 white in its middle. Outside that
    // span the gradient clamps to transparent, so the rest of the element is untouched.
    val brush = Brush.linearGradient(
        colors = listOf(
            Color.Transparent,
            Color.White.copy(alpha = 0.4f),
            Color.White.copy(alpha = 0.8f),
            Color.White.copy(alpha = 0.4f),
            Color.Transparent
        ),
        start = Offset(translateAnim - 500f, translateAnim - 500f),
        end = Offset(translateAnim, translateAnim)
    )
    drawWithContent {
        drawContent()
        // The band is drawn after the content with Lighten, which keeps the brighter of the two
        // colors, so it can only brighten pixels.
        drawRect(brush = brush, blendMode = BlendMode.Lighten)
    }
}
