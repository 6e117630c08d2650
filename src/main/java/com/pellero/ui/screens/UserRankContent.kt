/*
 * Draws one padded row for the current user: the rank after a '#', a circular avatar, a fixed
 * "You" label and the winning balance. A weighted middle column takes up the spare width, which
 * pushes the balance to the row's end.
 */
package com.pellero.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun UserRankContent(currentUserRank: String, currentUser: com.pellero.model.UserModel) {
    Row(
        modifier = Modifier.padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The fixed 60 dp width means the avatar starts at the same offset whether the rank is "7"
        // or "1234".
        Text("#$currentUserRank", modifier = Modifier.width(60.dp), color = Color(0xFF64748B), fontWeight = FontWeight.Black, fontSize = 16.sp)
        Surface(modifier = Modifier.size(36.dp), shape = CircleShape) {
            // Blank profile image falls back to the configured default icon, then to a built-in image
            val imgUrl = currentUser.profileImageUrl.ifBlank { 
                // The built-in image is used when the config, its icon map or the key is null, and
                // also when the configured value is an empty string.
                LocalAppConfig.current?.dynamicIcons?.get("default_profile")?.ifEmpty { 
                    "https://media.example/default_profile.jpg" 
                } ?: "https://media.example/default_profile.jpg" 
            }
            SkeletonAsyncImage(imgUrl, null, Modifier.fillMaxSize(), ContentScale.Crop)
        }
        Spacer(Modifier.width(12.dp))
        // Weight 1f gives this column all the leftover width in the row.
        Column(modifier = Modifier.weight(1f)) {
            Text("You", fontWeight = FontWeight.Bold, color = Color(0xFF1E293B), fontSize = 14.sp)
        }
        // The balance is put after the rupee sign as it is, with no number formatting.
        Text("₹${currentUser.winningBalance}", color = Color(0xFF059669), fontWeight = FontWeight.ExtraBold, fontSize = 15.sp)
    }
}
