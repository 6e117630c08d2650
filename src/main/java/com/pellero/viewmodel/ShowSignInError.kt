/*
 * Puts the given message into the view model's auth state as an Error.
 */
package com.pellero.viewmodel

fun showSignInError(
    model: AuthViewModel,
    errorMsg: String
) {
    model._authState.value = AuthState.Error(errorMsg)
}
