/*
 * Adds a ripple to a shared snapshot list for each new press and animates it until it is removed.
 * It watches pointers in the Initial pass, so it sees them before children do. It never consumes
 * events, so children still receive them. Each press starts its own coroutine, which grows and
 * fades that ripple for 25 frames, then deletes it. Composition reads the same list to draw the
 * ripples.
 */
package com.pellero.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import kotlin.math.sin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun AwaitPointerEventScope.trackGlobalTouches(
    ripples: SnapshotStateList<GlobalTouchRipple>,
    coroutineScope: CoroutineScope
) {
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        for (change in event.changes) {
            // Only the down edge counts, so a held or moving finger makes one ripple.
            if (change.pressed && !change.previousPressed) {
                val ripple = GlobalTouchRipple(
                    id = System.nanoTime(),
                    x = change.position.x,
                    y = change.position.y
                )
                ripples.add(ripple)
                coroutineScope.launch {
                    var progress = 0f
                    while (progress < 1f) {
                        progress += 0.04f
                        // Float steps of 0.04 may overshoot, so the clamp makes the last frame
                        // exactly alpha 0 and radius 70.
                        if (progress > 1f) progress = 1f
                        // Ease-out growth: at progress 0.5, sin(π/4) ≈ 0.707, giving a radius of
                        // about 49.5.
                        val currentSin = sin(progress * Math.PI / 2).toFloat()
                        // The ripple is found again by id each frame because other ripples may
                        // have been added or removed, shifting indexes.
                        val idx = ripples.indexOfFirst { it.id == ripple.id }
                        if (idx != -1) {
                            ripples[idx] = ripples[idx].copy(
                                alpha = 1f - progress,
                                radius = currentSin * 70f
                            )
                        }
                        delay(16L)
                    }
                    ripples.removeAll { it.id == ripple.id }
                }
            }
        }
    }
}
