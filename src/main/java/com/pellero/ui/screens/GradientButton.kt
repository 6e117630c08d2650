/*
 * A full-width, 50dp-high rounded box filled with a gradient that runs left to right from
 * accentRed() to DarkNeonRed, with a centred white label. Tapping anywhere on it calls onClick.
 */
package com.pellero.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pellero.ui.theme.DarkNeonRed

/** A full-width button filled with the accent gradient. */
@Composable
fun GradientButton(text: String, onClick: () -> Unit) {
    // The clip comes before background and clickable, so both the fill and the click ripple stay
    // inside the 12dp rounded corners.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Brush.horizontalGradient(listOf(accentRed(), DarkNeonRed)))
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Text(text, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
    }
}
