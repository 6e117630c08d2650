package com.pellero.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The index is zero-based, so item 0 is shown as rank 4.
 */
@Composable
fun AnimatedVisibilityScope.AnimatedRankItem(
    player: com.pellero.model.UserModel,
    index: Int,
    hasWallpaper: Boolean
) {
    // Ranks shown in the list start after the podium entries
    RankListItem(player, index + 4, player.winningBalance, hasWallpaper, Color.Transparent)
}
