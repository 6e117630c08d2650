/*
 * Posts a uid and amount as JSON to the backend's in-app transfer endpoint and reports the outcome
 * on _requestStatus. The blocking execute() runs on the caller's thread, while status updates
 * switch to the main dispatcher.
 */
package com.pellero.viewmodel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun WalletViewModel.submitInAppTransferRequest(uid: String, amount: Int) {
         try {
                val json = JSONObject().apply {
                    put("uid", uid)
                    put("amount", amount)
                }
                val body = json.toString().toRequestBody("application/json".toMediaTypeOrNull())
                val request = Request.Builder().url("$BACKEND/in-app-transfer").post(body).build()
                val response = http.newCall(request).execute()
                val responseBody = response.body?.string() ?: ""

                withContext(Dispatchers.Main) {
                    handleInAppTransferResponse(response, responseBody)
                }
            } catch (e: Exception) {
                // A successful response whose body fails to parse inside
                // handleInAppTransferResponse also lands here, so it ends as "Error: " plus the
                // exception message.
                withContext(Dispatchers.Main) { _requestStatus.value = "Error: ${e.message}" }
            }
}
