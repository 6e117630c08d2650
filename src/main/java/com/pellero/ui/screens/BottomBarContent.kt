/*
 * Shows the bottom navigation bar only while the visibility state is true, passing it the current
 * tab and writing each tab the user picks back into that shared state.
 */
package com.pellero.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun BottomBarContent(
    hasNewMatchesUpdate: Boolean,
    currentBgUrl: String,
    isBottomBarVisibleState: MutableState<Boolean>,
    currentTabState: MutableState<String>
) {
    if (isBottomBarVisibleState.value) {
        KhiladiBottomNavBar(
            currentTab = currentTabState.value,
            hasNewMatchesUpdate = hasNewMatchesUpdate,
            hasWallpaper = currentBgUrl.isNotBlank(),
            onTabSelected = { newTab -> currentTabState.value = newTab }
        )
    }
}
