/*
 * Posts a JSON join request for a match to the backend and reports the outcome through a (success,
 * message) callback. A join counts as successful only when the HTTP call succeeds and the reply's
 * status is true. On success, the host of a player-hosted match gets a push unless the joiner is
 * that host. Every callback runs on the main dispatcher.
 */
package com.pellero.viewmodel

import com.pellero.model.MatchModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
     * Joins a match through the backend's /join-match endpoint.
     */
    suspend fun MatchViewModel.joinMatchRequest(
        match: MatchModel,
        uid: String,
        ign: String,
        slotIndex: Int?,
        onResult: (Boolean, String) -> Unit
    ) {
        try {
            val body = JSONObject().apply {
                // Falls back to the document id when the match has an empty matchId.
                put("matchId", match.matchId.ifEmpty { match.documentId })
                put("uid", uid)
                put("ign", ign)
                // A null slot leaves the key out of the body rather than sending null.
                if (slotIndex != null) put("slotIndex", slotIndex)
            }
            val requestBody =
                body.toString().toRequestBody("application/json".toMediaTypeOrNull())
            val request = Request.Builder()
                .url("$BACKEND/join-match")
                .post(requestBody)
                .build()

            val response = client.newCall(request).execute()
            val responseBody = response.body?.string() ?: ""

            // A successful reply with an empty or non-JSON body throws here and ends in the
            // network-error path.
            if (response.isSuccessful && JSONObject(responseBody).optBoolean("status")) {
                // Notify player-hosted match host that someone joined
                if (match.isPlayerHosted && match.hostUid.isNotEmpty() && match.hostUid != uid) {
                    sendOneSignalPush(
                        "Player Joined!",
                        "$ign joined your match: ${match.title}",
                        match.hostUid
                    )
                }
                withContext(Dispatchers.Main) { onJoinSucceeded(onResult) }
            } else {
                // A missing or unparsable message falls back to the generic text.
                val errMsg = try {
                    JSONObject(responseBody).getString("message")
                } catch (_: Exception) {
                    "Failed to join match"
                }
                withContext(Dispatchers.Main) { reportJoinFailure(onResult, errMsg) }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) { reportNetworkError(onResult, e) }
        }
    }
