/*
 * Waits one second, then sets the shared refreshing flag back to false.
 */
package com.pellero.ui.screens

import kotlinx.coroutines.delay

suspend fun refreshDelay(isRefreshing: androidx.compose.runtime.MutableState<Boolean>) {
    delay(1000)
    isRefreshing.value = false
}
