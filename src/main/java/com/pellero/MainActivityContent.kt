/*
 * Builds the app's root composable from state holders handed in by the activity: a full-screen box
 * that may paint a themed background image, then either a ban popup or the animated screen
 * switcher with its overlays. Navigation is driven by the screen name string in currentScreen;
 * each change runs through AnimatedContent, which passes the target name to AnimatedScreenContent.
 * The floating support button, the slow-server popup and the update dialog sit above the screens,
 * and each is shown or hidden only by the MutableState flags this class reads and writes. The
 * instance is called like a function, so it must be invoked inside composition.
 */
package com.pellero

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.pellero.model.MatchModel
import com.pellero.model.UserModel
import com.pellero.viewmodel.AppConfig
import com.pellero.viewmodel.AuthState
import kotlinx.coroutines.delay

/**
 * Keeps no state of its own, only references to the caller's states, so writes to currentScreen,
 * isTemporarilyHidden, showAppOpenServerPopup or showUpdateDialog are seen by the caller too.
 */
class MainActivityContent(
    private val showToast: (String) -> Unit,
    private val isMatchesLoading: State<Boolean>,
    private val appConfig: State<AppConfig>,
    private val currentScreen: MutableState<String>,
    private val userData: State<UserModel?>,
    private val activity: MainActivity,
    private val googleSignInLauncher: ActivityResultLauncher<Intent>,
    private val authState: State<AuthState>,
    private val selectedMatchDetails: MutableState<MatchModel?>,
    private val selectedGame: MutableState<String>,
    private val selectedTab: MutableState<String>,
    private val matchDetailsSource: MutableState<String>,
    private val autoOpenJoinDialog: MutableState<Boolean>,
    private val selectedCategory: MutableState<String?>,
    private val showFloatingSupport: MutableState<Boolean>,
    private val isTemporarilyHidden: MutableState<Boolean>,
    private val showAppOpenServerPopup: MutableState<Boolean>,
    private val showUpdateDialog: MutableState<Boolean>,
    private val context: android.content.Context,
    private val downloadState: MutableState<String>,
    private val downloadProgress: MutableState<Float>,
    private val downloadSpeed: MutableState<String>,
    private val downloadJob: MutableState<kotlinx.coroutines.Job?>
) {
    @Composable
    operator fun invoke() {
    // Box draws its children in order, so the background goes first, then the screens, then the
    // button and dialogs on top.
    Box(Modifier.fillMaxSize()) {
        // Global Background for Glass Theme
        val prefs = LocalContext.current.getSharedPreferences("ThemeSettings", android.content.Context.MODE_PRIVATE)
        // SharedPreferences is not observed by Compose, so a changed theme flag shows only when
        // something else makes this recompose.
        val isGlassTheme = prefs.getBoolean("glass_theme", false)
        // appConfig is a State, so unlike the preference above, a new background URL triggers
        // recomposition.
        val bgUrl = appConfig.value.homeBackgroundUrl
        
        // Example: glass theme on, URL set, screen "MatchList" draws the image; the same settings
        // on "Splash" or "Dashboard", or with a blank URL, draw nothing.
        if (isGlassTheme && bgUrl.isNotBlank() && currentScreen.value != "Splash" && currentScreen.value != "Dashboard") {
             coil.compose.AsyncImage(
                 model = bgUrl,
                 contentDescription = null,
                 modifier = Modifier.fillMaxSize(),
                 contentScale = androidx.compose.ui.layout.ContentScale.Crop
             )
             // A separate box laid over the image at 30% black, not a tint on the image itself.
             Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.3f))) // Slight dimmer for readability
        }

        // --- BANNED USER GLOBAL INTERCEPTOR ---
        if (userData.value?.isBanned == true) {
            // Only isBanned == true reaches here, and a null user counts as not banned. In this
            // branch nothing below is composed, so the screens, support button, slow-server popup
            // and update dialog stay hidden and the loading effect does not run.
            com.pellero.ui.screens.BannedPopup(appConfig.value.supportLink, userData.value)
        } else {
            AnimatedContent(
                targetState = currentScreen.value,
                transitionSpec = {
                    // from Splash to Dashboard or Login, Dashboard to MatchList, MatchList to MatchDetails, Dashboard to MatchDetails
                    val isForward = (initialState == "Splash" && (targetState == "Dashboard" || targetState == "Login")) ||
                                    (initialState == "Dashboard" && targetState == "MatchList") ||
                                    (initialState == "MatchList" && targetState == "MatchDetails") ||
                                    (initialState == "Dashboard" && targetState == "MatchDetails")
                    val isBackward = (initialState == "MatchDetails" && targetState == "MatchList") ||
                                     (initialState == "MatchList" && targetState == "Dashboard") ||
                                     (initialState == "MatchDetails" && targetState == "Dashboard")
                    
                    if (isForward) {
                        // Forward: the new screen enters from a full width to the right while the
                        // old one slides half a width to the left, over 400 ms.
                        slideInHorizontally(tween(400)) { it } togetherWith slideOutHorizontally(tween(400)) { -it / 2 }
                    } else if (isBackward) {
                        // Backward mirrors forward: the new screen comes in from half a width on
                        // the left and the old one leaves to the right.
                        slideInHorizontally(tween(400)) { -it / 2 } togetherWith slideOutHorizontally(tween(400)) { it }
                    } else {
                        // Any pair not listed above, such as Login to Dashboard, cross-fades in
                        // 300 ms instead of sliding.
                        fadeIn(tween(300)) togetherWith fadeOut(tween(300))
                    }
                },
                label = "screen_transition"
            ) { targetScreen -> 
                AnimatedScreenContent(
                    activity, googleSignInLauncher, showToast, authState, currentScreen, userData, selectedMatchDetails,
                    selectedGame, selectedTab, matchDetailsSource, autoOpenJoinDialog, appConfig, selectedCategory
                )(this, targetScreen)
            }

            // --- GLOBAL FLOATING SUPPORT BUTTON ---
            // Shown while the preference is on, unless the user has hidden it for now.
            if (showFloatingSupport.value && !isTemporarilyHidden.value && currentScreen.value != "Splash") {
                 // Hiding sets isTemporarilyHidden, which fails the condition above and removes
                 // the button from composition.
                 DraggableFloatingSupportButton(
                     config = appConfig.value,
                     showToast = showToast,
                     onTemporarilyHide = { isTemporarilyHidden.value = true }
                 )
            }
            
            // Keyed on the loading flag, so this reruns on every change: a load that the server has
            // not answered within 10 s opens the popup, and the load's end closes it.
            LaunchedEffect(isMatchesLoading.value) {
                if (isMatchesLoading.value) {
                    // Example: loading turns true at 0 s and is still true at 10 s, so the popup
                    // opens; if it turns false at 4 s, the key change cancels this delay and the
                    // else branch clears the flag.
                    delay(10_000)
                    showAppOpenServerPopup.value = true
                } else showAppOpenServerPopup.value = false
            }
            
            if (showAppOpenServerPopup.value) {
                // Back press and outside taps are both disabled, so the popup goes away only when
                // showAppOpenServerPopup is set to false, as the end of the load does.
                Dialog(
                    onDismissRequest = { /* Cannot dismiss normally */ }, 
                    properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
                ) {
                    ServerErrorPopup()
                }
            }

            // --- UPDATE DIALOG ---
            if (showUpdateDialog.value) {
                 // When forceUpdate is true, back press, outside taps and onDismissRequest all
                 // leave the dialog open; when false, any of them sets showUpdateDialog to false.
                 Dialog(
                     onDismissRequest = { 
                         if (!appConfig.value.forceUpdate) showUpdateDialog.value = false 
                     },
                     properties = DialogProperties(
                         dismissOnBackPress = !appConfig.value.forceUpdate,
                         dismissOnClickOutside = !appConfig.value.forceUpdate
                     )
                 ) {
                     // A new UpdateSurfaceContent is built on each recomposition and invoked at
                     // once, with the download state holders and showUpdateDialog passed through.
                     UpdateSurfaceContent(appConfig, context, showToast, downloadState, downloadProgress, downloadSpeed, downloadJob, showUpdateDialog)()
                 }
            }
        }
    }
}
}
