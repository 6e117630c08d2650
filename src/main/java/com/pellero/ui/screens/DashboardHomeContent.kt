/*
 * Lays out the Home tab from values the caller has already loaded. A top bar holds the menu, the
 * rules and a balance pill. Below it comes either a spinner or a pull-to-refresh scroll of
 * notifications, game cards, match counts, the next match time and the leaderboard. Nothing is
 * fetched here: every tap and the refresh gesture go back through callbacks. HomeSectionTitle and
 * HomeCard keep headings and rounded cards uniform, and cards become clickable only when given
 * onClick.
 */
package com.pellero.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.outlined.Gavel
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pellero.R
import com.pellero.model.UserModel
import com.pellero.viewmodel.AppConfig
import com.pellero.viewmodel.NotificationModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Text and accent colours shared by this file's helpers stay fixed whatever the theme; only the
 * card backgrounds follow isThemeEnabled.
 */
private val homeText = Color(0xFF222222)
private val homeSubText = Color(0xFF64748B)
private val homeBrand = Color(0xFF3B82F6)

/**
 * The Home tab: balance and wallet button, notifications, the games with their open matches, the
 * player's own matches and the top three players. Pulling down refreshes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DashboardHomeContent(
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    isThemeEnabled: Boolean,
    userData: UserModel?,
    isLoading: Boolean,
    appConfig: AppConfig,
    notifications: List<NotificationModel>,
    categoryPlayerCounts: Map<String, Int>,
    myOngoingCount: Int,
    myUpcomingCount: Int,
    nextMatchTimeMillis: Long?,
    myCompletedCount: Int,
    leaderboardData: List<UserModel>,
    onGameClick: (String) -> Unit,
    onMyMatchesClick: (String) -> Unit,
    onWalletClick: () -> Unit,
    onOpenRules: () -> Unit,
    onMenuClick: () -> Unit
) {
    // Over a background image the cards let it show through.
    val cardColor = if (isThemeEnabled) Color.White.copy(alpha = 0.6f) else Color.White
    // statusBarsPadding keeps the top bar below the system status bar.
    Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onMenuClick) { Icon(Icons.Filled.Menu, contentDescription = "Menu", tint = homeText) }
            // The weighted title takes the free width, which pushes the rules button and the
            // wallet pill to the end of the row.
            Text(stringResource(R.string.app_name), color = homeText, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            IconButton(onClick = onOpenRules) { Icon(Icons.Outlined.Gavel, contentDescription = "Rules", tint = homeText) }
            Surface(onClick = onWalletClick, shape = RoundedCornerShape(50), color = homeBrand) {
                Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.AccountBalanceWallet, contentDescription = null, tint = Color.White, modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(6.dp))
                    // Without user data the pill shows ₹0; otherwise it prints whatever
                    // getTotalBalance returns.
                    Text("₹${userData?.getTotalBalance() ?: 0}", color = Color.White, fontWeight = FontWeight.Bold)
                }
            }
        }
        // The top bar stays usable while loading. Returning from the Column lambda skips the
        // pull-to-refresh box, so no refresh gesture is possible until isLoading turns false.
        if (isLoading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CustomLoadingAnimation(Modifier.size(40.dp)) }
            return@Column
        }
        // The refresh indicator shows for as long as isRefreshing is true, so the caller must set
        // it back to false when onRefresh's work ends.
        PullToRefreshBox(isRefreshing = isRefreshing, onRefresh = onRefresh, modifier = Modifier.fillMaxSize()) {
            // This is one scrolling column rather than a lazy list, so every notification and
            // leaderboard row is composed at once. spacedBy puts 8dp between all children,
            // headings included.
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each notification is a plain card with no click action, in list order.
                notifications.forEach { notification ->
                    HomeCard(cardColor) {
                        Text(notification.title, color = homeText, fontWeight = FontWeight.Bold)
                        Text(notification.message, color = homeSubText, fontSize = 13.sp)
                    }
                }
                HomeSectionTitle("Games")
                // Games appear in mainGames order. openMatches adds up categoryPlayerCounts over
                // the appConfig.games entries whose parentGame is this game's name, and a missing
                // key counts as 0. For example, categories Solo with 4 and Duo with no entry give
                // "4 open matches".
                appConfig.mainGames.forEach { game ->
                    // A game's open matches are those of its categories.
                    val openMatches = appConfig.games.filter { it.parentGame == game.name }.sumOf { categoryPlayerCounts[it.name] ?: 0 }
                    HomeCard(cardColor, onClick = { onGameClick(game.name) }) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // A blank URL drops both the image and its spacer, so the text starts
                            // at the card's inner edge.
                            if (game.imageUrl.isNotBlank()) {
                                SkeletonAsyncImage(game.imageUrl, game.name, Modifier.size(56.dp).clip(RoundedCornerShape(12.dp)), ContentScale.Crop)
                                Spacer(Modifier.width(12.dp))
                            }
                            Column {
                                Text(game.name, color = homeText, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                                Text("$openMatches open matches", color = homeBrand, fontSize = 13.sp)
                            }
                        }
                    }
                }
                HomeSectionTitle("My Matches")
                // Three equal-width cards come from weight(1f). Each tap passes its label string,
                // "Upcoming", "Live" or "Completed", to onMyMatchesClick, so the receiver must use
                // the same strings.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A negative count has not been loaded yet.
                    listOf("Upcoming" to myUpcomingCount, "Live" to myOngoingCount, "Completed" to myCompletedCount).forEach { (tab, count) ->
                        HomeCard(cardColor, Modifier.weight(1f), onClick = { onMyMatchesClick(tab) }) {
                            // For example, -1 or -3 shows "-", and 0 shows "0".
                            Text(if (count < 0) "-" else "$count", color = homeText, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                            Text(tab, color = homeSubText, fontSize = 12.sp)
                        }
                    }
                }
                // This line appears only when a time is given. The value is epoch milliseconds,
                // formatted in the device's locale and time zone, for example "05 Mar, 07:30 PM".
                // A new formatter is built on each recomposition.
                nextMatchTimeMillis?.let {
                    Text("Next match: " + SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault()).format(Date(it)), color = homeSubText, fontSize = 13.sp)
                }
                HomeSectionTitle("Top Players")
                // Rank is the list position plus one, so the caller's order decides the ranking,
                // and every entry in leaderboardData gets a card.
                leaderboardData.forEachIndexed { index, player ->
                    HomeCard(cardColor) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("#${index + 1}", color = homeBrand, fontWeight = FontWeight.Bold, modifier = Modifier.width(36.dp))
                            Text(player.name, color = homeText, modifier = Modifier.weight(1f))
                            // Shows winningBalance, not the total balance used in the top bar's
                            // pill.
                            Text("₹${player.winningBalance}", color = homeText, fontWeight = FontWeight.Bold)
                        }
                    }
                }
                // Leaves room below the last card so it does not sit flush with the bottom edge.
                Spacer(Modifier.height(16.dp))
            }
        }
    }
}

/**
 * The heading's 8dp top padding adds to the column's 8dp spacing, giving 16dp above each heading.
 */
@Composable
private fun HomeSectionTitle(title: String) {
    Text(title, color = homeText, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp))
}

/**
 * Wraps content in a full-width Surface with 12dp rounded corners and 12dp inner padding.
 * Material3's clickable Surface is used only when onClick is set, so other cards get no ripple or
 * click semantics. The caller's modifier comes first, so a Row's weight still applies before
 * fillMaxWidth.
 */
@Composable
private fun HomeCard(color: Color, modifier: Modifier = Modifier, onClick: (() -> Unit)? = null, content: @Composable ColumnScope.() -> Unit) {
    // The body is built once and shared by both branches, so clickable and plain cards lay out the
    // same way.
    val body: @Composable () -> Unit = { Column(modifier = Modifier.fillMaxWidth().padding(12.dp), content = content) }
    if (onClick != null) {
        Surface(onClick = onClick, modifier = modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = color, content = body)
    } else {
        Surface(modifier = modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = color, content = body)
    }
}
