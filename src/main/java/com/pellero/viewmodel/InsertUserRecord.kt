/*
 * Inserts the body into the users table off the main thread, then handles the result on the main
 * thread.
 */
package com.pellero.viewmodel

import com.pellero.network.SupabaseClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun AuthViewModel.insertUserRecord(body: JSONObject, uid: String) {
    val result = SupabaseClient.insert("users", body)
    withContext(Dispatchers.Main) { handleInsertResult(result, uid) }
}
