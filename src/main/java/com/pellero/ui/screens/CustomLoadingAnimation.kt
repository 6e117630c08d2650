/*
 * Draws Material's indeterminate circular spinner in NeonRed with a 2.5dp stroke; the caller's
 * modifier sets its size and place.
 */
package com.pellero.ui.screens

import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pellero.ui.theme.NeonRed

/** The app's busy indicator, sized by its caller. */
@Composable
fun CustomLoadingAnimation(modifier: Modifier = Modifier) {
    CircularProgressIndicator(modifier = modifier, color = NeonRed, strokeWidth = 2.5f.dp)
}
