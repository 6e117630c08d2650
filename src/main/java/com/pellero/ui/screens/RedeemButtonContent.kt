/*
 * Draws the claim button's inner content, showing a 20 dp loading animation instead of the label
 * while the shared claiming flag is true.
 */
package com.pellero.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Reading isClaimingState.value here makes the content recompose whenever the flag flips.
 */
@Composable
fun RowScope.RedeemButtonContent(isClaimingState: MutableState<Boolean>) {
    if (isClaimingState.value) {
        CustomLoadingAnimation(modifier = Modifier.size(20.dp))
    } else {
        Text("CLAIM REWARD", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp)
    }
}
