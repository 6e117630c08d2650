/*
 * Sends one slot-change request for a match to the backend's change-slot endpoint and reports the
 * outcome through onResult on the main dispatcher. The HTTP call itself runs on the caller's
 * dispatcher. Success needs both a successful HTTP status and a true "status" field in the JSON
 * reply.
 */
package com.pellero.viewmodel

import com.pellero.model.MatchModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

// ─────────────────────────────────────────────────────────────────
//  SLOT SWAP
// ─────────────────────────────────────────────────────────────────
suspend fun MatchViewModel.changeSlotRequest(
    match: MatchModel,
    uid: String,
    targetSlotIndex: Int,
    onResult: (Boolean, String) -> Unit
) {
    try {
        val json = JSONObject().apply {
            // Falls back to documentId when matchId is empty, so the backend still receives an
            // identifier.
            put("matchId", match.matchId.ifEmpty { match.documentId })
            put("uid", uid)
            put("targetSlotIndex", targetSlotIndex)
        }
        val body = json.toString().toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url("$BACKEND/change-slot").post(body).build()
        val response = client.newCall(request).execute()
        val responseBody = response.body?.string() ?: ""
        if (response.isSuccessful && JSONObject(responseBody).optBoolean("status")) {
            withContext(Dispatchers.Main) { onResult(true, "Slot changed successfully!") }
        } else {
            // If the reply is not JSON or has no "message" field, the generic failure text is sent
            // instead.
            val msg = try { JSONObject(responseBody).getString("message") } catch(e: Exception) { "Failed to change slot" }
            withContext(Dispatchers.Main) { onResult(false, msg) }
        }
    } catch (e: Exception) {
        // Any thrown exception lands here, including a successful reply whose body is not valid
        // JSON, which fails while parsing the status check above.
        withContext(Dispatchers.Main) { onResult(false, "Network error: ${e.message}. Check your connection.") }
    }
}
