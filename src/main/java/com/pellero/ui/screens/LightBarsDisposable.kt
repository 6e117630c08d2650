package com.pellero.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsControllerCompat

// Restores light status and navigation bar icons, meant for dark backgrounds, when the effect
// leaves the composition
class LightBarsDisposable(private val controller: WindowInsetsControllerCompat) : DisposableEffectResult {
    /**
     * Forces both flags to false rather than restoring whatever values they held before.
     */
    override fun dispose() {
        controller.isAppearanceLightStatusBars = false
        controller.isAppearanceLightNavigationBars = false
    }
}
