package com.pellero.viewmodel

fun signInWithEmailLogin(
    model: AuthViewModel,
    userEmail: String?,
    pass: String
) {
    // Throws NullPointerException when userEmail is null; callers must pass a resolved email.
    model.performFirebaseLogin(userEmail!!, pass)
}
