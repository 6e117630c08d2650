/*
 * Reports a failed join, putting the exception's message into a connection hint.
 */
package com.pellero.viewmodel

internal fun reportNetworkError(onResult: (Boolean, String) -> Unit, e: Exception) {
    onResult(false, "Network error: ${e.message}. Check your connection.")
}
