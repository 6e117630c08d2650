/*
 * Reports a mobile number with no linked email as an auth error.
 */
package com.pellero.viewmodel

fun showEmailNotFound(model: AuthViewModel) {
    model._authState.value = AuthState.Error("No email associated with this mobile number")
}
