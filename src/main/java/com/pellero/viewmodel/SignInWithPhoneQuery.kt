/*
 * Looks up the account email for a phone number through the backend, then passes the outcome to
 * sign-in helpers on the main thread. A successful response with a true status and a non-empty
 * email continues sign-in with that email and the password. Other outcomes go to the not-found,
 * response or error helpers. The OkHttp call is synchronous, so this blocks whichever thread runs
 * it.
 */
package com.pellero.viewmodel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun AuthViewModel.signInWithPhoneQuery(phoneQuery: String, pass: String) {
    try {
        // Look up the account email registered for this phone number
        val json = JSONObject()
        json.put("phone", phoneQuery)
        val body = json.toString().toRequestBody("application/json".toMediaTypeOrNull())
        val request = Request.Builder().url("$BACKEND/get-user-email").post(body).build()
        val response = client.newCall(request).execute()
        val responseStr = response.body?.string() ?: ""
        
        if (response.isSuccessful) {
            val jsonResponse = JSONObject(responseStr)
            // A missing or false status sends the whole parsed body to handleSignInResponse
            // instead.
            if (jsonResponse.optBoolean("status")) {
                val userEmail = jsonResponse.optString("email")
                if (userEmail.isNotEmpty()) {
                    withContext(Dispatchers.Main) { signInWithResolvedEmail(this@signInWithPhoneQuery, userEmail, pass) }
                } else {
                    withContext(Dispatchers.Main) { showEmailNotFound(this@signInWithPhoneQuery) }
                }
            } else {
                withContext(Dispatchers.Main) { handleSignInResponse(this@signInWithPhoneQuery, jsonResponse) }
            }
        } else {
            // An error body that is not JSON, or has no message field, falls back to the default
            // text.
            val errMsg = try {
                JSONObject(responseStr).getString("message")
            } catch (e: Exception) {
                "Mobile number not registered"
            }
            withContext(Dispatchers.Main) { showSignInError(this@signInWithPhoneQuery, errMsg) }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { showSignInException(this@signInWithPhoneQuery, e) }
    }
}
