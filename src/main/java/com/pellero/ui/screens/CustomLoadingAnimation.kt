package com.pellero.ui.screens

import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** The app's busy indicator, sized by its caller. */
@Composable
fun CustomLoadingAnimation(modifier: Modifier = Modifier) {
    CircularProgressIndicator(modifier = modifier, color = Color(0xFFFF3B3B), strokeWidth = 2.5f.dp)
}
