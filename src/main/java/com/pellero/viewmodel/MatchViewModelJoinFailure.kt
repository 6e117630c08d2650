/*
 * Reports a failed join to the callback with the given error message.
 */
package com.pellero.viewmodel

internal fun reportJoinFailure(onResult: (Boolean, String) -> Unit, errorMsg: String) {
    onResult(false, errorMsg)
}
