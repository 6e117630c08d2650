/*
 * Fetches the user record once and replaces the view model's user data on the main dispatcher; a
 * null result leaves it unchanged.
 */
package com.pellero.viewmodel

import com.pellero.model.toUserModel
import com.pellero.network.SupabaseClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun refreshCurrentUser(uid: String, model: AuthViewModel) {
    SupabaseClient.selectUserByUid(uid)?.let { userJson ->
        withContext(Dispatchers.Main) {
            val updatedUser = toUserModel(userJson)
            model._userData.value = updatedUser
        }
    }
}
