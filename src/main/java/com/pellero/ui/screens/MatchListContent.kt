/*
 * Shows a match list in one of three states, chosen from the loading flag and whether
 * displayMatches is empty: four skeleton rows, a tab-specific empty message with a looping Lottie
 * animation, or the real keyed list of MatchListItem rows. Content receives the tab name and
 * loading flag as a pair. The list, scroll state, callbacks and wallpaper flag are fixed for each
 * instance. A remembered flag, set by a LaunchedEffect after composition, means an empty list is
 * first drawn as skeletons.
 */
package com.pellero.ui.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pellero.R
import com.pellero.model.MatchModel

/**
 * lazyListState is attached only to the real list, so the skeleton and empty screens never move
 * its scroll position.
 */
class MatchListContent(
    private val displayMatches: List<MatchModel>,
    private val lazyListState: androidx.compose.foundation.lazy.LazyListState,
    private val onMatchDetailsClick: (MatchModel, Boolean) -> Unit,
    private val showToast: (String) -> Unit,
    private val hasWallpaper: Boolean
) {
    @Composable
    fun AnimatedContentScope.Content(tabAndLoading: Pair<String, Boolean>) {
        // The tab name is used only for the empty-state texts.
        val (currentTab, currentLoading) = tabAndLoading
        val isReallyEmpty = displayMatches.isEmpty()
        val showEmptyState = remember { mutableStateOf(false) }

        // Only show the empty state once loading has finished with no matches
        LaunchedEffect(currentLoading, isReallyEmpty) {
            // Example: loading false with an empty list sets the flag true, and a later load or
            // arriving matches set it back to false.
            showEmptyState.value = !currentLoading && isReallyEmpty
        }

        // Skeletons cover loading and the first pass of an empty result before the effect runs.
        // For example, loading=false, empty=true and flag=false shows skeletons, then the effect
        // sets the flag and recomposition shows the empty state.
        if (currentLoading || (isReallyEmpty && !showEmptyState.value)) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 0.dp, top = 8.dp, end = 0.dp, bottom = 100.dp)
            ) {
                // This column has no state argument, so it keeps its own scroll position apart
                // from lazyListState.
                items(4) {
                    MatchListScreenSkeleton()
                }
            }
        } else if (showEmptyState.value) {
            // Resulted shares Completed's header, so either tab reads NO COMPLETED MATCHES, while
            // any other tab is uppercased as given, e.g. Live gives NO LIVE MATCHES.
            val emptyHeader = when (currentTab) {
                "History" -> "HISTORY"
                "Completed" -> "COMPLETED"
                "Resulted" -> "COMPLETED"
                else -> currentTab.uppercase()
            }
            // Live and Ongoing share one message, as do Completed and Resulted, and unknown tabs
            // fall back to the generic text.
            val emptyDesc = when (currentTab) {
                "Live" -> "No live matches right now.\nCheck back soon!"
                "Ongoing" -> "No live matches right now.\nCheck back soon!"
                "Upcoming" -> "No upcoming tournaments yet.\nStay tuned for new events!"
                "Completed" -> "No recently completed matches."
                "Resulted" -> "No recently completed matches."
                "History" -> "No past matches in your history."
                else -> "No matches available."
            }
            androidx.compose.foundation.layout.Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = androidx.compose.ui.Alignment.Center
            ) {
                androidx.compose.foundation.layout.Column(
                    modifier = Modifier.padding(32.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally
                ) {
                    // The composition loads asynchronously and is null until ready, so the 260dp
                    // animation area starts out blank.
                    val composition by com.airbnb.lottie.compose.rememberLottieComposition(
                        com.airbnb.lottie.compose.LottieCompositionSpec.RawRes(R.raw.no_matches)
                    )
                    com.airbnb.lottie.compose.LottieAnimation(
                        composition = composition,
                        modifier = Modifier.size(260.dp),
                        iterations = com.airbnb.lottie.compose.LottieConstants.IterateForever
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    // White text over a wallpaper, fixed dark grey otherwise.
                    androidx.compose.material3.Text(
                        text = "NO $emptyHeader MATCHES",
                        color = if (hasWallpaper) androidx.compose.ui.graphics.Color.White else androidx.compose.ui.graphics.Color(0xFF555555),
                        fontSize = 13.sp,
                        fontWeight = androidx.compose.ui.text.font.FontWeight.ExtraBold,
                        letterSpacing = 1.sp
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    androidx.compose.material3.Text(
                        text = emptyDesc,
                        color = if (hasWallpaper) androidx.compose.ui.graphics.Color.White.copy(alpha = 0.7f) else androidx.compose.ui.graphics.Color.Gray,
                        fontSize = 12.sp,
                        textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                        lineHeight = 18.sp
                    )
                }
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = lazyListState,
                contentPadding = PaddingValues(start = 0.dp, top = 8.dp, end = 0.dp, bottom = 100.dp)
            ) {
                // matchId must be unique within displayMatches, because LazyColumn rejects
                // duplicate keys.
                itemsIndexed(
                    items = displayMatches,
                    key = { _, match -> match.matchId }
                ) { index, match ->
                    MatchListItem(
                        match = match,
                        index = index,
                        onMatchDetailsClick = onMatchDetailsClick,
                        showToast = showToast
                    )
                }
            }
        }
    }
}
