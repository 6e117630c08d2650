/*
 * Wraps Coil's SubcomposeAsyncImage so that callers get a shimmering placeholder while a model
 * loads. Only the loading slot is customised; every other parameter is passed straight through.
 */
package com.pellero.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import coil.compose.SubcomposeAsyncImage

/** An image from a URL that shows a shimmering skeleton while it loads. */
@Composable
fun SkeletonAsyncImage(
    model: Any?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    colorFilter: ColorFilter? = null
) {
    // The placeholder box fills the space given by the caller's modifier, so the shimmer covers
    // the image's full area.
    SubcomposeAsyncImage(
        model = model,
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = contentScale,
        colorFilter = colorFilter,
        loading = { Box(Modifier.fillMaxSize().shimmerEffect()) }
    )
}
