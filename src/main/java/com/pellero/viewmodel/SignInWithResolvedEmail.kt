/*
 * Passes the email found for a phone number, with the password, to performFirebaseLogin.
 */
package com.pellero.viewmodel

fun signInWithResolvedEmail(
    model: AuthViewModel,
    userEmail: String,
    pass: String
) {
    model.performFirebaseLogin(userEmail, pass)
}
