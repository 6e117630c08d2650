package com.pellero.viewmodel

import kotlinx.coroutines.CoroutineScope

/**
 * Returns at once and has no side effects.
 */
suspend fun CoroutineScope.pollBackgroundPaymentTick() {
        // Nothing is polled here.
    }
