package com.pellero.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pellero.model.UserModel
import com.pellero.ui.theme.AMOLEDBlack
import com.pellero.ui.theme.NeonRed

/** All that a banned player sees: the ban notice and a way to reach support. */
@Composable
fun BannedPopup(supportLink: String, user: UserModel?) {
    val context = LocalContext.current
    Column(
        Modifier.fillMaxSize().background(AMOLEDBlack).padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Account Banned", color = NeonRed, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text(
            "${user?.name?.ifBlank { null } ?: "Your account"} has been banned for breaking the rules. Contact support if you think this is a mistake.",
            color = Color.White, textAlign = TextAlign.Center, modifier = Modifier.padding(vertical = 16.dp)
        )
        if (supportLink.isNotBlank()) {
            Button(
                onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(supportLink)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) },
                colors = ButtonDefaults.buttonColors(containerColor = NeonRed)
            ) { Text("Contact Support", color = Color.White) }
        }
    }
}
