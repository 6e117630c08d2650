/*
 * Posts a withdrawal request as JSON to the backend's request-withdrawal endpoint and reports the
 * outcome through _requestStatus on the main thread. Success needs an HTTP success code and a true
 * status field; otherwise the result is Error: followed by the reply's message.
 */
package com.pellero.viewmodel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun WalletViewModel.performWithdrawTransaction(uid: String, amount: Int, upiId: String, qrUrl: String?) {
    try {
        val json = JSONObject()
        json.put("uid", uid)
        json.put("amount", amount)
        json.put("upiId", upiId)
        if (qrUrl != null) json.put("qrUrl", qrUrl)

        val body = json.toString().toRequestBody("application/json".toMediaTypeOrNull())
        val req = Request.Builder().url("$BACKEND/request-withdrawal").post(body).build()
        
        val res = http.newCall(req).execute()
        val rb = res.body?.string() ?: ""
        
        withContext(Dispatchers.Main) {
            // A success code with a body that is not JSON throws here, and the outer catch reports
            // it.
            if (res.isSuccessful && JSONObject(rb).optBoolean("status")) _requestStatus.value = "Withdraw_Success"
            else {
                var errMsg = "Failed"
                // A body that cannot be parsed, or one with no message field, keeps the Failed
                // default.
                try { errMsg = JSONObject(rb).getString("message") } catch(e:Exception){}
                _requestStatus.value = "Error: $errMsg"
            }
        }
    } catch (e: Exception) { 
        withContext(Dispatchers.Main) { _requestStatus.value = "Error: ${e.message}" }
    }
}
