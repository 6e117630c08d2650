/*
 * Fetches the user row for the uid, then on the main thread either signs in the existing user or
 * creates a new record.
 */
package com.pellero.viewmodel

import com.pellero.network.SupabaseClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AuthViewModel.selectUserAndCreate(uid: String, name: String, email: String?, phone: String?, deviceId: String?, refCode: String?) {
    val user = SupabaseClient.selectUserByUid(uid)
    withContext(Dispatchers.Main) { userExistsOrCreate(user, uid, name = name, email = email, phone = phone, deviceId = deviceId, refCode = refCode) }
}
