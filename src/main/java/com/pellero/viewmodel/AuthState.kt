/*
 * Sign-in and sign-up progress states; Error carries the text to show.
 */
package com.pellero.viewmodel

sealed class AuthState {
    object Idle : AuthState()
    object Loading : AuthState()
    object Success : AuthState()
    data class Error(val message: String) : AuthState()
}
