package com.pellero

import androidx.test.core.app.ApplicationProvider
import com.pellero.network.SessionManager
import com.pellero.network.SupabaseClient
import com.pellero.stubs.BackendServer
import com.google.firebase.auth.FirebaseAuth
import org.junit.rules.ExternalResource

/**
 * Starts the seeded backend replacement, points the app at it and opens the session store; the
 * player is signed out before and after each test. Use as @get:Rule(order = 0) before a compose rule.
 */
class BackendRule : ExternalResource() {
    lateinit var server: BackendServer

    override fun before() {
        server = BackendServer()
        SupabaseClient.baseUrl = server.start()
        SessionManager.init(ApplicationProvider.getApplicationContext())
        signOut()
    }

    override fun after() {
        signOut()
        server.stop()
    }

    /** Signs the seeded player in, as a stored session. */
    fun signIn(uid: String) = SessionManager.setUid(uid)

    fun row(table: String, column: String, value: String) = server.table(table).first { it.optString(column) == value }

    private fun signOut() {
        SessionManager.logout()
        FirebaseAuth.getInstance().signOut()
    }
}
