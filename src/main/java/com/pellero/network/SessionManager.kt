package com.pellero.network

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.auth.FirebaseAuth

/**
 * Keeps the signed-in player's uid, the session key, in SharedPreferences so that it survives an
 * app restart. init must run before the uid is read.
 */
object SessionManager {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences("session", Context.MODE_PRIVATE)
    }

    /** The property form of getUid/setUid. */
    var uid: String?
        @JvmName("readUid") get() = getUid()
        @JvmName("writeUid") set(value) = setUid(value)

    fun getUid(): String? = prefs.getString("uid", null)

    fun setUid(uid: String?) {
        prefs.edit().putString("uid", uid).apply()
    }

    fun logout() {
        prefs.edit().remove("uid").apply()
    }

    fun getPlayerId(): String = getUid() ?: ""

    fun getEmail(): String = FirebaseAuth.getInstance().currentUser?.email ?: ""

    fun getPhoneNumber(): String = FirebaseAuth.getInstance().currentUser?.phoneNumber ?: ""

    fun isSupabaseConnected(): Boolean = SupabaseClient.baseUrl.isNotBlank()
}
