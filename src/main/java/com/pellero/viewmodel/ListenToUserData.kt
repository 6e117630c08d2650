/*
 * Keeps the view model's user data in step with the stored record: each pass fetches it, converts
 * it, and applies it on the main dispatcher.
 */
package com.pellero.viewmodel

import com.pellero.model.toUserModel
import com.pellero.network.SupabaseClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

// Polls the user record once a minute while the scope stays active.
suspend fun CoroutineScope.listenToUserData(uid: String, model: AuthViewModel) {
    while (isActive) {
        // A null result skips the update, but the loop still waits and tries again.
        SupabaseClient.selectUserByUid(uid)?.let { 
            val currentModel = toUserModel(it)
            withContext(Dispatchers.Main) {
                model.applyUserData(currentModel)
            }
        }
        // The delay is also where cancelling the scope ends the loop.
        delay(60000L)
    }
}
