/*
 * Renders a match's title as a lazy-list item in upper case with heavy weight, followed by a 16dp
 * gap.
 */
package com.pellero.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pellero.model.MatchModel

@Composable
fun LazyItemScope.MatchTitleItem(match: MatchModel) {
    // uppercase() uses the invariant locale, so the shown title does not change with the device
    // language.
    Text(
        text = match.title.uppercase(),
        color = Color(0xFF0F172A),
        fontSize = 16.sp,
        fontWeight = FontWeight.Black,
        lineHeight = 22.sp
    )
    Spacer(modifier = Modifier.height(16.dp))
}
