/*
 * Animates a snackbar progress value linearly down to zero over a given duration.
 */
package com.pellero.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

internal suspend fun runSnackbarProgress(progress: Animatable<Float, AnimationVector1D>, durationMillis: Long) {
    // Suspends until done and starts from progress's current value. The duration is narrowed to
    // Int.
    progress.animateTo(0f, tween(durationMillis.toInt(), easing = LinearEasing))
}
