/*
 * Creates a payment order for a user by reading their profile, posting a JSON order to the
 * backend's create-order endpoint and handing the reply to showOrderResult or showOrderFailure. A
 * missing user or any thrown exception is reported as text in _requestStatus instead. All state
 * updates switch to Dispatchers.Main. The OkHttp execute() call blocks its thread.
 */
package com.pellero.viewmodel

import com.pellero.network.SupabaseClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun WalletViewModel.createPay0OrderRequest(uid: String, amount: Int, gateway: String) {
    val user = SupabaseClient.selectUserByUid(uid)
    if (user == null) {
        withContext(Dispatchers.Main) {
            _requestStatus.value = "Error: User not found"
        }
        return
    }

    // optString gives "" for a missing key, so ifBlank fills absent or whitespace-only fields with
    // placeholder values.
    val name = user.optString("name").ifBlank { "Player" }
    val phone = user.optString("phone").ifBlank { "9999999999" }
    val email = user.optString("email").ifBlank { "user@mail.example" }

    try {
        val reqBody = JSONObject().apply {
            put("uid", uid)
            put("customer_mobile", phone)
            put("customer_name", name)
            put("customer_email", email)
            put("amount", amount)
            put("gateway", gateway)
            put("webhook_url", "$BACKEND/zapupi-webhook")
        }

        val url = "$BACKEND/create-order"
        
        val rb = reqBody.toString().toRequestBody("application/json".toMediaTypeOrNull())
        val request = Request.Builder().url(url).post(rb).build()
        
        val resp = http.newCall(request).execute()
        resp.use {
            // A missing body is treated as "{}".
            val txt = it.body?.string() ?: "{}"
            if (it.isSuccessful) {
                // A successful response whose body is not valid JSON is passed on as an empty
                // object, not as an error.
                val json = try { JSONObject(txt) } catch (e: Exception) { JSONObject() }
                withContext(Dispatchers.Main) {
                    showOrderResult(json)
                }
            } else {
                withContext(Dispatchers.Main) {
                    showOrderFailure(it)
                }
            }
        }
    } catch (e: Exception) {
        // Network, I/O and JSON-building failures all end up here, with only the exception message
        // kept.
        withContext(Dispatchers.Main) {
            _requestStatus.value = "Error: ${e.message}"
        }
    }
}
