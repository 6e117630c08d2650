/*
 * Shows a list of matches for one game or category, or the user's own joined matches when gameName
 * is "MyMatches", with status tabs, client-side time filtering, sorting, pull-to-refresh and
 * new-item badges. The selected tab drives almost everything: it is seeded from the process-wide
 * tab globals, written back to them, mapped to a server status for MatchViewModel, and used to
 * split resulted matches into Completed and History by age. The view model's match, loading and
 * count flows are collected as state, then filtered and sorted before MatchListContent draws them
 * inside an AnimatedContent keyed by tab and loading. A polling loop keeps isDeviceOnline current,
 * and both the load effect and pull-to-refresh fetch only while it is true. Seen counts for the
 * badges live both in memory and in the MatchPrefs shared preferences.
 */
package com.pellero.ui.screens

import android.content.Context
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.pellero.model.MatchModel
import com.pellero.model.UserModel
import com.pellero.network.SessionManager
import com.pellero.viewmodel.AppConfig
import com.pellero.viewmodel.AuthViewModel
import com.pellero.viewmodel.ConfigViewModel
import com.pellero.viewmodel.MatchViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Top-level, so the last My Matches tab outlives this composable and is restored on the next visit
 * within the same process; an empty string means nothing has been stored yet.
 */
var globalMatchListTab: String = ""
/**
 * Last selected tab per gameName for the game lists, kept apart from the My Matches value so each
 * game reopens on its own tab.
 */
var globalGameMatchTabs = mutableMapOf<String, String>()

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MatchListScreen(
    matchViewModel: MatchViewModel,
    authViewModel: AuthViewModel,
    configViewModel: ConfigViewModel,
    appConfig: AppConfig,
    gameName: String,
    categoryName: String?,
    initialTab: String,
    userData: UserModel?,
    onMatchDetailsClick: (MatchModel, Boolean) -> Unit,
    onBackClick: () -> Unit,
    showToast: (String) -> Unit

) {
    // The literal "MyMatches" as gameName switches this screen to the joined-matches mode: four
    // tabs instead of three, a different fetch call, badges and the tab-based title.
    val isMyMatches = (gameName == "MyMatches")
    // The tab strings double as state keys; the load effect maps "Live", "Completed" and "History"
    // to server statuses and passes the others through unchanged.
    val tabs = if (isMyMatches) listOf("Upcoming", "Live", "Completed", "History") else listOf("Upcoming", "Ongoing", "Resulted")
    
    // Persist User's Active Tab
    var selectedTab by remember(gameName, initialTab) { 
        // Priority is the stored global tab, then initialTab; because remember is keyed on
        // gameName and initialTab, a change in either re-runs this choice instead of keeping the
        // old tab.
        mutableStateOf(
            if (isMyMatches && globalMatchListTab.isNotEmpty()) globalMatchListTab 
            else if (!isMyMatches && globalGameMatchTabs[gameName] != null) globalGameMatchTabs[gameName]!!
            else initialTab
        ) 
    }
    
    // Runs on every tab change, including the first composition, so the global always holds the
    // tab currently on screen.
    LaunchedEffect(selectedTab) {
        if (isMyMatches) globalMatchListTab = selectedTab
        else globalGameMatchTabs[gameName] = selectedTab
    }

    // REAL-TIME NETWORK MONITORING
    val context = androidx.compose.ui.platform.LocalContext.current
    // Starts optimistic so the first load is not held back before the first poll reports.
    var isDeviceOnline by remember { mutableStateOf(true) }
    // Keyed on Unit, so a single loop lives as long as the screen and is cancelled with the
    // composition.
    LaunchedEffect(Unit) {
        while(true) {
            // The manager is looked up again on each pass; only the capabilities of the currently
            // active network are checked.
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
            val nc = cm.getNetworkCapabilities(cm.activeNetwork)
            // Counts as online only when the active network has a cellular or Wi-Fi transport; a
            // null result (no active network) gives false.
            val currentOnline = nc?.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR) == true ||
                                nc?.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI) == true
            // Writing only on change avoids restarting the load effect, which is keyed on
            // isDeviceOnline, every three seconds.
            if (currentOnline != isDeviceOnline) isDeviceOnline = currentOnline
            // A drop or return of connectivity is therefore seen up to three seconds late;
            // regaining it re-runs the load effect below.
            delay(3000) // Poll every 3 seconds
        }
    }

    // Stop background listeners when leaving the screen
    androidx.compose.runtime.DisposableEffect(Unit) {
        // Stops the view model's list polling so it stops pushing updates after this screen is
        // gone.
        MatchListDisposable(matchViewModel).create()
    }
    
    // Fetch data on load AND whenever the tab or connectivity changes
    LaunchedEffect(gameName, categoryName, selectedTab, isDeviceOnline) {
        // While offline no fetch is started, so the list keeps whatever the view model last held.
        if (isDeviceOnline) {
            // Both "Completed" and "History" ask for "Resulted"; the two tabs get the same server
            // set and differ only by the age filter applied further down.
            val statusQuery = when(selectedTab) {
                "Live" -> "Ongoing"
                "Completed" -> "Resulted"
                "History" -> "Resulted" // History also shows all resulted matches, then we filter by time
                else -> selectedTab
            }
            // My Matches always loads through the joined-matches call; gameName "MyMatches" is
            // never sent as a game name.
            if (isMyMatches) {
                matchViewModel.fetchMyJoinedMatches(statusQuery)
            } else {
                // Use categoryName for fetching data if available, otherwise gameName
                val fetchName = if (!categoryName.isNullOrEmpty()) categoryName else gameName
                // For example categoryName "Squad" with gameName "Arena" fetches "Squad"; a null
                // or empty categoryName falls back to "Arena".
                matchViewModel.fetchMatches(fetchName, statusQuery)
            }
        }
    }

    // These collected values recompose the screen whenever the view model emits, which feeds the
    // filter, the sort and AnimatedContent.
    val matches by matchViewModel.matches.collectAsState()
    val isLoading by matchViewModel.isLoading.collectAsState()
    val isFromCache by matchViewModel.isFromCache.collectAsState()
    // Remembered without a key, so the uid is read once for as long as the screen stays composed.
    val currentUid = remember { SessionManager.getUid() ?: "" }

    // SORTING STATE
    val selectedSortOption = remember { mutableStateOf("Newest") }
    // Shared with SortOptionsContent as a state holder so the header button can open the menu it
    // reads.
    val showSortMenu = remember { mutableStateOf(false) }
    // Each entry must match a branch of the sort below; any other string falls to the Newest
    // ordering.
    val sortOptions = listOf("Newest", "Oldest", "Lowest Entry Fee", "Highest Entry Fee", "Lowest Prize", "Highest Prize")

    // Apply History Filter (uses Resulted Time if available)
    val filteredMatches = matches.filter { match ->
        if (selectedTab == "Completed") {
            // Show matches in Completed tab if they are NOT yet old (30 minutes)
            val currentTime = System.currentTimeMillis()
            // Without a resulted time a match counts as resulted two hours after its schedule (120
            // × 60 × 1000 = 7,200,000 ms); scheduled at 18:00 it stays in Completed until 20:30,
            // then moves to History.
            val resultedTime = if (match.resultedTimeMillis > 0) match.resultedTimeMillis else (match.scheduledTimeMillis + (120 * 60 * 1000))
            // 30 minutes = 1,800,000 ms. A resulted time in the future gives a negative difference
            // and so always stays in Completed.
            val hideThirtyMinutes = 30 * 60 * 1000L
            (currentTime - resultedTime) <= hideThirtyMinutes
        } else if (selectedTab == "History") {
            // Show matches in History tab ONLY if they are old (30 minutes)
            val currentTime = System.currentTimeMillis()
            // Same derivation as the Completed branch, with the opposite comparison (> instead of
            // <=), so every resulted match lands in exactly one of the two tabs.
            val resultedTime = if (match.resultedTimeMillis > 0) match.resultedTimeMillis else (match.scheduledTimeMillis + (120 * 60 * 1000))
            // Kept equal to the Completed threshold; changing one without the other would drop or
            // duplicate matches between the two tabs.
            val hideThirtyMinutes = 30 * 60 * 1000L
            (currentTime - resultedTime) > hideThirtyMinutes
        }
        else true
    }

    // Apply Sorting
    val sortedMatches = remember(filteredMatches, selectedSortOption.value) {
        // Kotlin's sortedBy is stable, so matches with equal fees or prizes keep the order the
        // filter produced.
        when (selectedSortOption.value) {
            "Newest" -> filteredMatches.sortedByDescending { it.scheduledTimeMillis }
            "Oldest" -> filteredMatches.sortedBy { it.scheduledTimeMillis }
            "Lowest Entry Fee" -> filteredMatches.sortedBy { it.entryFee }
            "Highest Entry Fee" -> filteredMatches.sortedByDescending { it.entryFee }
            "Lowest Prize" -> filteredMatches.sortedBy { it.prizePool }
            "Highest Prize" -> filteredMatches.sortedByDescending { it.prizePool }
            else -> filteredMatches.sortedByDescending { it.scheduledTimeMillis }
        }
    }


    // ---- THEME & WALLPAPER LOGIC ----
    val themePrefs = context.getSharedPreferences("ThemeSettings", Context.MODE_PRIVATE)
    val themeBlue = Color(0xFF3B82F6)
    
    // Gradients
    val bottomGradient = Brush.horizontalGradient(
        listOf(Color(0xCC81D4FA), Color(0xCC29B6F6))
    )
    
    // STRICT CHECK: Enabled Toggle + non-blank URL From Active Theme Config
    val isThemeEnabled = themePrefs.getBoolean("glass_theme", false)
    // The wallpaper needs both the "glass_theme" toggle and a non-blank URL; either missing
    // selects the gradient background instead.
    val showWallpaper = isThemeEnabled && appConfig.homeBackgroundUrl.isNotBlank()
    // ------------------------------------

    // --- STATS LOGIC ---
    val myOngoingCount by matchViewModel.myOngoingCount.collectAsState()
    // Both counts are compared against the seen counts below; the value -1 is excluded from every
    // seen-count update.
    val myCompletedCount by matchViewModel.myCompletedCount.collectAsState()

    // Seen counts are stored per gameName; since they only change in My Matches mode, the keys
    // used are "seen_live_MyMatches" and "seen_completed_MyMatches".
    val matchPrefs = context.getSharedPreferences("MatchPrefs", Context.MODE_PRIVATE)
    
    // 1. Load PERMANENT seen counts
    var lastSeenLiveCount by remember { mutableStateOf(matchPrefs.getInt("seen_live_$gameName", 0)) }
    // Read only once when the screen enters composition; later changes go through this state and
    // are mirrored to preferences with apply().
    var lastSeenCompletedCount by remember { mutableStateOf(matchPrefs.getInt("seen_completed_$gameName", 0)) }

    // 2. Persist seen counts when they drop or when the matching tab is open
    LaunchedEffect(selectedTab, myOngoingCount, myCompletedCount) {
        // Game lists never update seen counts, matching the badge condition, which also requires
        // My Matches mode.
        if (isMyMatches) {
            // Sync seen counts down when the totals drop
            if (myOngoingCount != -1 && myOngoingCount < lastSeenLiveCount) {
                // Lowering the seen count when the total shrinks keeps later growth visible: seen
                // 5, total drops to 3, then rises to 4 — 4 > 3 shows the badge, where 4 > 5 would
                // not.
                lastSeenLiveCount = myOngoingCount
                matchPrefs.edit().putInt("seen_live_$gameName", myOngoingCount).apply()
            }
            if (myCompletedCount != -1 && myCompletedCount < lastSeenCompletedCount) {
                lastSeenCompletedCount = myCompletedCount
                matchPrefs.edit().putInt("seen_completed_$gameName", myCompletedCount).apply()
            }

            // Opening the live tab marks every current live match as seen, so its badge clears at
            // once and only new ones bring it back.
            if (selectedTab == "Live" || selectedTab == "Ongoing") {
                if (myOngoingCount != -1) {
                    lastSeenLiveCount = myOngoingCount
                    matchPrefs.edit().putInt("seen_live_$gameName", myOngoingCount).apply()
                }
            }
            // Completed and History share one counter, so viewing either clears the results badge
            // on both.
            if (selectedTab == "Completed" || selectedTab == "Resulted" || selectedTab == "History") {
                if (myCompletedCount != -1) {
                    lastSeenCompletedCount = myCompletedCount
                    matchPrefs.edit().putInt("seen_completed_$gameName", myCompletedCount).apply()
                }
            }
        }
    }
    
    // Global Session State: Stays true until user leaves screen
    var sessionSeenLive by remember { mutableStateOf(false) }
    // Set once the related tab has been visited and never reset while the screen stays composed.
    var sessionSeenResulted by remember { mutableStateOf(false) }

    // Keyed on selectedTab, so the initial tab also counts as visited on first composition.
    LaunchedEffect(selectedTab) {
        if (selectedTab == "Live" || selectedTab == "Ongoing") sessionSeenLive = true
        if (selectedTab == "Completed" || selectedTab == "Resulted" || selectedTab == "History") sessionSeenResulted = true
    }


    // Determine Title
    val displayTitle = if (isMyMatches) {
        // Only the four My Matches tabs get their own titles; game lists show gameName as it is.
        when(selectedTab) {
            "History" -> "Match History"
            "Live" -> "Live Matches"
            "Completed" -> "Completed Matches"
            "Upcoming" -> "Upcoming Matches"
            else -> "My Matches"
        }
    } else gameName

    // PULL TO REFRESH & PREMIUM LOADING LOGIC
    val isRefreshing = remember { mutableStateOf(false) }
    // Tied to this composition, so a refresh coroutine launched from onRefresh is cancelled when
    // the screen leaves.
    val coroutineScope = rememberCoroutineScope()
    
    // Mark data as loaded once, 1s after loading finishes
    var dataHasLoadedOnce by remember { mutableStateOf(false) }
    // Restarts on each loading change; if loading turns true again within the second, the pending
    // flag set is cancelled.
    LaunchedEffect(isLoading) {
        if (!isLoading) {
            delay(1000)
            // Only ever goes from false to true; nothing in this screen sets it back.
            dataHasLoadedOnce = true
        }
    }

    // SMOOTH PULL-TO-REFRESH STATE
    val pullToRefreshState = rememberPullToRefreshState()
    
    // The spinner state is set before the fetch. refreshDelay is launched whether or not the
    // device is online, so a pull while offline still runs the refresh cycle without fetching.
    val onRefresh: () -> Unit = {
        isRefreshing.value = true
        if (isDeviceOnline) {
            // Same tab-to-status mapping as the load effect; the two must stay in step or a
            // refresh would load a different set than the tab shows.
            val statusQuery = when(selectedTab) {
                "Live" -> "Ongoing"
                "Completed" -> "Resulted"
                "History" -> "Resulted"
                else -> selectedTab
            }
            // forceRefresh = true is the only difference from the load effect's calls.
            if (isMyMatches) {
                matchViewModel.fetchMyJoinedMatches(statusQuery, forceRefresh = true)
            } else {
                val fetchName = if (!categoryName.isNullOrEmpty()) categoryName else gameName
                matchViewModel.fetchMatches(fetchName, statusQuery, forceRefresh = true)
            }
        }
        coroutineScope.launch {
             refreshDelay(isRefreshing)
        }
    }

    // Children draw in order: the background first, then the refreshable content on top of it.
    Box(modifier = Modifier.fillMaxSize()) {
        // BACKGROUND LOGIC (Wallpaper or Theme Gradient)
        if (showWallpaper) {
            // Cropped to fill the whole screen regardless of the image's aspect ratio.
            SkeletonAsyncImage(
                model = appConfig.homeBackgroundUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // A 30% white layer over the wallpaper keeps dark text readable on busy images.
            Box(modifier = Modifier.fillMaxSize().background(Color.White.copy(alpha = 0.3f)))
        } else {
            // The gradient runs from light blue to white over the first 800 px and stays white
            // below that.
            Box(modifier = Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    colors = listOf(Color(0xFF90CAF9), Color.White),
                    startY = 0f,
                    endY = 800f
                )
            ))
        }

        // isRefreshing is driven by this screen, not by the state object: onRefresh sets it, and
        // the indicator below reads it to switch between pull, spin and finish.
        PullToRefreshBox(
            isRefreshing = isRefreshing.value,
            onRefresh = onRefresh,
            modifier = Modifier.fillMaxSize(),
            state = pullToRefreshState,
            indicator = {
                // HAPTIC FEEDBACK SYSTEM
                val haptic = androidx.compose.ui.platform.LocalHapticFeedback.current
                val lastHapticZone = remember { mutableStateOf(0f) }

                LaunchedEffect(pullToRefreshState.distanceFraction, isRefreshing.value) {
                    // Fires haptics only on crossings: once when the pull reaches full distance or
                    // refreshing starts, and the zone re-arms only after the pull is back at 0
                    // with no refresh running.
                    val fraction = pullToRefreshState.distanceFraction
                    val refreshing = isRefreshing.value
                    
                    // State transitions ONLY
                    if (refreshing && lastHapticZone.value < 1.0f) {
                        // Refreshing takes the first branch, so a pull that starts a refresh
                        // vibrates once, not twice.
                        haptic.performHapticFeedback(androidx.compose.ui.hapticfeedback.HapticFeedbackType.LongPress)
                        lastHapticZone.value = 1.0f
                    } else if (fraction >= 1.0f && lastHapticZone.value < 1.0f) {
                        haptic.performHapticFeedback(androidx.compose.ui.hapticfeedback.HapticFeedbackType.LongPress)
                        lastHapticZone.value = 1.0f
                    } else if (fraction == 0f && lastHapticZone.value > 0f && !refreshing) {
                        // No vibration on release; resetting the zone just allows the next full
                        // pull to vibrate again.
                        lastHapticZone.value = 0f
                    }
                }

                // SMOOTH PREMIUM FINISH ANIMATION STATE
                val isFinishingAnim = remember { mutableStateOf(false) }
                val finishAnimProgress = remember { mutableStateOf(0f) }
                val wasRefreshing = remember { mutableStateOf(false) }

                // Detect when loading finishes to start the "shrink" animation
                if (wasRefreshing.value && !isRefreshing.value) {
                    // The falling edge is found during composition by comparing the current value
                    // with the one recorded on the previous pass.
                    isFinishingAnim.value = true
                    finishAnimProgress.value = 1f 
                }
                wasRefreshing.value = isRefreshing.value
                
                // Cancel finish anim if user starts pulling again
                if (isFinishingAnim.value && pullToRefreshState.distanceFraction > 0f) {
                    // Clearing the flag changes the key of the shrink effect, which cancels its
                    // loop mid-way.
                    isFinishingAnim.value = false
                }

                // Animate the shrink
                LaunchedEffect(isFinishingAnim.value) {
                    // Progress falls linearly from 1 to 0 over 700 ms, refreshed about every 16
                    // ms: at 350 ms elapsed it is 0.5.
                    if (isFinishingAnim.value) {
                        val startTime = System.currentTimeMillis()
                        val duration = 700L 
                        // Stops once progress is at or below 0.001, which coerceAtLeast guarantees
                        // by 700 ms.
                        while(finishAnimProgress.value > 0.001f) {
                            val elapsed = System.currentTimeMillis() - startTime
                            finishAnimProgress.value = (1f - (elapsed.toFloat() / duration)).coerceAtLeast(0f)
                            kotlinx.coroutines.delay(16) // ~60fps
                        }
                        // Ending the finish state hands control back to the pull fraction for size
                        // and rotation.
                        isFinishingAnim.value = false
                    }
                }

                // STABILIZED VISUAL STATE
                val targetProgress = if (isFinishingAnim.value) finishAnimProgress.value 
                                     else if (isRefreshing.value) 1f 
                                     else pullToRefreshState.distanceFraction.coerceIn(0f, 1f)
                
                val progress = targetProgress * targetProgress * (3f - 2f * targetProgress) // SmoothStep
                val alpha = if (isFinishingAnim.value) targetProgress * targetProgress else targetProgress
                
                // Internal state for smooth finishing interpolation
                val refreshingRotation = remember { mutableStateOf(0f) }
                
                LaunchedEffect(isRefreshing.value, isFinishingAnim.value) {
                    // Keyed on both flags so the spin loop starts with refreshing and is cancelled
                    // when it ends or the finish state changes.
                    if (isRefreshing.value) {
                        while(true) {
                            // 12 degrees per 16 ms frame is about 750 degrees per second.
                            refreshingRotation.value += 12f // Speed
                            kotlinx.coroutines.delay(16)
                        }
                    } else if (isFinishingAnim.value) {
                        // Smoothly catch up to the current pull angle before stopping
                        val catchUpTarget = pullToRefreshState.distanceFraction * 360f
                        // Only ever moves the angle forward, so the logo never spins backwards
                        // when the finish starts.
                        if (refreshingRotation.value < catchUpTarget) refreshingRotation.value = catchUpTarget
                    }
                }

                val currentRotation = if (isRefreshing.value || isFinishingAnim.value) refreshingRotation.value 
                                     else pullToRefreshState.distanceFraction * 360f

                if (targetProgress > 0.01f) {
                    // Hidden below 1% progress so a barely started pull or a fully shrunk
                    // indicator draws nothing.
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .padding(top = 60.dp * progress)
                            .graphicsLayer {
                                // SmoothStep eases scale and offset: target 0.5 gives 0.5, target
                                // 0.25 gives 0.156; during the finish alpha is squared, so at 0.5
                                // it is 0.25 and fades faster than it shrinks.
                                this.alpha = alpha
                                this.scaleX = progress
                                this.scaleY = progress
                                this.rotationZ = currentRotation
                                // Scales with the linear target, not the eased progress, so the
                                // shadow fades evenly.
                                this.shadowElevation = 6f * targetProgress // Fade shadow out
                                this.shape = CircleShape
                            }
                            .drawWithContent {
                                 // Glow/Border effect spin
                                val brush = Brush.sweepGradient(
                                    colors = listOf(Color(0xFF3B82F6), Color(0xFFFFC107), Color(0xFF3B82F6))
                                )
                                // The ring is drawn before the content, so the logo sits on top of
                                // it; both rotate with the graphics layer.
                                drawCircle(brush = brush, style = Stroke(width = 2.dp.toPx()))
                                drawContent()
                            }
                            .padding(4.dp)
                    ) {
                        // APP LOGO INSTEAD OF DEFAULT CIRCULAR INDICATOR
                        AsyncImage(
                            model = com.pellero.R.mipmap.ic_launcher_round,
                            contentDescription = "App Logo",
                            modifier = Modifier
                                .size(34.dp)
                                .clip(CircleShape)
                        )
                    }
                }
            }
        ) {
            // The header and tabs take their natural height; the list area below gets the
            // remaining space through weight.
            Column(modifier = Modifier.fillMaxSize()) {
                // HEADER & TABS
                Column(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.fillMaxWidth()) {
                        // statusBarsPadding keeps the back button and title clear of the status
                        // bar when drawn edge to edge.
                        Column(modifier = Modifier.fillMaxWidth() .statusBarsPadding().padding(horizontal = 4.dp, vertical = 4.dp )) {
                            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                IconButton(onClick = onBackClick) {
                                    Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                                }
                                Text(text = displayTitle.uppercase(), color = Color(0xFF111827), fontSize = 15.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.8.sp)
                                // The weighted spacer pushes the sort button to the right end of
                                // the row.
                                Spacer(modifier = Modifier.weight(1f))

                                // SORT BUTTON
                                Surface(
                                    modifier = Modifier
                                        .clickable { showSortMenu.value = true }
                                        .padding(end = 12.dp),
                                    shape = RoundedCornerShape(16.dp),
                                    color = Color.White.copy(alpha = 0.7f),
                                ) {
                                    // Receives the same state holders that the sort step and the
                                    // button read, so a choice made there re-sorts the list on the
                                    // next composition.
                                    SortOptionsContent(selectedSortOption = selectedSortOption, showSortMenu = showSortMenu, sortOptions = sortOptions)
                                }
                            }
                        }

                        // Each tab gets an equal share of the row through weight(1f).
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                            tabs.forEach { tab ->
                                val isSelected = selectedTab == tab
                                val contentColor = if (isSelected) Color(0xFFFF5722) else Color.DarkGray
 
                                // LIVE REACTIVE BADGE LOGIC
                                val isLiveTab = (tab == "Live" || tab == "Ongoing")
                                // "Ongoing" and "Resulted" are included so game-list tab names
                                // match, although shouldShowBadge still needs My Matches mode.
                                val isResultedTab = (tab == "Completed" || tab == "Resulted" || tab == "History")
                                
                                // Show badge if Count is NOT 0 AND Count is GREATER than what we saw
                                val isNewLive = isLiveTab && myOngoingCount > 0 && myOngoingCount > lastSeenLiveCount
                                // A count above what was last seen, for example 4 completed
                                // against 2 seen, lights the dot until that tab is opened.
                                val isNewResults = isResultedTab && myCompletedCount > 0 && myCompletedCount > lastSeenCompletedCount
                                
                                // Game lists never show badges, even if the counts are non-zero.
                                val shouldShowBadge = isMyMatches && (isNewLive || isNewResults)

                                Column(modifier = Modifier.weight(1f).clickable { 
                                    // Changing the tab re-runs the load effect, the seen-count
                                    // effect, the global tab write and the content animation.
                                    selectedTab = tab
                                }, horizontalAlignment = Alignment.CenterHorizontally) {
                                    Row(modifier = Modifier.padding(vertical = 12.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                                        // Single line with ellipsis so a long tab name cannot push
                                        // the badge or grow the row.
                                        Text(text = tab.uppercase(), color = contentColor, fontSize = 12.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
                                        
                                        // SUBTLE VISUAL PULSE (green, very small)
                                        if (shouldShowBadge) {
                                            // Each badge holds its own remembered pulse state,
                                            // which resets whenever the badge leaves composition
                                            // and comes back.
                                            Spacer(modifier = Modifier.width(4.dp))
                                            val alphaPulse = remember { mutableStateOf(0.3f) }
                                            val animating = remember { mutableStateOf(true) }
                                            // The dot brightens from 0.3 to 1 over about 0.7s,
                                            // then dims back at the same rate. The loop
                                            // stops when the badge leaves composition and the
                                            // effect is cancelled.
                                            LaunchedEffect(Unit) {
                                                while (animating.value) {
                                                    val startTime = System.currentTimeMillis()
                                                    val duration = 1000L
                                                    while(alphaPulse.value < 1.0f && animating.value) {
                                                        val elapsed = System.currentTimeMillis() - startTime
                                                        // Brightens linearly from 0.3, reaching 1.0 after
                                                        // 700 ms of the 1000 ms scale.
                                                        alphaPulse.value = 0.3f + elapsed.toFloat() / duration
                                                        kotlinx.coroutines.delay(16)
                                                    }
                                                    // The dim phase gets its own start time, so it
                                                    // begins from whatever value the brighten phase
                                                    // ended on.
                                                    val dimStartTime = System.currentTimeMillis()
                                                    while(alphaPulse.value > 0.3f && animating.value) {
                                                        val elapsed = System.currentTimeMillis() - dimStartTime
                                                        alphaPulse.value = 1.0f - (elapsed.toFloat() / duration)
                                                        kotlinx.coroutines.delay(16)
                                                    }
                                                }
                                            }
                                            Box(
                                                modifier = Modifier
                                                    .size(6.dp)
                                                    .graphicsLayer(alpha = alphaPulse.value)
                                                    .background(Color(0xFF4CAF50), CircleShape)
                                            )
                                        }
                                    }
                                    // A transparent bar under unselected tabs keeps every tab the
                                    // same height.
                                    Box(modifier = Modifier.fillMaxWidth().height(2.dp).background(if (isSelected) Color(0xFFFF5722) else Color.Transparent))
                                }
                            }
                        }
                    }
                }

                // weight(1f) gives the list all the height the header leaves.
                Box(modifier = Modifier.fillMaxSize().weight(1f)) {
                    // Created outside AnimatedContent, so every tab and the loading view share
                    // this one scroll state.
                    val listState = rememberLazyListState()
                    // The pair means a tab change or a loading toggle both animate; by tab order,
                    // moving from Upcoming (index 0) to Resulted (2) slides in from the right, and
                    // a change with the same tab, as when loading ends, cross-fades.
                    AnimatedContent(
                        targetState = selectedTab to (isLoading && !isRefreshing.value), // Don't treat a pull-to-refresh as a loading state
                        transitionSpec = {
                            val initialIndex = tabs.indexOf(initialState.first)
                            val targetIndex = tabs.indexOf(targetState.first)
                            if (initialIndex < targetIndex) {
                                (slideInHorizontally(animationSpec = tween(300)) { it } togetherWith slideOutHorizontally(animationSpec = tween(300)) { -it })
                            } else if (initialIndex > targetIndex) {
                                (slideInHorizontally(animationSpec = tween(300)) { -it } togetherWith slideOutHorizontally(animationSpec = tween(300)) { it })
                            } else {
                                (fadeIn(animationSpec = tween(300)) togetherWith fadeOut(animationSpec = tween(300)))
                            }
                        },
                        label = "tab_content_swipe"
                    ) { (tab, showLoading) ->
                         with(MatchListContent(sortedMatches, listState, onMatchDetailsClick, showToast, showWallpaper)) { Content(tab to showLoading) }
                    }
                }
            }
        }
    }
}
