/*
 * Builds a DisposableEffectResult whose dispose calls stopPolling on matchViewModel, ending
 * polling when the owning effect leaves composition or restarts.
 */
package com.pellero.ui.screens

import com.pellero.viewmodel.MatchViewModel

class MatchListDisposable(
    private val matchViewModel: MatchViewModel
) {
    fun create(): androidx.compose.runtime.DisposableEffectResult {
        return object : androidx.compose.runtime.DisposableEffectResult {
            override fun dispose() {
                matchViewModel.stopPolling()
            }
        }
    }
}
