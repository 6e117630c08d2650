/*
 * Picks the body of one dashboard tab from a tab name and wires it to the shared view models and
 * hoisted state. Tabs switch by writing a new name into currentTab, and back buttons write "Home".
 * The Home refresh writes isRefreshing, and Home reads it back to suppress its loading state. Each
 * tab turns on its background theme only when the theme flag is on and that tab's background URL
 * in the config is not blank.
 */
package com.pellero.ui.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.pellero.model.MatchModel
import com.pellero.model.UserModel
import com.pellero.viewmodel.AppConfig
import com.pellero.viewmodel.AuthViewModel
import com.pellero.viewmodel.ConfigViewModel
import com.pellero.viewmodel.MatchViewModel
import com.pellero.viewmodel.NotificationModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Composes the content for the tab named by tab, reading each State's value during composition so
 * any change recomposes it; dispatches to nothing when tab matches none of the six names.
 */
@Composable
fun AnimatedContentScope.DashboardTabContent(
    tab: String,
    authViewModel: AuthViewModel,
    configViewModel: ConfigViewModel,
    matchViewModel: MatchViewModel,
    coroutineScope: CoroutineScope,
    userData: UserModel?,
    onGameClick: (String) -> Unit,
    onMyMatchesClick: (String) -> Unit,
    onWalletClick: () -> Unit,
    drawerState: DrawerState,
    isRefreshing: MutableState<Boolean>,
    isThemeEnabled: MutableState<Boolean>,
    appConfig: State<AppConfig>,
    isLoading: State<Boolean>,
    notifications: State<List<NotificationModel>>,
    categoryPlayerCounts: State<Map<String, Int>>,
    myOngoingCount: State<Int>,
    myUpcomingCount: State<Int>,
    nextMatchTimeMillis: State<Long?>,
    myCompletedCount: State<Int>,
    showRulesSheet: MutableState<Boolean>,
    leaderboardData: State<List<UserModel>>,
    currentTab: MutableState<String>,
    isBottomBarVisible: MutableState<Boolean>,
    showToast: (String) -> Unit,
    onMatchDetailsClick: (MatchModel, Boolean) -> Unit,
    onLogoutClick: () -> Unit
) {
    // Only the non-Home tabs wrap their screen in a full-size Box with this modifier.
    val modifier = Modifier.fillMaxSize()
    when (tab) {
        "Home" -> {
            // Home collects the top-three leaderboard straight from authViewModel's flow, while
            // the Winners tab shows the leaderboardData state passed in.
            val currentLeaderboard by authViewModel.leaderboardData.collectAsState()
            // Read once so the isRefreshing and isLoading arguments below see the same value
            // within one composition.
            val refreshingState = isRefreshing.value

            // Sets the refreshing flag, then starts each reload in turn: the user, a forced
            // leaderboard fetch, the config and the global counts. It then clears the matches.
            val refreshHome: () -> Unit = {
                isRefreshing.value = true
                authViewModel.refreshCurrentUser()
                authViewModel.fetchLeaderboardData(forceRefresh = true)
                configViewModel.fetchConfig()
                matchViewModel.refreshGlobalCounts()
                matchViewModel.clearMatches()
                coroutineScope.launch {
                    // The flag is cleared on this fixed timer, not when the reloads finish: a pull
                    // at time 0 shows the indicator until about 1500 ms whatever the fetches do.
                    delay(1500)
                    isRefreshing.value = false
                }
            }

            // With isThemeEnabled true but homeBackgroundUrl blank, the theme argument is false;
            // the menu callback opens the drawer in coroutineScope because opening it suspends.
            DashboardHomeContent(
                isRefreshing = refreshingState,
                onRefresh = refreshHome,
                isThemeEnabled = isThemeEnabled.value && appConfig.value.homeBackgroundUrl.isNotBlank(),
                userData = userData,
                // The full-screen loading state is suppressed while a pull-to-refresh is running
                isLoading = isLoading.value && !refreshingState,
                appConfig = appConfig.value,
                notifications = notifications.value,
                categoryPlayerCounts = categoryPlayerCounts.value,
                myOngoingCount = myOngoingCount.value,
                myUpcomingCount = myUpcomingCount.value,
                nextMatchTimeMillis = nextMatchTimeMillis.value,
                myCompletedCount = myCompletedCount.value,
                leaderboardData = currentLeaderboard.take(3),
                onGameClick = onGameClick,
                onMyMatchesClick = onMyMatchesClick,
                onWalletClick = onWalletClick,
                onOpenRules = { showRulesSheet.value = true },
                onMenuClick = { coroutineScope.launch { openDrawer(drawerState) } }
            )
        }
        "Winners" -> {
            // TopStart pins the screen's content to the top-left corner of the full-size box.
            Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
                // Keyed on Unit, so this non-forced fetch runs once each time the Winners content
                // enters composition, not on every recomposition.
                LaunchedEffect(Unit) { authViewModel.fetchLeaderboardData(forceRefresh = false) }
                LeaderboardScreenContent(
                    leaderboardData = leaderboardData.value,
                    isThemeEnabled = isThemeEnabled.value && appConfig.value.winnersBackgroundUrl.isNotBlank(),
                    onNavigateBack = { currentTab.value = "Home" }
                )
            }
        }
        "Earn" -> {
            // Arguments are positional: user, auth view model, current config, toast callback,
            // then the theme flag built by the same URL rule.
            Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
                EarnScreenContent(
                    userData, authViewModel, appConfig.value, showToast,
                    isThemeEnabled.value && appConfig.value.earnBackgroundUrl.isNotBlank()
                )
            }
        }
        "MyMatches" -> {
            Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
                // The details callback forwards the match and its Boolean unchanged; back returns
                // to the Home tab.
                MatchListScreen(
                    matchViewModel, authViewModel, configViewModel, appConfig.value,
                    "MyMatches", null, "Upcoming",
                    userData,
                    onMatchDetailsClick = { m, j -> onMatchDetailsClick(m, j) },
                    onBackClick = { currentTab.value = "Home" },
                    showToast = showToast
                )
            }
        }
        "Help" -> {
            Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
                HelpScreenContent(
                    userData = userData,
                    isThemeEnabled = isThemeEnabled.value && appConfig.value.helpBackgroundUrl.isNotBlank(),
                    onNavigateBack = { currentTab.value = "Home" },
                    onTabVisibilityChanged = { isBottomBarVisible.value = !it }
                )
            }
        }
        "Profile" -> {
            Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
                // hasWallpaper follows the same rule as the other tabs' theme flags, using
                // profileBackgroundUrl.
                ProfileScreenContent(
                    userData = userData,
                    hasWallpaper = isThemeEnabled.value && appConfig.value.profileBackgroundUrl.isNotBlank(),
                    authViewModel = authViewModel,
                    // Menu entries that have a place in the app go there; the others have none.
                    onNavigate = { route ->
                        when (route) {
                            "wallet" -> onWalletClick()
                            "rules" -> showRulesSheet.value = true
                            "referral" -> currentTab.value = "Earn"
                            "star_leaderboard", "kills_leaderboard" -> currentTab.value = "Winners"
                        }
                    },
                    onLogoutClick = onLogoutClick,
                    showToast = showToast
                )
            }
        }
    }
}
