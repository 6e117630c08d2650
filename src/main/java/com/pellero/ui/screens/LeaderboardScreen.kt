/*
 * Renders a leaderboard in Jetpack Compose from a list of UserModel players. An empty list shows a
 * loading spinner; otherwise players are de-duplicated by uid and ranked by winningBalance,
 * highest first. The top three go to a podium header made of PodiumAvatar columns, and everyone
 * else becomes a RankListItem row numbered from 4. Podium and rows pick the avatar URL through the
 * same fallback chain and show inGameName, else name, else "Player". Everything sits in one
 * LazyColumn, so the header scrolls away together with the rows.
 */
package com.pellero.ui.screens

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pellero.model.UserModel

/**
 * Builds a 24x24 crown as one closed seven-point path filled white, so an Icon tint recolors the
 * whole shape. A new ImageVector is built on every call, which happens on each composition of the
 * first-place column.
 */
fun getCrownIcon(): ImageVector {
    return ImageVector.Builder(
        name = "Crown",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f
    ).apply {
        path(fill = SolidColor(Color.White)) {
            moveTo(4.5f, 16f); lineTo(3f, 8f); lineTo(8.5f, 11f); lineTo(12f, 4f); lineTo(15.5f, 11f); lineTo(21f, 8f); lineTo(19.5f, 16f); close()
        }
    }.build()
}

@Composable
fun LeaderboardScreenContent(
    leaderboardData: List<UserModel>,
    isThemeEnabled: Boolean = false,
    onNavigateBack: () -> Unit = {}
) {
    // An empty list means the players are still loading
    if (leaderboardData.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize().background(Color(0xFFF1F5F9)), contentAlignment = Alignment.Center) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                CircularProgressIndicator(color = Color(0xFF3B82F6)); Spacer(Modifier.height(16.dp)); Text("Loading Leaderboard...", color = Color(0xFF64748B), fontWeight = FontWeight.Bold)
            }
        }
        return
    }
    // distinctBy keeps the first entry seen for each uid and drops later ones. remember recomputes
    // only when leaderboardData stops equaling the previous key.
    val uniquePlayers = remember(leaderboardData) { leaderboardData.distinctBy { it.uid } }
    // The sort is stable, so players with equal winningBalance keep their order from leaderboardData.
    val sortedPlayers = remember(uniquePlayers) { uniquePlayers.sortedByDescending { it.winningBalance } }
    // With five unique players, topPlayers holds places 1 to 3 and remainingPlayers holds 4 and 5.
    // With two players, topPlayers has two entries and remainingPlayers is empty.
    val topPlayers = sortedPlayers.take(3)
    val remainingPlayers = sortedPlayers.drop(3)

    // When the theme is on, the background is transparent so whatever lies behind shows through.
    // Otherwise a blue-to-white gradient runs over the first 800 pixels and stays white below
    // that.
    Box(modifier = Modifier.fillMaxSize().then(if (isThemeEnabled) Modifier.background(Color.Transparent) else Modifier.background(Brush.verticalGradient(listOf(Color(0xFF90CAF9), Color.White), startY = 0f, endY = 800f))), contentAlignment = Alignment.TopStart) {
        // The bottom content padding leaves 100dp of empty space after the last row.
        LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 100.dp)) {
            // The whole podium header is a single lazy item, so it scrolls as one block above the
            // rows.
            item { LeaderboardItemContent(uniquePlayers, sortedPlayers, topPlayers, isThemeEnabled) }
            itemsIndexed(remainingPlayers) { index, player -> RankRow(player, index, isThemeEnabled) }
        }
    }
}

@Composable
private fun LeaderboardHeader(uniquePlayers: List<UserModel>, sortedPlayers: List<UserModel>, topPlayers: List<UserModel>, hasWallpaper: Boolean) {
    Column(modifier = Modifier.fillMaxWidth().padding(top = 10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // A single player gets the label without a count; five players give "All Time Players -
        // 5".
        val labelText = remember(uniquePlayers) { if (uniquePlayers.size == 1) "All Time Players" else "All Time Players - ${uniquePlayers.size}" }
        OutlineBoldText(text = labelText.uppercase(), modifier = Modifier.padding(vertical = 6.dp).shadow(4.dp, RoundedCornerShape(16.dp)).background(Color(0xFF2696F6), RoundedCornerShape(16.dp)).padding(horizontal = 16.dp, vertical = 6.dp), fontSize = 12.sp, textColor = Color.White, strokeColor = Color.White)
        Spacer(modifier = Modifier.height(16.dp))
        // Places are laid out second, first, third so that first place sits in the middle. Each
        // column has weight 1f, so the three columns share the width equally.
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.Center) {
            // topPlayers.getOrNull returns null for a place with no player. PodiumAvatar then
            // falls back to the default avatar, the name "Player" and a prize of 0.
            if (sortedPlayers.isNotEmpty()) PodiumAvatar(player = topPlayers.getOrNull(1), rank = 2, trophyTint = null, avatarSize = 75.dp, modifier = Modifier.weight(1f).padding(horizontal = 2.dp), actualPrize = topPlayers.getOrNull(1)?.winningBalance ?: 0, hasWallpaper = hasWallpaper)
            PodiumAvatar(player = topPlayers.getOrNull(0), rank = 1, trophyTint = Color(0xFFFFD700), avatarSize = 95.dp, modifier = Modifier.weight(1f).padding(horizontal = 4.dp), actualPrize = topPlayers.getOrNull(0)?.winningBalance ?: 0, hasWallpaper = hasWallpaper)
            if (sortedPlayers.size > 1) PodiumAvatar(player = topPlayers.getOrNull(2), rank = 3, trophyTint = null, avatarSize = 75.dp, modifier = Modifier.weight(1f).padding(horizontal = 2.dp), actualPrize = topPlayers.getOrNull(2)?.winningBalance ?: 0, hasWallpaper = hasWallpaper)
        }
        Spacer(modifier = Modifier.height(24.dp))
    }
}

@Composable
fun PodiumAvatar(
    player: UserModel?, rank: Int, trophyTint: Color?, avatarSize: Dp, modifier: Modifier, actualPrize: Int, hasWallpaper: Boolean
) {
    val nameColor = Color(0xFF1E293B)
    // Any rank other than 1 or 2 gets the bronze badge color, the same as the else branch of the
    // border gradient below.
    val rankCircleColor = when (rank) { 1 -> Color(0xFFFFD700); 2 -> Color(0xFFC0C0C0); else -> Color(0xFFCD7F32) }
    val bg = Brush.linearGradient(
        colors = when (rank) {
            1 -> listOf(Color(0xFFFFD700), Color(0xFFFDB931), Color(0xFFD4AF37)) // Gold body
            2 -> listOf(
                // Silver body
                Color(0xFFE0E0E0),
                Color(0xFFBDBDBD),
                Color(0xFF9E9E9E)
            )
            else -> listOf(Color(0xFFCD7F32), Color(0xFFA0522D), Color(0xFF8B4513)) // Bronze body
        }
    )

    val infiniteTransition = rememberInfiniteTransition()
    // Only rank 1 gets a target above 1.0, so only the first-place column visibly pulses between
    // 100% and 105% over one second each way. For the other ranks the animation runs from 1.0 to
    // 1.0.
    val pulseScale by infiniteTransition.animateFloat(initialValue = 1.0f, targetValue = if (rank == 1) 1.05f else 1.0f, animationSpec = infiniteRepeatable(animation = tween(1000, easing = FastOutSlowInEasing), repeatMode = RepeatMode.Reverse))
    // graphicsLayer scales only the drawing, so the pulse does not change the column's measured
    // size or push its neighbors.
    Column(modifier = modifier.graphicsLayer { scaleX = pulseScale; scaleY = pulseScale }, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        // The crown icon's layout height is 24dp, because offset moves only its drawing. The 24dp
        // Spacer therefore keeps second and third place aligned with first.
        if (trophyTint != null) Icon(imageVector = getCrownIcon(), contentDescription = null, modifier = Modifier.size(24.dp).offset(y = 8.dp), tint = trophyTint) else Spacer(Modifier.height(24.dp))
        Box(contentAlignment = Alignment.BottomCenter) {
            // The 8dp bottom padding leaves room under the avatar, where the rank badge, aligned
            // BottomCenter and offset 4dp down, overlaps the circle's edge.
            Surface(modifier = Modifier.padding(bottom = 8.dp).size(avatarSize), shape = CircleShape, color = Color.LightGray, shadowElevation = if (rank == 1) 12.dp else 6.dp, border = BorderStroke(4.dp, bg)) {
                // The fallback goes to the player's picture, then the non-empty default_profile
                // entry from LocalAppConfig, then the fixed URL. Empty strings are skipped at each
                // step, the same way RankListItemAvatar does it.
                val avatarUrl = player?.profileImageUrl?.takeIf { it.isNotEmpty() } ?: LocalAppConfig.current?.dynamicIcons?.get("default_profile")?.takeIf { it.isNotEmpty() } ?: "https://images.example/default_profile.jpg"
                SkeletonAsyncImage(model = avatarUrl, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            }
            Surface(modifier = Modifier.size(24.dp).offset(y = 4.dp), shape = CircleShape, color = rankCircleColor, border = BorderStroke(2.dp, Color.White)) { Box(contentAlignment = Alignment.Center) { Text("$rank", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold) } }
        }
        Spacer(Modifier.height(8.dp))
        // isNotBlank also skips names made only of spaces. A player with a blank inGameName and a
        // name of "Asha" shows "Asha".
        val podiumDisplayName = player?.inGameName?.takeIf { it.isNotBlank() } ?: player?.name?.takeIf { it.isNotBlank() } ?: "Player"
        Text(text = podiumDisplayName, color = nameColor, fontSize = 14.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
        Spacer(modifier = Modifier.height(2.dp))
        // The prize is printed as a plain Int with no grouping, so 12500 shows as "₹12500".
        Text(text = "₹$actualPrize", color = Color(0xFF059669), fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
    }
}

@Composable
private fun RankRow(player: UserModel, index: Int, hasWallpaper: Boolean) {
    // index is zero-based within remainingPlayers, which already excludes the podium. Index 0
    // therefore becomes rank 4. points is the same winningBalance used for sorting.
    RankListItem(player = player, rank = index + 4, points = player.winningBalance, hasWallpaper = hasWallpaper, bgColor = Color.White)
}

@Composable
fun RankListItem(player: UserModel, rank: Int, points: Int, hasWallpaper: Boolean, bgColor: Color) {
    val nameColor = Color(0xFF1E293B)
    Surface(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), shape = RoundedCornerShape(12.dp), color = Color.White, shadowElevation = 2.dp) {
        Row(modifier = Modifier.fillMaxSize().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The fixed 32dp width keeps the avatars lined up across rows even when ranks grow to
            // three digits such as #100.
            Text(text = "#$rank", modifier = Modifier.width(32.dp), color = Color(0xFF64748B), fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Surface(modifier = Modifier.size(40.dp), shape = CircleShape) { RankListItemAvatar(player) }
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) gives the name all leftover width, so long names are ellipsized rather
            // than pushing the amount off the row.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // This uses the same blank-skipping name fallback as the podium, but player is
                // non-null here, so no safe calls are needed.
                val displayName = player.inGameName.takeIf { it.isNotBlank() } ?: player.name.takeIf { it.isNotBlank() } ?: "Player"
                Text(text = displayName, color = nameColor, fontSize = 15.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
            }
            Text(text = "₹$points", color = Color(0xFF059669), fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
        }
    }
}

/** Bold text drawn over an outline of the same text in strokeColor. */
@Composable
fun OutlineBoldText(text: String, modifier: Modifier, fontSize: TextUnit, textColor: Color, strokeColor: Color) {
    Box(modifier) {
        // The outlined copy is drawn first with a 2-pixel stroke, and the filled copy is then
        // drawn on top of it in the same Box. The outline therefore shows only around the edges of
        // the glyphs.
        Text(text, color = strokeColor, fontSize = fontSize, fontWeight = FontWeight.Bold, style = TextStyle(drawStyle = Stroke(width = 2f)))
        Text(text, color = textColor, fontSize = fontSize, fontWeight = FontWeight.Bold)
    }
}

/** The player's picture, else the configured default_profile icon, else a fixed URL (as on the podium). */
@Composable
fun RankListItemAvatar(player: UserModel) {
    // Only empty strings are skipped here, not blank ones, matching the podium's URL check.
    val avatarUrl = player.profileImageUrl.takeIf { it.isNotEmpty() } ?: LocalAppConfig.current?.dynamicIcons?.get("default_profile")?.takeIf { it.isNotEmpty() } ?: "https://images.example/default_profile.jpg"
    SkeletonAsyncImage(model = avatarUrl, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
}
