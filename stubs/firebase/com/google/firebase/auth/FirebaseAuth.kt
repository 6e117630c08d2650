// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth is not served): an
// in-process account store with email/password and Google id-token sign-in, so the app's code runs.
// It keeps accounts in memory for the life of the process; results come as play-services Tasks.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

/**
 * Keeps accounts in memory for the process and returns already completed Tasks, where Firebase
 * works against its servers asynchronously; exceptions carry only a message, unlike Firebase's,
 * which also hold an error code.
 */
class FirebaseAuthException(message: String) : Exception(message)

class FirebaseUser internal constructor(val uid: String, val email: String?) {
    val phoneNumber: String? = null
}

interface AuthResult {
    val user: FirebaseUser?
}

open class AuthCredential internal constructor(internal val idToken: String)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = AuthCredential(idToken ?: "")
}

class FirebaseAuth private constructor() {
    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private class Account(val uid: String, val email: String, val password: String?)

    private val accounts = mutableMapOf<String, Account>()
    private val listeners = mutableListOf<AuthStateListener>()

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = synchronized(this) {
        val account = accounts[email.trim().lowercase()]
        when {
            account == null -> failed("There is no user record corresponding to this identifier. The user may have been deleted.")
            account.password != password -> failed("The password is invalid or the user does not have a password.")
            else -> signedIn(account)
        }
    }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = synchronized(this) {
        val key = email.trim().lowercase()
        when {
            !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(key) -> failed("The email address is badly formatted.")
            password.length < 6 -> failed("The given password is invalid. [ Password should be at least 6 characters ]")
            key in accounts -> failed("The email address is already in use by another account.")
            else -> signedIn(Account(newUid(), key, password).also { accounts[key] = it })
        }
    }

    /** A Google id token names one Google account: the same token always signs in the same user. */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = synchronized(this) {
        // Any non-blank token is accepted and keyed by its own text, giving a user with no email,
        // whereas Firebase verifies the token and takes the email from the Google account.
        if (credential.idToken.isBlank()) return failed("The supplied auth credential is malformed or has expired.")
        val key = "google:" + credential.idToken
        signedIn(accounts.getOrPut(key) { Account(newUid(), "", null) })
    }

    fun sendPasswordResetEmail(email: String): Task<Void> =
        if (email.trim().lowercase() in accounts) Tasks.forResult(null)
        else Tasks.forException(FirebaseAuthException("There is no user record corresponding to this identifier. The user may have been deleted."))

    fun signOut() {
        currentUser = null
        notifyListeners()
    }

    fun addAuthStateListener(listener: AuthStateListener) {
        synchronized(listeners) { listeners += listener }
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        synchronized(listeners) { listeners -= listener }
    }

    private fun signedIn(account: Account): Task<AuthResult> {
        val user = FirebaseUser(account.uid, account.email.ifEmpty { null })
        currentUser = user
        notifyListeners()
        return Tasks.forResult(object : AuthResult { override val user = user })
    }

    private fun failed(message: String): Task<AuthResult> = Tasks.forException(FirebaseAuthException(message))

    private fun notifyListeners() = synchronized(listeners) { listeners.toList() }.forEach { it.onAuthStateChanged(this) }

    private fun newUid() = UUID.randomUUID().toString().replace("-", "").take(28)

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
