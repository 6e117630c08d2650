/*
 * After a uid lookup, marks an existing user signed in or builds and inserts a new user record in
 * the background.
 */
package com.pellero.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

fun AuthViewModel.userExistsOrCreate(
    user: JSONObject?, 
    uid: String, 
    name: String, 
    email: String?, 
    phone: String?, 
    deviceId: String?, 
    refCode: String?
) {
    if (user != null) {
        listenToUserData(uid)
        _authState.value = AuthState.Success
    } else {
        val body = JSONObject().apply {
            put("uid", uid)
            put("name", name)
            // org.json drops a key put with null, so absent values are omitted.
            put("email", email)
            put("phone", phone)
            put("device_id", deviceId)
            put("referred_by", refCode)
            put("my_referral_code", generateReferralCode(name))
        }
        // Auth state changes only once the insert finishes.
        viewModelScope.launch(Dispatchers.IO) { insertUserRecord(body, uid) }
    }
}
