/*
 * Wraps the app content in a full-screen box. While the touch_effect preference is on, it feeds
 * pointer events into a list of ripples, and a canvas drawn over the content paints them as
 * circles. The preference is read once and then followed through a change listener, so toggling it
 * elsewhere takes effect without a restart.
 */
package com.pellero.ui.screens

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import com.pellero.ui.theme.NeonRed

/** Draws a fading ripple wherever the screen is touched, while the AppSettings touch_effect switch is on. */
@Composable
fun GlobalTouchEffect(content: @Composable () -> Unit) {
    val prefs = LocalContext.current.getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
    // Defaults to on when the key has never been written.
    val enabled = remember { mutableStateOf(prefs.getBoolean("touch_effect", true)) }
    DisposableEffect(prefs) {
        // Changes to other keys in AppSettings are ignored.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { p, key ->
            if (key == "touch_effect") enabled.value = p.getBoolean(key, true)
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        onDispose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }
    val ripples = remember { mutableStateListOf<GlobalTouchRipple>() }
    val scope = rememberCoroutineScope()
    // Turning the switch off removes the pointerInput modifier, which cancels the tracking
    // coroutine.
    Box(Modifier.fillMaxSize().then(
        if (enabled.value) Modifier.pointerInput(Unit) { awaitPointerEventScope { trackGlobalTouches(ripples, scope) } } else Modifier
    )) {
        content()
        Canvas(Modifier.fillMaxSize()) {
            // Ripples are drawn after the content, so they sit above it, each at 60% of its own
            // alpha.
            ripples.forEach { drawCircle(NeonRed.copy(alpha = it.alpha * 0.6f), it.radius, Offset(it.x, it.y)) }
        }
    }
}
