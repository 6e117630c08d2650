/*
 * Wraps the main screen in the app theme from the current config, adds a short-toast helper and an
 * online-status flag, and renders the composable that MainActivityContent builds on a full-size
 * light surface. The many states pass straight through, so ownership of every MutableState stays
 * with the caller.
 */
package com.pellero

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.pellero.model.MatchModel
import com.pellero.model.UserModel
import com.pellero.ui.theme.ComposeEmptyActivityTheme
import com.pellero.viewmodel.AppConfig
import com.pellero.viewmodel.AuthState
import kotlinx.coroutines.Job

/**
 * Only forwards its states to MainActivityContent inside the app theme, so a child writing one of
 * the MutableState parameters recomposes this caller's readers as well.
 */
@Composable
fun ThemedContent(
    appConfig: State<AppConfig>,
    activity: MainActivity,
    isMatchesLoading: State<Boolean>,
    currentScreen: MutableState<String>,
    userData: State<UserModel?>,
    googleSignInLauncher: ActivityResultLauncher<Intent>,
    authState: State<AuthState>,
    selectedMatchDetails: MutableState<MatchModel?>,
    selectedGame: MutableState<String>,
    selectedTab: MutableState<String>,
    matchDetailsSource: MutableState<String>,
    autoOpenJoinDialog: MutableState<Boolean>,
    selectedCategory: MutableState<String?>,
    showFloatingSupport: MutableState<Boolean>,
    isTemporarilyHidden: MutableState<Boolean>,
    showAppOpenServerPopup: MutableState<Boolean>,
    showUpdateDialog: MutableState<Boolean>,
    context: Context,
    downloadState: MutableState<String>,
    downloadProgress: MutableState<Float>,
    downloadSpeed: MutableState<String>,
    downloadJob: MutableState<Job?>
) {
    // Reading appConfig.value here subscribes this scope, so a change to appTheme recomposes the
    // whole themed tree.
    ComposeEmptyActivityTheme(appConfig.value.appTheme) {
        // Keyed on activity, so the lambda is rebuilt only when the activity instance changes and
        // children get a stable callback across recompositions.
        val showToast = remember(activity) { { msg: String -> Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show() } }

        // Starts true, so content is treated as online until something writes the flag; remember
        // keeps it across recompositions.
        val isGlobalOnline = remember { mutableStateOf(true) }
        // LaunchedEffect(Unit) starts the check once on entering composition, not on each
        // recomposition, and cancels it when this leaves composition.
        LaunchedEffect(Unit) { checkOnlineStatus(activity, isGlobalOnline) }

        Surface(
            modifier = Modifier.fillMaxSize(),
            color = Color(0xFFF9FAFB)
        ) {
            // Arguments are positional and ordered differently from this function's parameters, so
            // they must follow MainActivityContent's signature; the trailing () invokes the
            // composable lambda it returns.
            MainActivityContent(
                showToast, isMatchesLoading, appConfig, currentScreen, userData,
                activity, googleSignInLauncher, authState, selectedMatchDetails,
                selectedGame, selectedTab, matchDetailsSource, autoOpenJoinDialog, selectedCategory,
                showFloatingSupport, isTemporarilyHidden, showAppOpenServerPopup, showUpdateDialog,
                context, downloadState, downloadProgress, downloadSpeed, downloadJob
            )()
        }
    }
}
