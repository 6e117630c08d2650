/*
 * A successful user insert starts listening to that user and marks auth successful; a failure
 * reports its error or Unknown error.
 */
package com.pellero.viewmodel

fun AuthViewModel.handleInsertResult(result: Pair<Boolean, String?>, uid: String) {
    if (result.first) {
        listenToUserData(uid)
        _authState.value = AuthState.Success
    } else {
        _authState.value = AuthState.Error("DB Error: ${result.second ?: "Unknown error"}")
    }
}
