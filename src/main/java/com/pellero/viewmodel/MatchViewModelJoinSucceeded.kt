/*
 * Reports a successful join to the callback with a fixed congratulation message.
 */
package com.pellero.viewmodel

internal fun onJoinSucceeded(onResult: (Boolean, String) -> Unit) {
    onResult(true, "Congratulations you have successfully joined")
}
