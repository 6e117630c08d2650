package com.pellero.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** One label and amount line of the wallet-details dialog. */
@Composable
fun WalletRow(label: String, value: String, isBold: Boolean) {
    val weight = if (isBold) FontWeight.Bold else FontWeight.Normal
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(text = label, color = Color(0xFF374151), fontSize = 14.sp, fontWeight = weight)
        Text(text = value, color = Color(0xFF111827), fontSize = 14.sp, fontWeight = weight)
    }
}

/** Label of the wallet dialog's cancel button. */
@Composable
fun CancelButtonLabel() {
    Text(text = "CANCEL", color = Color(0xFFFFB300), fontWeight = FontWeight.Bold)
}

/** Label of the wallet dialog's join button: a spinner while the join request runs. */
@Composable
fun JoinButtonLabel(isJoining: MutableState<Boolean>) {
    if (isJoining.value) CustomLoadingAnimation(modifier = Modifier.size(20.dp))
    else Text(text = "JOIN", color = Color.White, fontWeight = FontWeight.Bold)
}
