/*
 * Runs the app's single activity: it sets up the full-screen Compose UI, turns the Google Sign-In
 * result into an AuthViewModel sign-in, and routes incoming deep links. SessionManager is
 * initialised first, and the root/emulator check can end startup before any UI or intent handling
 * exists. The three activity-scoped view models are switched between foreground and background on
 * resume and pause. Hosts the screens cannot handle directly go into the process-wide
 * pendingDeepLink flow. tempReferralCode is read only when a sign-in result arrives.
 */
package com.pellero

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.pellero.network.SessionManager
import com.pellero.ui.screens.GlobalTouchEffect
import com.pellero.util.SecurityUtils
import com.pellero.viewmodel.AuthViewModel
import com.pellero.viewmodel.ConfigViewModel
import com.pellero.viewmodel.MatchViewModel
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.onesignal.OneSignal
import com.onesignal.debug.LogLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    
    /**
     * These are activity-scoped view models, and onResume and onPause toggle the same instances.
     */
    val authViewModel: AuthViewModel by viewModels()
    val matchViewModel: MatchViewModel by viewModels()
    val configViewModel: ConfigViewModel by viewModels()
    
    /**
     * Lazy, so the client is built on first use, when string resources and the activity context
     * are available.
     */
    val googleSignInClient: GoogleSignInClient by lazy {
        val gso =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build()
        GoogleSignIn.getClient(this, gso)
    }
    /**
     * Read only inside the sign-in result callback, so it must be set before the sign-in intent is
     * launched. If nothing sets it, an empty string is forwarded.
     */
    var tempReferralCode = ""

    /**
     * Only the navigation bar is hidden, and a swipe shows it briefly. Called again on create, on
     * resume and on each focus gain so it is hidden again whenever the window comes back.
     */
    private fun hideNavigationBar() {
        val windowInsetsController =
            WindowCompat.getInsetsController(window, window.decorView)
        windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars())
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    override fun onResume() {
        super.onResume()
        hideNavigationBar()

        // Mark the app as being in the foreground
        try {
            // Paired with the false calls in onPause, so all three view models see the same
            // foreground state.
            authViewModel.setAppForeground(true)
            matchViewModel.setAppForeground(true)
            configViewModel.setAppForeground(true)
        } catch (_: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        // Clear foreground state
        try {
            authViewModel.setAppForeground(false)
            matchViewModel.setAppForeground(false)
            configViewModel.setAppForeground(false)
        } catch (_: Exception) {
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Losing focus needs no action. Only regaining it reapplies the hidden bar.
        if (hasFocus) hideNavigationBar()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before handleIntent, which reads the uid from SessionManager.
        SessionManager.init(this)
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // ✅ SECURITY CHECK (ROOT/EMULATOR CHECK)
        // Agar phone Root hai ya Emulator hai, toh app nahi chalegi
        if (SecurityUtils.isDeviceRooted() || SecurityUtils.isEmulator()) {
            Toast.makeText(this, "Security Violation Detected. App closing.", Toast.LENGTH_LONG).show()
            finishAffinity() // App Close kar do
            // Returning here skips edge-to-edge setup, sound, notifications, the sign-in launcher,
            // setContent and intent handling.
            return
        }

        enableEdgeToEdge()

        hideNavigationBar()

        // 🔥 SPLASH SOUND
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The completion listener releases the player after one playback.
                val player = MediaPlayer.create(
                    this@MainActivity,
                    R.raw.splash_sound
                )

                player.setOnCompletionListener {
                    it.release()
                }

                player.start()

            } catch (_: Exception) { }
        }

        // One Signal
        OneSignal.Debug.logLevel = LogLevel.VERBOSE

        // Launched without waiting, so startup goes on while the permission prompt is handled.
        CoroutineScope(Dispatchers.IO).launch {
            // ✅ Notification permission request
            OneSignal.Notifications.requestPermission(true)
        }
        // Google Sign-In result handling
        val googleSignInLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == RESULT_OK) {
                    // Only a RESULT_OK result gets this far. Any other result code is ignored
                    // without a message.
                    val task = GoogleSignIn.getSignedInAccountFromIntent(
                        result.data
                    )
                    try {
                        // A failed task throws from getResult, and its error is shown below.
                        if (task.isComplete) {
                            val account =
                                task.getResult(ApiException::class.java)
                            // A missing token leads to the "No Token" toast below. A missing email
                            // becomes an empty string and a missing name becomes "Player".
                            val idToken = account?.idToken
                            val email = account?.email ?: ""
                            val name = account?.displayName ?: "Player"

                            // An empty string is sent when the platform returns no ANDROID_ID.
                            val androidId =
                                Settings.Secure.getString(
                                    contentResolver,
                                    Settings.Secure.ANDROID_ID
                                ) ?: ""

                            if (idToken != null) {
                                authViewModel.signInWithGoogleToken(
                                    idToken,
                                    email,
                                    name,
                                    tempReferralCode,
                                    androidId
                                )
                            } else {
                                Toast.makeText(
                                    this,
                                    "Google Sign-In Failed: No Token",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    } catch (e: Exception) {
                        Toast.makeText(
                            this,
                            "Sign-In Failed: ${e.message}",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

        // The launcher is passed into the UI. It was registered during onCreate, because the
        // Activity Result API requires registration before the activity is started.
        setContent {
            GlobalTouchEffect {
                MainContent(
                    activity = this,
                    googleSignInLauncher = googleSignInLauncher
                )
            }
        }

        // ✅ Handle Initial Intent
        handleIntent(intent)
    }

    /**
     * Handles intents delivered to an already running instance, using the same routing as the
     * first intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        // 1. Deep Link Handling (Internal)
        val data = intent?.data
        if (data != null && data.scheme == "app") {
            when (val host = data.host) {
                "wallet" -> startActivity(Intent(this, WalletActivity::class.java))
                null -> {}
                // ✅ Any other host is kept as a pending deep link
                else -> pendingDeepLink.value = host
            }
            // Clear intent to prevent re-triggering
            intent?.setData(null)
        }

        // ✅ Handle Payment Redirect (battlezonex://payment)
        if (data != null && data.scheme == "battlezonex" && data.host == "payment") {
            val status = data.getQueryParameter("status")
            val reason = data.getQueryParameter("reason") // Error reason

            // Any status other than "success" or "failed", including a missing one, shows nothing,
            // but the data is still cleared below.
            if (status == "success") {
                Toast.makeText(this, "Balance Updated Successfully!", Toast.LENGTH_LONG).show()
                // Refresh User Data to show new balance
                val uid = SessionManager.getUid()
                // A null uid is passed as an empty string.
                authViewModel.listenToUserData(uid ?: "")
            } else if (status == "failed") {
                // For example, reason "insufficient_funds" is shown as "Insufficient funds". Only
                // the first character is capitalised.
                val displayReason = reason?.replace("_", " ")?.replaceFirstChar { it.uppercase() } ?: "Unknown Error"
                Toast.makeText(this, "Payment Pending/Failed: $displayReason", Toast.LENGTH_LONG).show()
            }

            // Clear intent
            intent?.setData(null)
        }
    }

    companion object {
        /**
         * Lives in the companion object, so it is shared across activity instances and recreation
         * within the process. This code only overwrites it and never resets it to null.
         */
        val pendingDeepLink = MutableStateFlow<String?>(null)
    }
}
