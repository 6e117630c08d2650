/*
 * Draws a single fixed-height shimmering box, padded and rounded like a MatchListItem card.
 */
package com.pellero.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/** A shimmering placeholder the size of one MatchListItem card, shown while matches load. */
@Composable
fun MatchListScreenSkeleton() {
    // clip comes before shimmerEffect, so the shimmer is cut to the rounded corners.
    Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp).height(120.dp).clip(RoundedCornerShape(12.dp)).shimmerEffect())
}
