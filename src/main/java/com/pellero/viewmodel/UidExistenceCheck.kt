package com.pellero.viewmodel

import com.pellero.network.SupabaseClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AuthViewModel.uidExistenceCheck(currentUid: String) {
    val exists = SupabaseClient.checkUserExists(currentUid)
    withContext(Dispatchers.Main) {
        onUserExistenceChecked(exists, currentUid)
    }
}
