package com.pellero

import android.content.Context
import android.content.Intent

import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

import com.pellero.ui.screens.LocalAppConfig
import com.pellero.viewmodel.AuthState

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

@Composable
internal fun MainContent(
    activity: MainActivity,
    googleSignInLauncher: ActivityResultLauncher<Intent>
) {
            val authState = activity.authViewModel.authState.collectAsState()
            val userData = activity.authViewModel.userData.collectAsState()
            val appConfig = activity.configViewModel.appConfig.collectAsState()
            // Screen ids are plain strings, and the checks below compare against these exact
            // names.
            val currentScreen = remember { mutableStateOf("Splash") }
            val selectedGame = remember { mutableStateOf("") }
            val selectedCategory = remember { mutableStateOf<String?>(null) }
            val selectedTab = remember { mutableStateOf("Upcoming") }
            val selectedMatchDetails = remember { mutableStateOf<com.pellero.model.MatchModel?>(null) }
            val matchDetailsSource = remember { mutableStateOf("Dashboard") }
            val autoOpenJoinDialog = remember { mutableStateOf(false) }
            val showAppOpenServerPopup = remember { mutableStateOf(false) }

            val isMatchesLoadingAtStart = activity.matchViewModel.isLoading.collectAsState()

            // --- UPDATE STATES ---
            val showUpdateDialog = remember { mutableStateOf(false) }
            val downloadProgress = remember { mutableStateOf(0f) }
            val downloadState = remember { mutableStateOf("IDLE") }
            val downloadSpeed = remember { mutableStateOf("") }
            val downloadJob = remember { mutableStateOf<Job?>(null) }

            // Fetch current version on startup
            val currentVersionName = remember { mutableStateOf("") }
            val context = LocalContext.current
            LaunchedEffect(Unit) { loadVersionName(context, currentVersionName) }

            // Update check logic - Compare server version with local app version
            LaunchedEffect(appConfig.value.version, currentVersionName.value) {
                checkForUpdate(currentVersionName, appConfig, showUpdateDialog)
            }

            // The splash shows for a moment, then the session decides where the app starts.
            LaunchedEffect(Unit) {
                delay(1500)
                if (currentScreen.value == "Splash") {
                    currentScreen.value = if (authState.value is AuthState.Success) "Dashboard" else "Login"
                }
            }

            // Handle Top-Level Navigation based on Auth State
            LaunchedEffect(authState.value) {
                when (authState.value) {
                    is AuthState.Idle, is AuthState.Error -> {
                        // Sign-up is kept when signed out; every other screen but the splash falls
                        // back to Login.
                        if (currentScreen.value != "SignUp" && currentScreen.value != "Splash") currentScreen.value = "Login"
                    }
                    is AuthState.Success -> {
                        // Wait for Splash if it's currently showing
                        if (currentScreen.value != "Splash") {
                            // Only the sign-in screens move to the Dashboard. While Splash shows,
                            // the splash decides.
                            if (currentScreen.value == "Login" || currentScreen.value == "SignUp") {
                                currentScreen.value = "Dashboard"
                            }
                        }
                    }
                    else -> {}
                }
            }

            val prefs = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
            // The stored value is read once when remembered. Later edits are picked up by the
            // effect below on the next screen change.
            val showFloatingSupport = remember { mutableStateOf(prefs.getBoolean("show_floating_support", true)) }
            val isFloatingTemporarilyHidden = remember { mutableStateOf(false) }

            // Re-read the floating support setting whenever the screen changes
            LaunchedEffect(currentScreen.value) {
                val newSetting = prefs.getBoolean("show_floating_support", true)
                // Only a real change is applied. Turning the setting back on also undoes a
                // temporary hide, so the button reappears.
                if (newSetting != showFloatingSupport.value) {
                    showFloatingSupport.value = newSetting
                    isFloatingTemporarilyHidden.value = false 
                }
            }

            // Everything inside, overlays included, reads the same appConfig through
            // LocalAppConfig.
            CompositionLocalProvider(LocalAppConfig provides appConfig.value) {
                ThemedContent(
                    appConfig, activity, isMatchesLoadingAtStart, currentScreen, userData, googleSignInLauncher,
                    authState, selectedMatchDetails, selectedGame, selectedTab, matchDetailsSource, autoOpenJoinDialog,
                    selectedCategory, showFloatingSupport, isFloatingTemporarilyHidden, showAppOpenServerPopup,
                    showUpdateDialog, context, downloadState, downloadProgress, downloadSpeed, downloadJob
                )
            }
}
