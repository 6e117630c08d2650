/*
 * Holds small profile-area composables and one helper, none of which keep state; each takes
 * everything it shows as parameters. Where the user is a nullable UserModel, a missing user falls
 * back to zero figures or a placeholder icon instead of failing. The clipboard helper reports back
 * only through the caller's toast callback.
 */
package com.pellero.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.pellero.model.UserModel

/** The stats dialog body: level, matches and kills as cards, the money figures as rows. */
@Composable
fun StatsDetailDialogContent(rankColor: Color, matches: Int, userData: UserModel?, onDismiss: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("MY STATS", color = rankColor, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 1.sp)
        Spacer(modifier = Modifier.height(16.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Integer division sets the level: 0 to 9 matches give level 1, 10 gives 2, and 25
            // gives 3.
            StatCard("LEVEL", "${matches / 10 + 1}", rankColor, Modifier.weight(1f))
            StatCard("MATCHES", "$matches", rankColor, Modifier.weight(1f))
            // A null user shows 0 for kills and for both money rows below.
            StatCard("KILLS", "${userData?.totalKills ?: 0}", rankColor, Modifier.weight(1f))
        }
        Spacer(modifier = Modifier.height(12.dp))
        // StatRow writes its values in white, so the rows sit on a dark panel.
        Column(modifier = Modifier.fillMaxWidth().background(Color(0xFF1E293B), RoundedCornerShape(8.dp)).padding(horizontal = 12.dp)) {
            StatRow("Total Winnings", "₹${userData?.totalWinnings ?: 0}")
            StatRow("Winning Balance", "₹${userData?.winningBalance ?: 0}")
        }
        Spacer(modifier = Modifier.height(16.dp))
        // The label is black, so it reads against the rankColor fill.
        Button(onClick = onDismiss, colors = ButtonDefaults.buttonColors(containerColor = rankColor)) { Text("Close", color = Color.Black) }
    }
}

/**
 * statusBarsPadding is applied before the inner padding, so the bar starts below the status bar
 * and then adds its own spacing.
 */
@Composable
fun ResponsibleGamingHeader(onBack: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 4.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color(0xFF222222)) }
        Text("Responsible Gaming", color = Color(0xFF222222), fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * The toast follows setPrimaryClip with no check of the result. "Id" is the clip's label, not the
 * copied text.
 */
fun copyToClipboard(context: Context, text: String, showToast: (String) -> Unit) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("Id", text))
    showToast("Copied!")
}

/** The player's picture, else a person icon. */
@Composable
fun ProfileAvatarContent(userData: UserModel?) {
    // The safe call makes a null user and an empty URL both land in the else branch. That is why
    // userData!! can only run when userData is non-null.
    if (!userData?.profileImageUrl.isNullOrEmpty()) {
        AsyncImage(model = userData!!.profileImageUrl, contentDescription = "Profile Pic", contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
    } else {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Icon(Icons.Filled.Person, contentDescription = "Profile View", modifier = Modifier.size(32.dp), tint = Color.White)
        }
    }
}
