/*
 * Registers an email account after two backend checks: the number of accounts tied to the device,
 * and whether the phone is already registered. If either check fails, the code sets an error state
 * and returns before Firebase is called. Otherwise Firebase Auth creates the user asynchronously.
 * On success the uid is stored in the session and passed, with the profile fields, to
 * checkAndCreateUserInSupabase.
 */
package com.pellero.viewmodel

import com.pellero.network.SessionManager
import com.pellero.network.SupabaseClient
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URLEncoder

internal suspend fun AuthViewModel.signUpWithEmailFlow(deviceId: String, phone: String, email: String, pass: String, name: String, refCode: String) {
    // An empty device id skips this check, so the per-device limit is not applied.
    val deviceCheckQuery = if (deviceId.isNotEmpty()) {
        SupabaseClient.selectQuery("rpc/check_device_exists", "p_device=${URLEncoder.encode(deviceId, "UTF-8")}")
    } else {
        null
    }
    
    // The result's length() counts accounts on this device; at 3 or more, a fourth signup is
    // refused.
    if (deviceCheckQuery != null && deviceCheckQuery.length() >= 3) {
        withContext(Dispatchers.Main) {
            _authState.value = AuthState.Error("Maximum 3 accounts allowed per device. Cannot create more accounts.")
        }
        return
    }
    
    // Check if phone is already registered
    val phoneCheckQuery = SupabaseClient.selectQuery("rpc/check_phone_exists", "p_phone=${URLEncoder.encode(phone, "UTF-8")}")
    // Any non-empty result means the phone exists; a null result lets signup continue.
    if (phoneCheckQuery != null && phoneCheckQuery.length() > 0) {
        withContext(Dispatchers.Main) {
            _authState.value = AuthState.Error("Mobile Number is already registered.")
        }
        return
    }

        // Create the user in Firebase Auth
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, pass).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // This listener runs after the function has returned. Task listeners default to
                // the main thread, so state is set directly here.
                val uid = task.result?.user?.uid ?: FirebaseAuth.getInstance().currentUser?.uid
                if (uid != null) {
                    SessionManager.setUid(uid)
                    checkAndCreateUserInSupabase(uid, name, email, phone, refCode, deviceId)
                } else {
                    _authState.value = AuthState.Error("Signup successful but UID is null.")
                }
            } else {
                _authState.value = AuthState.Error(task.exception?.message ?: "Signup Failed")
            }
        }
}
