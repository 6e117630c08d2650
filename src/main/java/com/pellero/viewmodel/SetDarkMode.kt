/*
 * Writes the user's dark-mode preference into the users row whose uid column matches the given
 * uid.
 */
package com.pellero.viewmodel

import com.pellero.network.SupabaseClient
import org.json.JSONObject

internal suspend fun setDarkMode(uid: String, isDark: Boolean) {
    val body = JSONObject().apply { put("isDarkMode", isDark) }
    SupabaseClient.update("users", "uid", uid, body)
}
