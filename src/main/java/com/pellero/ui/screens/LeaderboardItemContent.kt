/*
 * Builds the top of a leaderboard list item: a title, a three-slot podium filled from the first
 * three entries of topPlayers, an optional card with the signed-in user's rank, and a
 * column-header row. The signed-in user is found by matching the Firebase Auth uid against
 * uniquePlayers. The rank shown comes from that same object's position in sortedPlayers. As an
 * extension on LazyItemScope, it is meant to be called from inside a lazy list item.
 */
package com.pellero.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pellero.model.UserModel
import com.google.firebase.auth.FirebaseAuth

@Composable
fun LazyItemScope.LeaderboardItemContent(
    uniquePlayers: List<UserModel>,
    sortedPlayers: List<UserModel>,
    topPlayers: List<UserModel>,
    hasWallpaper: Boolean
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(top = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "LEADERBOARD",
                color = Color(0xFF1E293B),
                fontSize = 18.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 1.sp
            )
        }

        Spacer(modifier = Modifier.height(32.dp))

        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Bottom
        ) {
            // The slots are placed second, first, third from left to right, so the winner sits in
            // the middle. getOrNull lets a list with fewer than three players render empty slots.
            // For example, with two players the rank-3 slot gets a null player and a prize of 0.
            PodiumAvatar(
                player = topPlayers.getOrNull(1),
                rank = 2,
                modifier = Modifier.weight(1f).padding(bottom = 20.dp),
                avatarSize = 65.dp,
                trophyTint = null,
                actualPrize = topPlayers.getOrNull(1)?.winningBalance ?: 0,
                hasWallpaper = hasWallpaper
            )
            PodiumAvatar(
                player = topPlayers.getOrNull(0),
                rank = 1,
                modifier = Modifier.weight(1.2f),
                avatarSize = 85.dp,
                trophyTint = Color(0xFFFFD700),
                actualPrize = topPlayers.getOrNull(0)?.winningBalance ?: 0,
                hasWallpaper = hasWallpaper
            )
            PodiumAvatar(
                player = topPlayers.getOrNull(2),
                rank = 3,
                modifier = Modifier.weight(1f).padding(bottom = 20.dp),
                avatarSize = 65.dp,
                trophyTint = null,
                actualPrize = topPlayers.getOrNull(2)?.winningBalance ?: 0,
                hasWallpaper = hasWallpaper
            )
        }
    }

    Spacer(modifier = Modifier.height(24.dp))

    // If nobody is signed in, currentUid is null and find skips the card unless some player's uid
    // also equals null.
    val currentUid = FirebaseAuth.getInstance().currentUser?.uid
    val currentUserInList = uniquePlayers.find { it.uid == currentUid }
    if (currentUserInList != null) {
        // indexOf compares by equality, so the user object from uniquePlayers must also be present
        // in sortedPlayers. If it is missing, -1 becomes "-". Otherwise an index of 4 shows as
        // rank "5".
        val rankIndex = sortedPlayers.indexOf(currentUserInList)
        val rankPosition = if (rankIndex == -1) "-" else (rankIndex + 1).toString()
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .padding(bottom = 16.dp),
            shape = RoundedCornerShape(12.dp),
            color = Color.White.copy(alpha = 0.95f),
            border = BorderStroke(1.dp, Color(0xFF3B82F6)),
            shadowElevation = 2.dp
        ) {
            UserRankContent(rankPosition, currentUserInList)
        }
    }

    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The # column has a fixed width of 32dp followed by an 8dp gap. PLAYER takes its weight
        // of all remaining width, which pushes WINNINGS against the right padding.
        Text("#", modifier = Modifier.width(32.dp), color = Color(0xFF64748B), fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.width(8.dp))
        Text("PLAYER", modifier = Modifier.weight(1f), color = Color(0xFF64748B), fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Text("WINNINGS", color = Color(0xFF64748B), fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}
