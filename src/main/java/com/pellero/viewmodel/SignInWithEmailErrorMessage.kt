package com.pellero.viewmodel

fun signInWithEmailErrorMessage(
    model: AuthViewModel,
    errorMsg: String?
) {
    // errorMsg must be non-null; a null value throws NullPointerException here.
    model._authState.value = AuthState.Error(errorMsg!!)
}
