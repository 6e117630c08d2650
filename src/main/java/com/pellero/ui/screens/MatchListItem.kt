/*
 * Draws one match card, which stays hidden until revealAfterDelay, given the card's list index and
 * its visibility state, makes it fade in. From the match and the session uid it derives three
 * flags: joined, full and can-join. Those flags pick the button's label, its color and what a tap
 * does. The card tap and the button both report through onMatchDetailsClick, whose Boolean asks
 * the details screen to open its join dialog. Full matches never navigate from the button; they
 * only raise a toast through the caller's showToast.
 */
package com.pellero.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pellero.model.MatchModel
import com.pellero.network.SessionManager

/**
 * One match card of the list. Tapping the card opens the details; the button opens them with the
 * join dialog requested, or only tells the player when the match is full.
 */
@Composable
fun MatchListItem(
    match: MatchModel,
    index: Int,
    onMatchDetailsClick: (MatchModel, Boolean) -> Unit,
    showToast: (String) -> Unit
) {
    val isVisible = remember { mutableStateOf(false) }
    // Keyed on Unit, the reveal runs once each time the card enters composition, not when the
    // match data changes.
    LaunchedEffect(Unit) { revealAfterDelay(index, isVisible) }
    val isJoined = match.joinedPlayers.contains(SessionManager.getUid() ?: "")
    // Using >= makes overbooked counts such as 101/100 full. A match with totalSpots 0 is also
    // full, since 0 >= 0.
    val isFull = match.joinedSpots >= match.totalSpots

    AnimatedVisibility(visible = isVisible.value, enter = fadeIn()) {
        // A tap on the card passes false, so it never asks for the join dialog.
        Card(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp).clickable { onMatchDetailsClick(match, false) },
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            // With no banner URL the image is left out entirely and the card is shorter.
            if (match.bannerImageUrl.isNotEmpty()) {
                SkeletonAsyncImage(model = match.bannerImageUrl, contentDescription = null, modifier = Modifier.fillMaxWidth().height(110.dp), contentScale = ContentScale.Crop)
            }
            Column(modifier = Modifier.padding(12.dp)) {
                Text(text = match.title, color = Color(0xFF111827), fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Text(text = match.time, color = Color.Gray, fontSize = 12.sp)
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                    listOf("PRIZE POOL" to "₹${match.prizePool}", "PER KILL" to "₹${match.perKill}", "ENTRY FEE" to if (match.entryFee == 0) "FREE" else "₹${match.entryFee}").forEach { (label, value) ->
                        Column {
                            Text(text = label, color = Color.Gray, fontSize = 10.sp)
                            Text(text = value, color = Color(0xFF111827), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
                // The guard keeps totalSpots 0 at 0f instead of dividing by zero; 45 of 100 spots
                // gives 0.45.
                LinearProgressIndicator(
                    progress = { if (match.totalSpots > 0) match.joinedSpots.toFloat() / match.totalSpots else 0f },
                    modifier = Modifier.fillMaxWidth(),
                    color = Color(0xFFFF5722)
                )
                Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Text(text = "${match.joinedSpots}/${match.totalSpots} joined", color = Color.Gray, fontSize = 12.sp)
                    // Only an open Upcoming match offers joining; every other card opens the details.
                    val canJoin = match.status == "Upcoming" && !isJoined
                    // Traced cases: an open Upcoming match with free spots calls
                    // onMatchDetailsClick(match, true). A full one only toasts. A joined player,
                    // or any other status, gets (match, false).
                    Button(
                        onClick = {
                            if (canJoin && isFull) showToast("Match is full!") else onMatchDetailsClick(match, canJoin)
                        },
                        shape = RoundedCornerShape(16.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = if (canJoin && !isFull) Color(0xFFFF5722) else Color.Gray)
                    ) {
                        // JOINED is checked first, so it wins over every status; FULL can only
                        // label a card that could otherwise be joined.
                        Text(text = when { isJoined -> "JOINED"; !canJoin -> "VIEW"; isFull -> "FULL"; else -> "JOIN" }, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
