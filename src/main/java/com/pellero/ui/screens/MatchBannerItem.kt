/*
 * Renders a match's banner as a lazy-list item. When the match has a banner URL it shows a remote
 * image; otherwise it shows a fixed-height gradient placeholder. In both cases a 16dp gap follows
 * before the next item.
 */
package com.pellero.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.pellero.model.MatchModel

@Composable
fun LazyItemScope.MatchBannerItem(match: MatchModel) {
    // Only an empty string selects the placeholder, so a URL made of spaces still takes the image
    // branch. The image fills the width with FillWidth scaling, so its height follows the loaded
    // picture but never drops below 160dp.
    if (match.bannerImageUrl.isNotEmpty()) {
        SkeletonAsyncImage(
            model = match.bannerImageUrl,
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .defaultMinSize(minHeight = 160.dp)
                .clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.FillWidth
        )
    } else {
        // The placeholder is 140dp, shorter than the image's 160dp floor. Clip comes before
        // background so the gradient is drawn inside the 8dp rounded shape.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(140.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(
                    Brush.linearGradient(listOf(Color(0xFF1B0038), Color(0xFF16002F)))
                )
        )
    }
    Spacer(modifier = Modifier.height(16.dp))
}
