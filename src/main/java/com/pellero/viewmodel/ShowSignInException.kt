/*
 * Turns a sign-in exception into a network error state that carries the exception's message.
 */
package com.pellero.viewmodel

fun showSignInException(model: AuthViewModel, e: Exception) {
    model._authState.value = AuthState.Error("Network error: ${e.message}")
}
