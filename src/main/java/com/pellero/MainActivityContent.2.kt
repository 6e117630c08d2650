package com.pellero

import android.content.Context
import android.content.Intent

import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext

import com.pellero.ui.screens.localAppConfig
import com.pellero.viewmodel.AuthState

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.firebase.auth.FirebaseAuth

import kotlinx.coroutines.Job

@Composable
internal fun MainActivityContent(
    activity: MainActivity,
    googleSignInLauncher: ActivityResultLauncher<Intent>
) {
            val authState by activity.authViewModel.authState.collectAsState()
            val userData by activity.authViewModel.userData.collectAsState()
            val appConfig by activity.configViewModel.appConfig.collectAsState()
            // Screen ids are plain strings, and the checks below compare against these exact
            // names.
            var currentScreen by remember { mutableStateOf("Splash") }
            var selectedGame by remember { mutableStateOf("") }
            var selectedCategory by remember { mutableStateOf<String?>(null) }
            var selectedTab by remember { mutableStateOf("Upcoming") }
            var selectedMatchDetails by remember { mutableStateOf<com.pellero.model.MatchModel?>(null) }
            var matchDetailsSource by remember { mutableStateOf("Dashboard") }
            var autoOpenJoinDialog by remember { mutableStateOf(false) }
            var showAppOpenServerPopup by remember { mutableStateOf(false) }

            val isMatchesLoadingAtStart by activity.matchViewModel.isLoading.collectAsState()

            // --- UPDATE STATES ---
            var showUpdateDialog by remember { mutableStateOf(false) }
            var downloadProgress by remember { mutableStateOf(0f) }
            var downloadState by remember { mutableStateOf("IDLE") }
            var downloadSpeed by remember { mutableStateOf("") }
            var downloadJob by remember { mutableStateOf<Job?>(null) }

            // Fetch current version on startup
            var currentVersionName by remember { mutableStateOf("") }
            val context = LocalContext.current
            LaunchedEffect(Unit) {
                try {
                    val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                    // A null versionName becomes "", which keeps the update check off for the
                    // whole session.
                    currentVersionName = pInfo.versionName ?: ""
                } catch (e: Exception) { }
            }

            // Update check logic - Compare server version with local app version
            LaunchedEffect(appConfig.version, currentVersionName) {
                // Empty means the package version hasn't been read yet or the lookup failed. The
                // effect is keyed on currentVersionName, so it runs again once the value arrives.
                if (currentVersionName.isEmpty()) return@LaunchedEffect
                
                // Only major.minor is compared, so "2.3.7" and "2.3.1" both become "2.3" and a
                // patch-level difference never shows the dialog.
                val cleanLocal = currentVersionName.split(".").take(2).joinToString(".")
                val cleanServer = appConfig.version.split(".").take(2).joinToString(".")

                val shouldShowUpdate = if (appConfig.forceUpdate) {
                    cleanServer != cleanLocal 
                } else {
                    // This is a String comparison, character by character, not a numeric one. With
                    // forceUpdate on, any difference counts, including a server version older than
                    // the local one.
                    cleanServer > cleanLocal
                }

                showUpdateDialog = shouldShowUpdate
            }

            // Launches from a notification go straight past the splash screen
            LaunchedEffect(Unit) {
                // Runs once, on first composition, and only bypasses the splash if it is still the
                // current screen.
                if (activity.isNavigatingFromNotification && currentScreen == "Splash") {
                    currentScreen = "Main"
                }
            }

            // Handle Top-Level Navigation based on Auth State
            LaunchedEffect(authState) {
                when (authState) {
                    is AuthState.Unauthenticated -> {
                        // Onboarding is kept when signed out; every other screen falls back to
                        // Login.
                        if (currentScreen != "Onboarding") currentScreen = "Login"
                    }
                    is AuthState.Authenticated -> {
                        // Wait for Splash if it's currently showing
                        if (currentScreen != "Splash") {
                            // Only the sign-in screens move to Main. While Splash shows, the
                            // splash decides, and any other screen, such as ProfileCompletion, is
                            // left as is.
                            if (currentScreen == "Login" || currentScreen == "Onboarding") {
                                currentScreen = "Main"
                            }
                        }
                    }
                    else -> {}
                }
            }

            val prefs = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
            // The stored value is read once when remembered. Later edits are picked up by the
            // effect below on the next screen change.
            var showFloatingSupport by remember { mutableStateOf(prefs.getBoolean("show_floating_support", true)) }
            var isFloatingTemporarilyHidden by remember { mutableStateOf(false) }

            // Re-read the floating support setting whenever the screen changes
            LaunchedEffect(currentScreen) {
                val newSetting = prefs.getBoolean("show_floating_support", true)
                // Only a real change is applied. Turning the setting back on also undoes a
                // temporary hide, so the button reappears.
                if (newSetting != showFloatingSupport) {
                    showFloatingSupport = newSetting
                    isFloatingTemporarilyHidden = false 
                }
            }

            // Everything inside, overlays included, reads the same appConfig through
            // localAppConfig.
            CompositionLocalProvider(localAppConfig provides appConfig) {
            val hasMatchesLoadedAtStart by activity.matchViewModel.hasInitialLoadCompleted.collectAsState()

            // --- NOTIFICATION NAVIGATION HANDLING ---
            LaunchedEffect(activity.notificationTarget) {
                // Instant UI transition
                activity.notificationTarget?.let { target ->
                    if (currentScreen == "Main") {
                        // The target is cleared only once applied. Because the effect is keyed on
                        // the target alone, a target set while another screen is showing stays
                        // pending until the target changes.
                        selectedTab = target
                        activity.notificationTarget = null
                    }
                }
            }

            // Global App Open Auto-Notice & Post-Match Review Logic
            LaunchedEffect(currentScreen, isMatchesLoadingAtStart, hasMatchesLoadedAtStart) {
                // The effect reruns on every screen change, so each return to Main repeats the
                // server check and the review lookup.
                if (currentScreen == "Main") {
                    // 1. App Open Notice (Simple)
                    if (appConfig.appOpenServerPopupEnabled) {
                        if (!appConfig.appOpenServerMaintenance) {
                            // The popup opens only if the ping reports the host down. With
                            // maintenance switched on, the ping is skipped and the popup opens
                            // straight away.
                            activity.auraViewModel.checkStatus(appConfig.nearestServerHost) { alive ->
                                if (!alive) {
                                    com.pellero.utils.SoundManager.playError(context, appConfig.appSoundsEnabled)
                                    showAppOpenServerPopup = true
                                }
                            }
                        } else {
                            com.pellero.utils.SoundManager.playError(context, appConfig.appSoundsEnabled)
                            showAppOpenServerPopup = true
                        }
                    }

                    // 2. Post Match Review Handling (Full Modal)
                    // WAIT until matches are loaded so we don't trigger review before "Joined" status is confirmed
                    if (!isMatchesLoadingAtStart && hasMatchesLoadedAtStart) {
                        val latestJoined = activity.database.matchDao().getLatestJoinedMatch()
                        val lastReviewed = activity.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .getString("last_reviewed_match_id", "")
                        
                        // IMPORTANT: Ensure we have a valid current user before triggering a review
                        val currentUid = FirebaseAuth.getInstance().currentUser?.uid
                        
                        // All five conditions must hold. lastReviewed defaults to "" when nothing
                        // has been stored, so the first joined match can qualify.
                        if (latestJoined != null && 
                            latestJoined.matchId != lastReviewed && 
                            latestJoined.status == "Joined" &&
                            latestJoined.joinedUserId == currentUid &&
                            latestJoined.resultCustomText.isNullOrEmpty() // Ensure we don't review a match that already has results assigned!
                        ) {
                            // Find the real match in the loaded list to ensure all fields (yt/discord) are present
                            val mList = activity.matchViewModel.matches.value.all
                            // Falls back to the stored row when the loaded list doesn't hold this
                            // match.
                            val realMatch = mList.find { it.matchId == latestJoined.matchId } ?: latestJoined
                            
                            com.pellero.utils.SoundManager.playSuccess(context, appConfig.appSoundsEnabled)
                            // "DashboardReview" contains "Review", so dismissing this popup
                            // records the match as reviewed and it is not offered again.
                            matchDetailsSource = "DashboardReview" // ISOLATED SOURCE
                            selectedMatchDetails = realMatch
                        }
                    }
                }
            }

            // Treated as Available until the observer's first emission.
            val isOfflineLocal by activity.connectivityObserver.observe().collectAsState(initial = com.pellero.utils.ConnectivityObserver.Status.Available)
            val internetAliveLocal by activity.internetStatusManager.isInternetAlive.collectAsState()
            
            // --- STRICT SYNCHRONIZATION GUARD (Integrated) ---
            val authReadyLocal = authState is AuthState.Authenticated && userData != null
            val configReadyLocal = true // AppConfig is always ready with defaults
            // configReadyLocal is constant, so this always equals authReadyLocal.
            val dataLoadedLocal = authReadyLocal && configReadyLocal
            
            // True only if the server version matches the installed version
            val updateCheckPassedLocal = appConfig.version.split(".").take(2).joinToString(".") == com.pellero.BuildConfig.VERSION_NAME.split(".").take(2).joinToString(".")
            
            // The header shows only while auth or user data is not ready. It never shows on the
            // splash, onboarding, login, profile completion or OTP screens.
            val shouldShowHeader = currentScreen != "Splash" && currentScreen != "Onboarding" &&
                                   currentScreen != "Login" && currentScreen != "ProfileCompletion" && currentScreen != "OtpVerification" &&
                                   !dataLoadedLocal
            
            // Trigger update dialog only if data is loaded AND core protections passed
            val canShowUpdateLocal = dataLoadedLocal && (updateCheckPassedLocal || appConfig.updateMessage.isNotEmpty())
            
            // NOTE: matchPopup is OUTSIDE TransitionGuardOverlay so it renders OVER the header.
            // For UpdateDialog, we check canShowUpdateLocal (includes version check) to prevent premature display
            TransitionGuardOverlay(
                isInternetAlive = internetAliveLocal,
                isOffline = isOfflineLocal,
                showTopHeader = shouldShowHeader
            ) {
                MainScreen(
                isCompact = true, // FORCE COMPACT LAYOUT FOR CONSISTENCY
                onProfileCompletionNavigate = {
                    currentScreen = "ProfileCompletion"
                },
                screen = currentScreen,
                onScreenChange = { newScreen -> 
                    currentScreen = newScreen 
                },
                userData = userData,
                isLoadingMatches = isMatchesLoadingAtStart,
                onGoogleSignIn = {
                    val signInClient = GoogleSignIn.getClient(
                        context, com.pellero.viewmodel.AuthViewModel.getGoogleSignInOptions(context)
                    )
                    googleSignInLauncher.launch(signInClient.signInIntent)
                },
                selectedGame = selectedGame,
                onGameChange = { newGame -> selectedGame = newGame },
                selectedTab = selectedTab,
                onTabChange = { newTab -> selectedTab = newTab },
                selectedMatch = selectedMatchDetails,
                onMatchChange = { newMatch -> selectedMatchDetails = newMatch },
                selectedCategory = selectedCategory,
                onCategoryChange = { newCat -> selectedCategory = newCat },
                matchDetailsSource = matchDetailsSource,
                onMatchDetailsSourceChange = { newSource -> matchDetailsSource = newSource },
                autoOpenJoinDialog = autoOpenJoinDialog,
                onAutoOpenJoinDialogChange = { newValue -> autoOpenJoinDialog = newValue }
            )
            }

            // --- GLOBAL APP OVERLAYS (Always on top) ---

            // --- MATCH INFO POPUP OVERLAY (Global) ---
            com.pellero.ui.screens.MatchInfoPopup(
                matchId = activity.matchPopupMatchId ?: activity.shownBannerMatchId,
                activity = activity,
                viewModel = activity.matchPopupViewModel,
                onDismiss = {
                    activity.matchPopupMatchId = null
                    activity.shownBannerMatchId = null
                },
                autoOpenRoomDetailsId = activity.autoOpenRoomDetailsMatchId,
                onAutoOpenHandled = { activity.autoOpenRoomDetailsMatchId = null },
                autoOpenJoinId = activity.autoOpenJoinMatchId
            )
            // A source of "Dashboard", or one containing "Review", makes dismissal store this
            // match id as last reviewed, so the post-match review skips it later. Any other source
            // clears the activity's auto-open ids instead.
            com.pellero.ui.screens.MatchInfoPopup(
                matchId = selectedMatchDetails?.matchId,
                activity = activity,
                viewModel = activity.matchPopupViewModel,
                config = appConfig,
                onDismiss = {
                    com.pellero.utils.SoundManager.playClick(context, appConfig.appSoundsEnabled)
                    
                    val isReviewMode = matchDetailsSource.contains("Review") || matchDetailsSource == "Dashboard"
                    
                    if (isReviewMode) {
                        // Mark current match as reviewed so it doesn't popup again (Always on dismiss)
                        activity.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit()
                            .putString("last_reviewed_match_id", selectedMatchDetails?.matchId)
                            .apply()
                    } else {
                        // Clear cross-navigation states if it was a standard popup
                        activity.autoOpenRoomDetailsMatchId = null
                        activity.autoOpenJoinMatchId = null
                    }

                    // ONLY reset source if we are not in a nested transition
                    if (!activity.pendingMatchNavigationFromInfo) {
                        // While pendingMatchNavigationFromInfo is set the source is left
                        // unchanged; otherwise it returns to "Dashboard".
                        matchDetailsSource = "Dashboard"
                    }
                    selectedMatchDetails = null
                },
                onJoinSuccess = { _, matchId ->
                    activity.matchViewModel.refreshMatchStats(matchId)
                }
            )

            // --- GLOBAL UPDATE DIALOG ---
            // Check canShowUpdateLocal to prevent premature display during auth/data loading
            if (showUpdateDialog && canShowUpdateLocal) {
                // && binds tighter than ||, so the dialog is compulsory when forceUpdate is set
                // and the major.minor versions differ, or whenever latestVersionCode exceeds
                // VERSION_CODE, even with forceUpdate off.
                com.pellero.ui.screens.UpdateDialog(
                    isCompulsory = (appConfig.forceUpdate &&
                            (appConfig.version.split(".").take(2).joinToString(".") != com.pellero.BuildConfig.VERSION_NAME.split(".").take(2).joinToString(".")) ||
                            (appConfig.latestVersionCode > com.pellero.BuildConfig.VERSION_CODE)),
                    message = appConfig.updateMessage, 
                    onUpdate = {
                        activity.handleBackgroundUpdate(applicationProvider = { appConfig })
                        showUpdateDialog = false
                    },
                    onDismiss = {
                        if (!(appConfig.forceUpdate && 
                        (appConfig.version.split(".").take(2).joinToString(".") != com.pellero.BuildConfig.VERSION_NAME.split(".").take(2).joinToString(".") || 
                         appConfig.latestVersionCode > com.pellero.BuildConfig.VERSION_CODE))) {
                            // Dismissal is refused only when forceUpdate is on and either the
                            // major.minor versions differ or latestVersionCode is higher. With
                            // forceUpdate off the dialog always closes here.
                            showUpdateDialog = false
                        }
                    },
                    progress = downloadProgress,
                    isDownloading = downloadState == "DOWNLOADING",
                    downloadState = downloadState,
                    downloadSpeed = downloadSpeed,
                    onCancelDownload = {
                        downloadJob?.cancel()
                        downloadState = "IDLE"
                    },
                    onInstall = {
                        com.pellero.utils.ApkInstallManager.fullyInstallUpdate(activity)
                    }
                )
            }

            // Global Overlays - Only visible on Dashboard (Main screen)
            if (currentScreen == "Main") {
                // Floating Support Button (Bottom Right)
                val showFloatingUi = showFloatingSupport && !isFloatingTemporarilyHidden
                
                Box(modifier = Modifier.fillMaxSize().then(
                    if (showFloatingUi) Modifier.pointerInput(Unit) {
                        awaitPointerEventScope {
                            while (true) {
                                val event = awaitPointerEvent()
                                // Consume the event ONLY if a finger is actually touching the screen
                                if (event.changes.any { it.pressed }) {
                                    // Only events with a pressed pointer are consumed; hover and
                                    // released pointers pass through.
                                    event.changes.forEach { it.consume() }
                                }
                            }
                        }
                    } else Modifier
                )) {
                    if (showFloatingUi) {
                        com.pellero.ui.common.FloatingSupportButton(
                            onClick = {
                                com.pellero.utils.SoundManager.playClick(context, appConfig.appSoundsEnabled)
                                activity.startActivity(android.content.Intent(activity, com.pellero.ui.activities.SettingsActivity::class.java))
                            },
                            onDismiss = {
                                isFloatingTemporarilyHidden = true
                                android.widget.Toast.makeText(activity, "Support button hidden temporarily.", android.widget.Toast.LENGTH_SHORT).show()
                            }
                        )
                    }
                    
                    // The pill replaces the button while it is temporarily hidden. Tapping it
                    // restores the button without touching the stored setting.
                    if (showFloatingSupport && isFloatingTemporarilyHidden) {
                        com.pellero.ui.common.ShowSupportPill(
                            onClick = { isFloatingTemporarilyHidden = false }
                        )
                    }
                }
            }

            // GLOBAL POPUP SYSTEM (Render over everything)
            com.pellero.ui.common.DiamondDeductionOverlay(
                deductedAmounts = activity.popupViewModel.deductedDiamondsFlow.collectAsState(initial = null).value,
                deductedComboCount = activity.popupViewModel.deductedComboCountFlow.collectAsState(initial = 0).value,
                rewardedAmounts = activity.popupViewModel.rewardedRefundAmountsFlow.collectAsState(initial = null).value,
                rewardedCount = activity.popupViewModel.rewardedRefundCountFlow.collectAsState(initial = 0).value,
                consumerPreviewAmount = activity.popupViewModel.consumerPreviewDiamondsFlow.collectAsState(initial = 0).value,
                onConsume = { 
                    com.pellero.utils.SoundManager.stopSound()
                    activity.popupViewModel.setDeductedDiamonds(null) 
                },
                onConsumeRewarded = { 
                    com.pellero.utils.SoundManager.stopSound()
                    activity.popupViewModel.consumeRewardedRefundAmounts() 
                }
            )

            com.pellero.ui.common.CustomToast(
                popupViewModel = activity.popupViewModel
            )

            // --- APP OPEN SERVER ALERT with Slider & Sounds ---
            if (showAppOpenServerPopup) {
                // Determine mode: If manual toggle is ON -> Force Maintenance, Else -> Auto Ping logic
                val isMaintenance = appConfig.appOpenServerMaintenance || !appConfig.appOpenServerIsAvailable
                
                // Play the error sound when the alert appears
                LaunchedEffect(isMaintenance) {
                    // Keyed on isMaintenance, so the sound plays again if the mode changes while
                    // the alert is open.
                    com.pellero.utils.SoundManager.playError(context, appConfig.appSoundsEnabled)
                }

                com.pellero.ui.common.ServerAlertDialog(
                    isUnderMaintenance = isMaintenance,
                    maintenanceMessage = appConfig.appOpenServerMessage,
                    serverUrl = appConfig.appOpenServerUrl,
                    onDismiss = { showAppOpenServerPopup = false }, // Allow dismissing
                    noticeBanner = appConfig.noticeBanner,
                    noticeBannerTitle = appConfig.noticeBannerTitle,
                    noticeBannerMessage = appConfig.noticeBannerMessage,
                    noticeBannerBgColor = appConfig.noticeBannerBgColor,
                    noticeBannerBorderColor = appConfig.noticeBannerBorderColor,
                    noticeBannerTextColor = appConfig.noticeBannerTextColor,
                    showServerPing = true // ENABLE PING
                )
            }
        }
}
