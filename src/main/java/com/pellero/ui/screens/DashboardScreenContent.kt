/*
 * Draws the body of the dashboard for whichever tab is selected and slides between tabs when the
 * selection changes. The caller builds one instance with the view models, observable states and
 * navigation callbacks, then invokes it with the outer padding. Invoking it reads currentTab, and
 * AnimatedContent passes the tab name, every dependency and a local refresh flag to
 * DashboardTabContent. Because currentTab is also handed down as a MutableState, tab content can
 * switch tabs itself, and that write drives the next slide.
 */
package com.pellero.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.pellero.model.MatchModel
import com.pellero.model.UserModel
import com.pellero.viewmodel.AuthViewModel
import com.pellero.viewmodel.ConfigViewModel
import com.pellero.viewmodel.MatchViewModel

/**
 * Holds only references to what it receives, and passes the same State and MutableState objects on
 * unchanged, so any composable that reads or writes them stays linked to the caller's state.
 */
internal class DashboardScreenContent(
    private val currentTab: androidx.compose.runtime.MutableState<String>,
    private val authViewModel: AuthViewModel,
    private val configViewModel: ConfigViewModel,
    private val matchViewModel: MatchViewModel,
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val userData: UserModel?,
    private val onGameClick: (String) -> Unit,
    private val onMyMatchesClick: (String) -> Unit,
    private val onWalletClick: () -> Unit,
    private val drawerState: androidx.compose.material3.DrawerState,
    private val isThemeEnabled: androidx.compose.runtime.MutableState<Boolean>,
    private val appConfig: State<com.pellero.viewmodel.AppConfig>,
    private val isLoading: State<Boolean>,
    private val notifications: State<List<com.pellero.viewmodel.NotificationModel>>,
    private val categoryPlayerCounts: State<Map<String, Int>>,
    private val myOngoingCount: State<Int>,
    private val myUpcomingCount: State<Int>,
    private val nextMatchTimeMillis: State<Long?>,
    private val myCompletedCount: State<Int>,
    private val showRulesSheet: MutableState<Boolean>,
    private val leaderboardData: State<List<UserModel>>,
    private val isBottomBarVisible: MutableState<Boolean>,
    private val showToast: (String) -> Unit,
    private val onMatchDetailsClick: (MatchModel, Boolean) -> Unit,
    private val onLogoutClick: () -> Unit
) {

    /**
     * As an operator, an instance is called like a composable function, for example
     * content(innerPadding).
     */
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // Remembered outside AnimatedContent, so one refresh flag survives tab switches and is
        // shared by every tab, including both tabs composed during a slide.
        val isRefreshing = remember { mutableStateOf(false) }
        // Reading the value here makes invoke recompose on each tab change, which hands
        // AnimatedContent a new targetState and starts the transition.
        val selectedTab = this.currentTab.value
        // Applying the padding to this Box insets every tab's content by the same amount, and each
        // tab is drawn from the top-start corner.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentAlignment = Alignment.TopStart
        ) {
            // For "Home" (index 0) to "Winners" (3), the new tab enters from the right by its full
            // width and the old tab leaves to the left, over 300 ms. For "Profile" (5) to "Earn"
            // (2), both directions flip. Equal indices take the forward branch. The content lambda
            // uses targetTab rather than selectedTab, so the outgoing tab keeps drawing itself
            // while it slides away.
            AnimatedContent(
                targetState = selectedTab,
                transitionSpec = {
                    // Slide direction follows the order of the tabs; unknown tabs count as the first one
                    val tabOrder = listOf("Home", "MyMatches", "Earn", "Winners", "Help", "Profile")
                    val initialIndex = tabOrder.indexOf(initialState).coerceAtLeast(0)
                    val targetIndex = tabOrder.indexOf(targetState).coerceAtLeast(0)
                    if (targetIndex >= initialIndex) {
                        (slideInHorizontally(animationSpec = tween(300)) { it } togetherWith
                                slideOutHorizontally(animationSpec = tween(300)) { -it })
                    } else {
                        (slideInHorizontally(animationSpec = tween(300)) { -it } togetherWith
                                slideOutHorizontally(animationSpec = tween(300)) { it })
                    }
                },
                label = "tab_switch"
            ) { targetTab ->
                DashboardTabContent(
                    tab = targetTab,
                    authViewModel = authViewModel,
                    configViewModel = configViewModel,
                    matchViewModel = matchViewModel,
                    coroutineScope = coroutineScope,
                    userData = userData,
                    onGameClick = onGameClick,
                    onMyMatchesClick = onMyMatchesClick,
                    onWalletClick = onWalletClick,
                    drawerState = drawerState,
                    isRefreshing = isRefreshing,
                    isThemeEnabled = isThemeEnabled,
                    appConfig = appConfig,
                    isLoading = isLoading,
                    notifications = notifications,
                    categoryPlayerCounts = categoryPlayerCounts,
                    myOngoingCount = myOngoingCount,
                    myUpcomingCount = myUpcomingCount,
                    nextMatchTimeMillis = nextMatchTimeMillis,
                    myCompletedCount = myCompletedCount,
                    showRulesSheet = showRulesSheet,
                    leaderboardData = leaderboardData,
                    currentTab = currentTab,
                    isBottomBarVisible = isBottomBarVisible,
                    showToast = showToast,
                    onMatchDetailsClick = onMatchDetailsClick,
                    onLogoutClick = onLogoutClick
                )
            }
        }
    }
}
