/*
 * Sets the view model's loading flag to false.
 */
package com.pellero.viewmodel

internal fun MatchViewModel.stopLoading() {
    _isLoading.value = false
}
