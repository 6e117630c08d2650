/*
 * Posts a spin bonus claim for a user to the backend and turns the reply into a message in the
 * upload status state.
 */
package com.pellero.viewmodel

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun AuthViewModel.claimSpinRequest(uid: String, amount: Int) {
    try {
        val json = JSONObject().apply { put("uid", uid); put("bonusAmount", amount) }
        val req = Request.Builder().url("$BACKEND/claim-spin").post(json.toString().toRequestBody("application/json".toMediaTypeOrNull())).build()
        // execute() blocks until the response arrives.
        val res = client.newCall(req).execute()
        val r = res.body?.string() ?: ""
        // Success needs both a 2xx code and a true status field; a non-JSON body on a 2xx reply
        // throws into the outer catch as a network error.
        if (res.isSuccessful && JSONObject(r).optBoolean("status")) { _uploadStatus.value = "You won ₹$amount Bonus!" } else { _uploadStatus.value = "Error: " + try { JSONObject(r).getString("message") } catch (e: Exception) { "Failed" } }
    } catch (e: Exception) { _uploadStatus.value = "Network error: ${e.message}" }
}
