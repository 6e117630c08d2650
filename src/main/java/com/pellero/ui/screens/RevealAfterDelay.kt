package com.pellero.ui.screens

import kotlinx.coroutines.delay

// Staggers the appearance of list items by 50 ms per index
suspend fun revealAfterDelay(index: Int, isVisible: androidx.compose.runtime.MutableState<Boolean>) {
    // Index 10 waits 500 ms. If the coroutine is cancelled while waiting, the flag stays false.
    delay((index * 50).toLong())
    isVisible.value = true
}
