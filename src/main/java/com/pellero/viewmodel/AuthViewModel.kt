/*
 * Tracks the signed-in user for the app and exposes auth state, profile, upload status and
 * leaderboard as StateFlows. On construction it reconciles the uid stored in SessionManager with
 * Firebase's current user, then starts polling user data or ends the session. Every sign-in path
 * sets Loading and stores the uid in SessionManager before later steps run, and most later calls
 * read the uid back from there. Network work runs on Dispatchers.IO in viewModelScope, and
 * callbacks or state changes go back through Main. pollingJob holds the user-data job: each
 * listenToUserData call cancels the previous one, and backgrounding or logout stops it.
 */
package com.pellero.viewmodel

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pellero.model.UserModel
import com.pellero.model.toUserModel
import com.pellero.network.SessionManager
import com.pellero.network.SupabaseClient
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.OkHttpClient
import java.net.URLEncoder

class AuthViewModel : ViewModel() {
    internal val client = OkHttpClient()
    internal val BACKEND = "${SupabaseClient.baseUrl}/functions/v1/api"

    /**
     * The mutable flows are internal so module code can post to them, while screens collect only
     * the read-only views.
     */
    internal val _authState = MutableStateFlow<AuthState>(AuthState.Idle)
    val authState: StateFlow<AuthState> = _authState

    internal val _userData = MutableStateFlow<UserModel?>(null)
    val userData: StateFlow<UserModel?> = _userData

    /**
     * An empty string means there is no upload message; it becomes "Uploading..." when an upload
     * starts, and resetUploadStatus clears it again.
     */
    internal val _uploadStatus = MutableStateFlow("")
    val uploadStatus: StateFlow<String> = _uploadStatus

    internal val _leaderboardData = MutableStateFlow<List<UserModel>>(emptyList())
    val leaderboardData: StateFlow<List<UserModel>> = _leaderboardData

    private var isAppInForeground = false
    /**
     * A cancelled job stays assigned here rather than being nulled, so callers check isActive as
     * well as null.
     */
    private var pollingJob: Job? = null

    init {
        // The stored uid wins; the Firebase uid is only a fallback, and it is written back so
        // later SessionManager.uid reads find it.
        var currentUid = SessionManager.uid
        val firebaseUser = FirebaseAuth.getInstance().currentUser
        if (currentUid == null && firebaseUser != null) {
            currentUid = firebaseUser.uid
            SessionManager.uid = currentUid
        }

        if (currentUid != null && firebaseUser != null) {
            viewModelScope.launch(Dispatchers.IO) {
                // The result is nullable, and both null and true fall through to the branch that
                // keeps the session.
                val exists: Boolean? = SupabaseClient.checkUserExists(currentUid)
                withContext(Dispatchers.Main) {
                    // Only a confirmed missing account ends the session
                    if (exists == false) {
                        logout()
                    } else {
                        listenToUserData(currentUid)
                        _authState.value = AuthState.Success
                    }
                }
            }
        } else if (currentUid != null) {
            // Stored session without a Firebase user
            listenToUserData(currentUid)
            _authState.value = AuthState.Success
        } else {
            // Without any uid there is nothing to poll, so the user data is cleared and authState
            // stays Idle.
            pollingJob?.cancel()
            _userData.value = null
        }
        isAppInForeground = true
    }

    override fun onCleared() {
        super.onCleared()
        pollingJob?.cancel()
    }

    /**
     * Returning to the foreground starts polling only when no live job exists, so repeated calls
     * do not restart it; going to the background cancels it.
     */
    fun setAppForeground(isForeground: Boolean) {
        isAppInForeground = isForeground
        if (isForeground) {
            SessionManager.uid?.let { uid ->
                if (pollingJob == null || !(pollingJob?.isActive == true)) listenToUserData(uid)
            }
        } else {
            pollingJob?.cancel()
        }
    }

    fun fetchLeaderboardData(forceRefresh: Boolean = false) {
        // Without forceRefresh a non-empty list is reused, but an empty one, for example after a
        // failed fetch, triggers a new request.
        if (!forceRefresh && _leaderboardData.value.isNotEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            // The query asks for non-banned rows sorted by winning_balance, highest first, capped
            // at 50. A null result leaves the current list unchanged.
            val rows = SupabaseClient.selectQuery("leaderboard_view", "is_banned=eq.false&order=winning_balance.desc&limit=50")
            if (rows != null) {
                val usersList = mutableListOf<UserModel>()
                for (i in 0 until rows.length()) {
                    usersList.add(rows.getJSONObject(i).toUserModel())
                }
                withContext(Dispatchers.Main) {
                    // The parsed list goes to dedupLeaderboard on Main instead of being assigned
                    // here.
                    dedupLeaderboard(usersList)
                }
            }
        }
    }

    fun signInWithGoogleToken(idToken: String, email: String, name: String, refCode: String, deviceId: String) {
        _authState.value = AuthState.Loading
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // The task's own user is preferred, with Firebase's current user as a fallback.
                val uid = task.result?.user?.uid ?: FirebaseAuth.getInstance().currentUser?.uid
                if (uid != null) {
                    SessionManager.uid = uid
                    // Google sign-in has no phone number, so an empty phone is passed on with the
                    // profile fields.
                    checkAndCreateUserInSupabase(uid, name, email, "", refCode, deviceId)
                } else {
                    _authState.value = AuthState.Error("Login successful but UID is null.")
                }
            } else {
                _authState.value = AuthState.Error("Google Sign-In Failed: ${task.exception?.message}")
            }
        }
    }

    fun signInWithEmail(emailOrPhone: String, pass: String) {
        val cleanInput = emailOrPhone.trim()
        if (cleanInput.isEmpty() || pass.isEmpty()) {
            _authState.value = AuthState.Error("Please fill all fields")
            return
        }
        _authState.value = AuthState.Loading

        // Input without "@" is treated as a phone number: "+91 98765 43210" becomes "9876543210"
        // before the lookup.
        if (!cleanInput.contains("@")) {
            val phoneQuery = cleanInput.replace("+91", "").replace(" ", "")
            viewModelScope.launch(Dispatchers.IO) {
                signInWithPhoneQuery(phoneQuery, pass)
            }
        } else {
            performFirebaseLogin(cleanInput, pass)
        }
    }

    /**
     * Unlike startup, this path starts polling and reports Success without checking that the
     * account exists in Supabase.
     */
    internal fun performFirebaseLogin(email: String, pass: String) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, pass).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val uid = task.result?.user?.uid ?: FirebaseAuth.getInstance().currentUser?.uid
                if (uid != null) {
                    SessionManager.uid = uid
                    listenToUserData(uid)
                    _authState.value = AuthState.Success
                } else _authState.value = AuthState.Error("Login successful but UID is null.")
            } else _authState.value = AuthState.Error(task.exception?.message ?: "Login Failed")
        }
    }

    fun signUpWithEmail(email: String, pass: String, name: String, phone: String, refCode: String, deviceId: String = "") {
        // Email, password, name and phone are required, while refCode and deviceId may be empty.
        if (email.isEmpty() || pass.isEmpty() || name.isEmpty() || phone.isEmpty()) {
            _authState.value = AuthState.Error("Please fill all required fields")
            return
        }
        _authState.value = AuthState.Loading
        viewModelScope.launch(Dispatchers.IO) {
            signUpWithEmailFlow(deviceId, phone, email, pass, name, refCode)
        }
    }

    fun resetPassword(email: String, onResult: (Boolean, String) -> Unit) {
        // An empty email is rejected at once without a request; otherwise the callback fires from
        // Firebase's completion listener.
        if (email.isEmpty()) { onResult(false, "Please enter your email first"); return }
        FirebaseAuth.getInstance().sendPasswordResetEmail(email).addOnCompleteListener { task ->
            if (task.isSuccessful) onResult(true, "Password reset email sent. Check your inbox and spam folder.")
            else onResult(false, task.exception?.message ?: "Failed to send reset email")
        }
    }

    internal fun checkAndCreateUserInSupabase(uid: String, name: String, email: String, phone: String, refCode: String, deviceId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            selectUserAndCreate(uid, name, email, phone, deviceId, refCode)
        }
    }

    /**
     * Non-alphanumerics are stripped and the first four characters are uppercased before four
     * random characters from a 36-symbol set are appended: "Jo Ann" gives "JOAN" plus e.g. "7QX2".
     * A name like "Al" gives a six-character code, and an empty name gives just the four random
     * characters.
     */
    internal fun generateReferralCode(name: String): String {
        val prefix = name.replace(Regex("[^A-Za-z0-9]"), "").take(4).uppercase()
        val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        val randomSuffix = (1..4).map { chars.random() }.joinToString("")
        return prefix + randomSuffix
    }

    fun refreshCurrentUser() {
        // This does nothing when no session uid is stored.
        val uid = SessionManager.uid ?: return
        viewModelScope.launch(Dispatchers.IO) {
            refreshCurrentUser(uid, this@AuthViewModel)
        }
    }

    fun listenToUserData(uid: String) {
        // Cancelling first leaves only the newly launched job polling for this uid.
        pollingJob?.cancel()
        pollingJob = viewModelScope.launch(Dispatchers.IO) {
            listenToUserData(uid, this@AuthViewModel)
        }
    }

    fun logout() {
        // Session and Firebase are cleared before the flows reset, so observers see a null user
        // and then Idle.
        SessionManager.logout()
        FirebaseAuth.getInstance().signOut()
        pollingJob?.cancel()
        _userData.value = null
        _authState.value = AuthState.Idle
    }

    fun updateProfile(ign: String, showToast: Boolean = true) {
        val uid = SessionManager.uid ?: return
        viewModelScope.launch(Dispatchers.IO) {
            updateProfile(uid, showToast, ign)
        }
    }

    fun verifyReferralCode(code: String, deviceId: String = "", onResult: (ReferralResult) -> Unit) {
        // A blank code returns Invalid at once without any network call.
        if (code.isBlank()) { onResult(ReferralResult.Invalid); return }
        viewModelScope.launch(Dispatchers.IO) {
            verifyReferralCodeRemote(code, deviceId, onResult)
        }
    }

    fun applyDeviceBonus(deviceId: String, onResult: (Boolean, String?) -> Unit) {
        // The bonus counts only on a device with fewer than 3 accounts, the check sign-up makes; an
        // empty deviceId skips it, as there.
        viewModelScope.launch(Dispatchers.IO) {
            // The device id is URL-encoded as the RPC parameter. With 2 matching accounts the
            // bonus is applied, and with 3 it is refused.
            val accounts = if (deviceId.isNotEmpty()) SupabaseClient.selectQuery("rpc/check_device_exists", "p_device=${URLEncoder.encode(deviceId, "UTF-8")}") else null
            withContext(Dispatchers.Main) {
                if (accounts != null && accounts.length() >= 3) onResult(false, "Maximum 3 accounts allowed per device. Bonus not available.")
                else onResult(true, "Bonus Applied!")
            }
        }
    }

    fun toggleDarkMode(isDark: Boolean) {
        val uid = SessionManager.uid ?: return
        // Only the remote call is made here, and no flow in this class changes.
        viewModelScope.launch(Dispatchers.IO) { setDarkMode(uid, isDark) }
    }

    fun claimDailySpin(bonusAmount: Int) {
        val uid = SessionManager.uid ?: return
        viewModelScope.launch(Dispatchers.IO) {
            // The bonus amount comes from the caller and is passed through unchanged.
            claimSpinRequest(uid, bonusAmount)
        }
    }

    fun uploadProfileImage(context: Context, uri: Uri, cloud: String, preset: String) {
        val uid = SessionManager.uid ?: return
        // The status is set before the coroutine starts, so the UI shows it at once.
        _uploadStatus.value = "Uploading..."
        viewModelScope.launch(Dispatchers.IO) {
            uploadProfileImage(context, uri, cloud, preset, uid)
        }
    }

    fun resetUploadStatus() { _uploadStatus.value = "" }
}
