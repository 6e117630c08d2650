/*
 * Saves the in-game name to the users row matching uid, then publishes a profile update on the
 * main thread only when the save succeeded and showToast is set.
 */
package com.pellero.viewmodel

import com.pellero.network.SupabaseClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun AuthViewModel.updateProfile(uid: String, showToast: Boolean, ign: String) {
    val json = JSONObject().apply {
        put("inGameName", ign)
    }
    val success = SupabaseClient.update("users", "uid", uid, json)
    if (success && showToast) withContext(Dispatchers.Main) {
        publishProfileUpdated()
    }
}
