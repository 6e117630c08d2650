/*
 * Builds the main dashboard: a tab key string chooses the background, the back-button behaviour
 * and the content, inside a modal side drawer that wraps a scaffold. The selected tab lives in a
 * remembered state that is copied into a top-level variable, so a new composition of the screen
 * starts on the last tab. View-model flows are collected here and passed down as State objects.
 * The tab, theme, bottom-bar and rules-sheet states are passed as MutableState objects, so child
 * composables can change them directly. Three SharedPreferences files supply the glass theme flag,
 * the seen match counts behind the new-matches dot, and the floating support toggle. A separate
 * bottom bar composable animates five tab items and pulses a dot on the matches item.
 */
package com.pellero.ui.screens

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material.icons.outlined.SupportAgent
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.runtime.collectAsState
import kotlinx.coroutines.delay
import com.pellero.model.MatchModel
import com.pellero.model.UserModel
import com.pellero.viewmodel.AuthViewModel
import com.pellero.viewmodel.ConfigViewModel
import com.pellero.viewmodel.MatchViewModel
import com.pellero.ui.theme.ElectricBlue

/**
 * Holds the last selected tab outside composition. DashboardScreen reads it when its tab state is
 * first created and writes it back on every change, so the tab is kept while the process lives
 * even if the screen leaves composition. Its values are the tab keys compared in this file: Home,
 * MyMatches, Profile, Help, Earn and Winners.
 */
var globalDashboardTab = "Home"

/**
 * The opt-in covers the experimental Material 3 APIs used below, such as ModalBottomSheet.
 * userData may be null, and the null is passed on to the notification fetch, the drawer and the
 * content. Tab switching stays inside this screen, while the callbacks carry navigation out of it.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun DashboardScreen(
    userData: UserModel?,
    authViewModel: AuthViewModel,
    configViewModel: ConfigViewModel,
    matchViewModel: MatchViewModel,
    onGameClick: (String) -> Unit,
    onMyMatchesClick: (String) -> Unit,
    onMatchDetailsClick: (MatchModel, Boolean) -> Unit,
    onWalletClick: () -> Unit,
    onLogoutClick: () -> Unit,
    showToast: (String) -> Unit
) {
    // The state object itself is kept, not just its value, so the drawer, the bottom bar and the
    // content can all switch tabs. remember means the global value is read only on the first
    // composition.
    val currentTabState = remember { mutableStateOf(globalDashboardTab) }
    var currentTab by currentTabState

    // Har baar jab bhi currentTab badle, uske sath global variable bhi save karo
    androidx.compose.runtime.LaunchedEffect(currentTab) {
        // The write happens inside an effect keyed on the tab, so it runs after a composition that
        // committed the new tab, not during composition.
        globalDashboardTab = currentTab
    }
    // appConfig and the ongoing and upcoming counts are unwrapped here because this function reads
    // them itself. The other flows stay as State objects and are read by the children.
    val appConfigState = configViewModel.appConfig.collectAsState()
    val appConfig by appConfigState
    val notifications = configViewModel.notifications.collectAsState()
    val isLoading = configViewModel.isLoading.collectAsState()
val leaderboardData = authViewModel.leaderboardData.collectAsState()
    val categoryPlayerCounts = matchViewModel.categoryPlayerCounts.collectAsState()
    val myOngoingCountState = matchViewModel.myOngoingCount.collectAsState()
    val myOngoingCount by myOngoingCountState
    val myUpcomingCountState = matchViewModel.myUpcomingCount.collectAsState()
    val myUpcomingCount by myUpcomingCountState
    val nextMatchTimeMillis = matchViewModel.nextMatchTimeMillis.collectAsState()
    val myCompletedCount = matchViewModel.myCompletedCount.collectAsState()

    val showRulesSheetState = remember { mutableStateOf(false) }
    var showRulesSheet by showRulesSheetState

    val context = androidx.compose.ui.platform.LocalContext.current
    val prefs = context.getSharedPreferences("ThemeSettings", Context.MODE_PRIVATE)
    // The glass theme flag is read from prefs once, on the first composition. Both the prefs
    // object and this state are passed to the drawer.
    val isThemeEnabledState = remember { mutableStateOf(prefs.getBoolean("glass_theme", false)) }
    var isThemeEnabled by isThemeEnabledState

    // --- 🔔 ADVANCED BADGE LOGIC WITH SHAREDPREFERENCES ---
    val badgePrefs = context.getSharedPreferences("MatchBadgePrefs", Context.MODE_PRIVATE)
    // These are the upcoming and ongoing match counts as they were when the user last opened the
    // MyMatches tab. They default to 0, so on first launch any match at all lights the dot.
    var seenUpcomingCount by remember { mutableStateOf(badgePrefs.getInt("seen_upcoming", 0)) }
    var seenOngoingCount by remember { mutableStateOf(badgePrefs.getInt("seen_ongoing", 0)) }

    val settingsPrefs = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
    // This flag is read again from prefs on every tab change or drawer open or close, so a value
    // written elsewhere is picked up without a listener.
    var showFloatingSupport by remember { mutableStateOf(settingsPrefs.getBoolean("show_floating_support", true)) }

    // The dot shows only when a count has risen above its seen value. For example, seen upcoming 2
    // and current 3 gives true, but seen 2 and current 1 gives false.
    val hasNewMatchesUpdate = myUpcomingCount > seenUpcomingCount || myOngoingCount > seenOngoingCount

    // When user enters My Matches tab, save the current counts to stop the dot from blinking
    androidx.compose.runtime.LaunchedEffect(currentTab, myUpcomingCount, myOngoingCount) {
        if (currentTab == "MyMatches") {
            // A drop is saved as well, which keeps the baseline equal to the current count. If the
            // count falls from 3 to 1 and later rises to 2, then 2 > 1 lights the dot again. The
            // inequality check skips the prefs write when nothing changed. Because the effect is
            // keyed on the counts, counts that change while the tab is open are marked as seen at
            // once.
            if (myUpcomingCount != seenUpcomingCount || myOngoingCount != seenOngoingCount) {
                seenUpcomingCount = myUpcomingCount
                seenOngoingCount = myOngoingCount
                badgePrefs.edit()
                    .putInt("seen_upcoming", myUpcomingCount)
                    .putInt("seen_ongoing", myOngoingCount).apply()
            }
        }
    }

    // Exactly one of the two back handlers is enabled for any tab. Away from Home, back returns to
    // Home; on Home, back opens the exit dialog instead.
    BackHandler(enabled = currentTab != "Home") {
        currentTab = "Home" // Back button dabane par Home par wapas jayega
    }

    // --- 🛑 EXIT CONFIRMATION DIALOG ---
    val showExitDialogState = remember { mutableStateOf(false) }
    var showExitDialog by showExitDialogState

    // Its condition is the opposite of the handler above, so the two are never enabled together.
    BackHandler(enabled = currentTab == "Home") {
        // Agar user Home tab par hai aur back dabata hai, toh dialog dikhao
        showExitDialog = true
    }

    // Tapping outside the dialog or pressing back clears the flag. The state object is also handed
    // to ExitDialogContent, which can then set it as well.
    if (showExitDialog) {
        Dialog(onDismissRequest = { showExitDialog = false }) {
            Surface(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                shape = RoundedCornerShape(4.dp),
                color = Color.White
            ) {
                ExitDialogContent(context, showExitDialogState)
            }
        }
    }

    // The sheet appears when a child sets showRulesSheetState. Its text comes from the live app
    // config, so it follows new config emissions while the sheet is open.
    if (showRulesSheet) {
        androidx.compose.material3.ModalBottomSheet(onDismissRequest = { showRulesSheet = false }, containerColor = Color.White) {
            Column(modifier = Modifier.fillMaxWidth().padding(start = 20.dp, end = 20.dp, bottom = 32.dp)) {
                Text("Rules", color = Color(0xFF222222), fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text(appConfig.rulesText, color = Color(0xFF222222), fontSize = 14.sp, modifier = Modifier.padding(top = 12.dp))
            }
        }
    }

    // The player's notifications and the leaderboard start loading when the dashboard comes up.
    androidx.compose.runtime.LaunchedEffect(userData?.uid) {
        // This effect is keyed on uid, so both fetches run again when the user changes, including
        // a change from null to a loaded user. A tab switch does not repeat them.
        configViewModel.fetchNotifications(userData?.uid)
        fetchLeaderboard(authViewModel)
    }
    
    // Each tab maps to its own configured background. MyMatches and any unknown tab get an empty
    // string, which falls back to the gradient below.
    val rawBgUrl = when(currentTab) {
        "Home" -> appConfig.homeBackgroundUrl
        "MyMatches" -> "" // MyMatches me background image blank
        "Profile" -> appConfig.profileBackgroundUrl
        "Help" -> appConfig.helpBackgroundUrl
        "Earn" -> appConfig.earnBackgroundUrl
        "Winners" -> appConfig.winnersBackgroundUrl
        else -> ""
    }

    // With the theme off, every tab uses the gradient whatever the config holds.
    val currentBgUrl = if (isThemeEnabled) rawBgUrl else ""
    
    // The gradient is added only when there is no image. endY of 800f means the blue-to-white fade
    // ends 800 px down, and everything below that is white.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .then(if (currentBgUrl.isBlank()) Modifier.background(Brush.verticalGradient(listOf(Color(0xFF90CAF9), Color.White), endY = 800f)) else Modifier)
            .imePadding(), // Keyboard padding
        contentAlignment = Alignment.TopStart
    ) {
        if (currentBgUrl.isNotBlank()) {
            SkeletonAsyncImage(
                model = currentBgUrl,
                contentDescription = "Background",
                modifier = Modifier.fillMaxSize(),
                contentScale = androidx.compose.ui.layout.ContentScale.Crop
            )
            // A 30% white wash sits over the background image.
            Box(Modifier.fillMaxSize().background(Color.White.copy(alpha = 0.3f)))
        }
                // This state is shared with the bottom bar and the content so either can hide the
                // bar. It is set back to true on every tab change or drawer toggle.
                val isBottomBarVisibleState = remember { mutableStateOf(true) }
                var isBottomBarVisible by isBottomBarVisibleState
                
                // --- Drawer content 600ms ke baad dikhaya jata hai ---
                var isTransitioning by remember { mutableStateOf(true) }
                
                val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
                // This scope is passed to the drawer and the content so they can launch coroutines
                // tied to this composition.
                val scope = rememberCoroutineScope()
                
                // Collecting the shared holder means a link set while the dashboard is already
                // shown is handled at once.
                val pendingDeepLink by com.pellero.MainActivity.pendingDeepLink.collectAsState()

                androidx.compose.runtime.LaunchedEffect(pendingDeepLink) {
                    // An unknown link string changes no tab but is still cleared below.
                    pendingDeepLink?.let { link ->
                        when (link) {
                            "support" -> currentTab = "Help"
                            "profile" -> currentTab = "Profile"
                            "home" -> currentTab = "Home"
                            "refer" -> currentTab = "Earn"
                            "matches" -> currentTab = "MyMatches"
                        }
                        // Resetting to null makes the effect run again with null, which does
                        // nothing. It also stops the same link from switching tabs on a later
                        // composition.
                        com.pellero.MainActivity.pendingDeepLink.value = null
                    }
                }

                // The effect is also keyed on drawerState.isOpen, so opening or closing the drawer
                // brings back a hidden bar.
                androidx.compose.runtime.LaunchedEffect(currentTab, drawerState.isOpen) { 
                    isBottomBarVisible = true 
                    // 👇 Har tab change hote hi settings refresh karo taaki sync bana rahe
                    showFloatingSupport = settingsPrefs.getBoolean("show_floating_support", true)
                }
                
                // The flag starts true, so for the first 600 ms the drawer holds only the empty
                // box below.
                androidx.compose.runtime.LaunchedEffect(Unit) {
                    delay(600) 
                    isTransitioning = false
                }

                androidx.compose.material3.ModalNavigationDrawer(
                    drawerState = drawerState,
                    drawerContent = {
                        if (!isTransitioning) {
                            // Zero window insets let the sheet extend under the status and
                            // navigation bars.
                            androidx.compose.material3.ModalDrawerSheet(
                                modifier = Modifier.width(240.dp),
                                drawerContainerColor = Color.Black,
                                windowInsets = androidx.compose.foundation.layout.WindowInsets(0, 0, 0, 0),
                                // ROUNDING: Sirf left side sharp hai (corner 0), baaki right side rounded
                                drawerShape = RoundedCornerShape(
                                    topStart = 0.dp,
                                    bottomStart = 0.dp,
                                    topEnd = 24.dp,
                                    bottomEnd = 24.dp
                                )
                            ) {
                                // The drawer receives the tab and theme states, so choices made in
                                // it can switch tabs or turn the background images on and off.
                                DashboardDrawerContent(userData, authViewModel, scope, drawerState, onLogoutClick, showToast, prefs, currentTabState, isThemeEnabledState)
                            }
                        } else {
                            // The placeholder has the same width as the real sheet, so the
                            // drawer's measured size stays the same when the content appears.
                            Box(modifier = Modifier.width(240.dp))
                        }
                    }
                )
                {
                    // The transparent container and zero insets let the Box background or image
                    // show through. Inset handling is left to the children, such as the nav bar's
                    // navigationBarsPadding.
                    Scaffold(
                        bottomBar = {
                            BottomBarContent(
                                hasNewMatchesUpdate = hasNewMatchesUpdate, // Dot yahan aayega
                                currentBgUrl = currentBgUrl,
                                isBottomBarVisibleState = isBottomBarVisibleState,
                                currentTabState = currentTabState
                            )
                        },
                        containerColor = Color.Transparent,
                        contentWindowInsets = WindowInsets(0, 0, 0, 0)
                    )
                    { paddingValues ->
                        DashboardScreenContent(
                            currentTabState, authViewModel, configViewModel, matchViewModel, scope, userData, onGameClick, onMyMatchesClick, onWalletClick, drawerState, isThemeEnabledState, appConfigState, isLoading, notifications, categoryPlayerCounts, myOngoingCountState, myUpcomingCountState, nextMatchTimeMillis, myCompletedCount, showRulesSheetState, leaderboardData, isBottomBarVisibleState, showToast, onMatchDetailsClick, onLogoutClick
                        )(paddingValues)
                    }
                }
            }
    }

/**
 * The bar only reports taps through onTabSelected, so the caller owns the selected tab. Its tab
 * keys match those in DashboardScreen, but the labels differ; for example, Earn is shown as Refer.
 */
@Composable
fun KhiladiBottomNavBar(
    currentTab: String,
    hasNewMatchesUpdate: Boolean = false,
    hasWallpaper: Boolean = false,
    onTabSelected: (String) -> Unit
) {
    val glassColor = Color(0xFFF9F9FB)
    val activeNavColor = Color(0xFF0040FF)
    val inactiveColor = Color(0xFF64748B)

    // An alpha byte of 0x4D is about 30% opacity, giving a faint white hairline border.
    val borderThin = Color(0x4DFFFFFF)
    // Alpha runs from 0.5 at the top to 0.9 at the bottom, so the bar gets whiter toward the
    // bottom.
    val highlightGradient = Brush.verticalGradient(
        listOf(
            Color.White.copy(alpha = 0.5f),
            Color.White.copy(alpha = 0.9f)
        )
    )

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.Transparent),
        contentAlignment = Alignment.TopStart
    ) {
        // Only the top corners are rounded. The clip applies to the border and to everything
        // inside, and a 0xCC alpha leaves the surface about 80% opaque.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)),
            color = Color(0xCCFFFFFF),
            shadowElevation = 0.dp,
            border = BorderStroke(1.dp, borderThin)
        ) {
            Box(modifier = Modifier.fillMaxWidth()) {
                // matchParentSize sizes the overlay to the Row without adding to the Box's
                // measured size.
                Box(modifier = Modifier.matchParentSize().background(highlightGradient))

                // The inset padding sits inside the bar, so its background reaches behind the
                // system navigation bar while the items stay above it.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .padding(top = 10.dp, bottom = 12.dp),
                    horizontalArrangement = Arrangement.SpaceAround,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Each icon is either a vector icon or an image address string, so the middle
                    // element of the Triple is typed Any, and the branch below checks its type at
                    // runtime.
                    listOf(
                        Triple("Home", Icons.Filled.Home, "Home"),
                        Triple("MyMatches", Icons.Filled.EmojiEvents, "Matches"),
                        Triple("Earn", "https://cdn-icons-png.flaticon.com/512/658/658116.png", "Refer"),
                        Triple("Winners", Icons.Filled.TrendingUp, "Winners"),
                        Triple("Help", androidx.compose.material.icons.Icons.Outlined.SupportAgent, "Help")
                    ).forEach { (tab, icon, label) ->
                        val isSelected = currentTab == tab
                        // Every item animates its own colour, scale and lift. A tab switch
                        // therefore animates the old item down and the new one up at the same
                        // time. The list is fixed, so each animation keeps its place across
                        // recompositions.
                        val itemColor by animateColorAsState(if (isSelected) activeNavColor else inactiveColor, label = "navColor")
                        val scale by animateFloatAsState(if (isSelected) 1.15f else 1f, label = "navScale")
                        val yOffset by animateDpAsState(if (isSelected) (-4).dp else 0.dp, label = "navOffset")

                        // weight(1f) gives all five items equal width. indication = null removes
                        // the ripple, and the remembered interaction source keeps that setting
                        // stable across recompositions.
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null
                                ) { onTabSelected(tab) },
                            horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Center
                        ) {
                            // graphicsLayer scaling affects only drawing, not layout, so the
                            // selected icon at 1.15x does not push its neighbours. The -4 dp
                            // offset lifts it.
                            Box(modifier = Modifier.offset(y = yOffset).graphicsLayer(scaleX = scale, scaleY = scale)) {
                                if (icon is ImageVector) {
                                    Icon(icon, contentDescription = label, modifier = Modifier.size(20.dp), tint = itemColor)
                                } else if (icon is String) {
                                    // The tint filter recolours the remote image to match the
                                    // vector icons' colour animation.
                                    SkeletonAsyncImage(icon, contentDescription = label, modifier = Modifier.size(20.dp), colorFilter = ColorFilter.tint(itemColor))
                                }

                                // 🔴 RENDER SOLID PULSING DOT ON TOP OF MATCHES ICON
                                if (tab == "MyMatches" && hasNewMatchesUpdate && !isSelected) {
                                    // The transition exists only while the dot is shown: the
                                    // matches item must be unselected and have an update. Alpha
                                    // runs from 0.2 to 1 over 1000 ms, then reverses, in an
                                    // endless loop.
                                    val infiniteTransition = androidx.compose.animation.core.rememberInfiniteTransition()
                                    val alpha by infiniteTransition.animateFloat(
                                        initialValue = 0.2f, targetValue = 1f,
                                        animationSpec = androidx.compose.animation.core.infiniteRepeatable(
                                            animation = androidx.compose.animation.core.tween(1000, easing = androidx.compose.animation.core.LinearEasing),
                                            repeatMode = androidx.compose.animation.core.RepeatMode.Reverse
                                        ),
                                        label = "nav_dot_pulse"
                                    )

                                    // 🔥 SOLID CYAN DOT (Top Right Corner of the Icon)
                                    Box(
                                        modifier = Modifier
                                            .align(Alignment.TopEnd) // Top corner par chipkaya
                                            .offset(x = 6.dp, y = (-2).dp) // Thoda sa bahar nikala icon se
                                            .size(8.dp) // Chota sa solid dot
                                            .background(ElectricBlue.copy(alpha = alpha), CircleShape) // 👈 ELECTRIC CYAN
                                    )
                                }
                            }
                            androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(2.dp))
                            // The label uses the same animated colour as the icon and turns bold
                            // only for the selected tab.
                            Text(label, color = itemColor, fontSize = 9.sp, fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium)
                        }
                    }
                }
            }
        }
    }
}
