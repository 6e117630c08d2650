/*
 * Posts a JSON title and message synchronously to the backend's send-notification endpoint via the
 * shared client; exceptions are printed, never rethrown.
 */
package com.pellero.viewmodel

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

// Sends a push through the backend; targets a single user when targetUid is set
internal fun MatchViewModel.sendOneSignalPushNotification(title: String, message: String, targetUid: String = "") {
    try {
        val json = JSONObject().apply {
            put("title", title)
            put("message", message)
            // An empty targetUid omits the uids key entirely.
            if (targetUid.isNotEmpty()) {
                put("uids", JSONArray().put(targetUid))
            }
        }
        val body = json.toString()
            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val request = Request.Builder()
            .url("$BACKEND/send-notification")
            .post(body)
            .build()
        // execute() blocks, so call this off the main thread; the response is closed unread.
        client.newCall(request).execute().close()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
