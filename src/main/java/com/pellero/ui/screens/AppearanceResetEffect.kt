/*
 * Turns off the light status-bar and navigation-bar appearance on the given controller when the
 * owning Compose effect is disposed.
 */
package com.pellero.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsControllerCompat

class AppearanceResetEffect(private val controller: WindowInsetsControllerCompat) : DisposableEffectResult {
    override fun dispose() { 
        controller.isAppearanceLightStatusBars = false 
        controller.isAppearanceLightNavigationBars = false
    }
}
