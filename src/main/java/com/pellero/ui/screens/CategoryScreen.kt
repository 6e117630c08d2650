/*
 * Shows one game's categories as a two-column grid of tappable cards, under a back arrow and the
 * game's name. Each time the screen composes, it picks the categories from appConfig.games whose
 * parentGame equals gameName. A tap hands the category's name to onCategoryClick, and the screen
 * keeps no state of its own.
 */
package com.pellero.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pellero.viewmodel.AppConfig

/** The categories of one main game, from the config's games whose parentGame is that game. */
@Composable
fun CategoryScreen(
    appConfig: AppConfig?,
    gameName: String?,
    onCategoryClick: (String) -> Unit,
    onBackClick: () -> Unit
) {
    // The list keeps the order of appConfig.games and matches names exactly and case-sensitively.
    // A null appConfig gives an empty list, so the grid is empty.
    val categories = appConfig?.games.orEmpty().filter { it.parentGame == gameName }
    // The gradient ends 800px from the top. Below that the last colour is clamped, so the lower
    // part of a tall screen is plain white.
    Column(
        modifier = Modifier.fillMaxSize()
            .background(Brush.verticalGradient(colors = listOf(Color(0xFF90CAF9), Color.White), startY = 0f, endY = 800f))
            .statusBarsPadding()
    ) {
        Row(modifier = Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBackClick) {
                Icon(Icons.Default.ArrowBack, contentDescription = "Back")
            }
            // A null gameName shows an empty title. The name is uppercased only for display, while
            // the filter above compares it as given.
            Text(text = (gameName ?: "").uppercase(), color = Color(0xFF111827), fontSize = 15.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.8.sp)
        }
        // There are always two columns whatever the screen width, and each card fills its column
        // at a fixed 140dp height.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            contentPadding = PaddingValues(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Items have no key, so cards are identified by their position in categories.
            items(categories) { category ->
                Box(
                    modifier = Modifier.fillMaxWidth().height(140.dp).clip(RoundedCornerShape(12.dp))
                        .background(Brush.linearGradient(listOf(Color(0xFF1B0038), Color(0xFF16002F))))
                        .clickable { onCategoryClick(category.name) }
                ) {
                    // Only an empty imageUrl skips the image. The dark gradient shows behind the
                    // image, or alone when there is none.
                    if (category.imageUrl.isNotEmpty()) {
                        SkeletonAsyncImage(model = category.imageUrl, contentDescription = category.name, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    }
                    // The config can hide the name when the image already shows it.
                    if (appConfig?.showCategoryCardText == true) {
                        // The name is drawn after the image, so it sits on top of it, anchored at
                        // the bottom centre with 8dp padding.
                        Text(
                            text = category.name,
                            modifier = Modifier.align(Alignment.BottomCenter).padding(8.dp),
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}
