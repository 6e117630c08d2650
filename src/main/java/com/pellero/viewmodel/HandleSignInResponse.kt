/*
 * Sets the auth state to an error from a sign-in response, using fixed text when the response has
 * no message.
 */
package com.pellero.viewmodel

import org.json.JSONObject

fun handleSignInResponse(model: AuthViewModel, jsonResponse: JSONObject) {
    val message = jsonResponse.optString("message", "Mobile number not registered")
    model._authState.value = AuthState.Error(message)
}
