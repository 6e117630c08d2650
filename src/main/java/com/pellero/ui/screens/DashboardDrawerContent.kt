/*
 * Builds the dashboard drawer's column on top of state holders owned by the caller. Tab entries
 * write currentTab, and the theme switch writes isThemeEnabled and the preferences, so the hosting
 * screen reacts through that shared state. Closing the drawer runs in the caller's scope because
 * DrawerState.close suspends.
 */
package com.pellero.ui.screens

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.DrawerState
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pellero.model.UserModel
import com.pellero.viewmodel.AuthViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The dashboard's side menu: the player, one entry per tab, the glass theme switch and logout.
 * Each entry closes the drawer.
 */
@Composable
fun DashboardDrawerContent(
    userData: UserModel?,
    authViewModel: AuthViewModel,
    scope: CoroutineScope,
    drawerState: DrawerState,
    onLogoutClick: () -> Unit,
    showToast: (String) -> Unit,
    prefs: SharedPreferences,
    currentTab: MutableState<String>,
    isThemeEnabled: MutableState<Boolean>
) {
    // One colour set is shared by the tab entries and Logout. Only the selected entry gets the
    // blue fill; the others stay transparent over the drawer's background.
    val itemColors = NavigationDrawerItemDefaults.colors(
        unselectedContainerColor = Color.Transparent,
        selectedContainerColor = Color(0xFF3B82F6),
        unselectedTextColor = Color.White,
        selectedTextColor = Color.White
    )
    Column(modifier = Modifier.fillMaxHeight().statusBarsPadding().padding(16.dp)) {
        // With no user, the name and email lines show blank text rather than disappearing.
        Text(userData?.name ?: "", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text(userData?.email ?: "", color = Color(0xFF94A3B8), fontSize = 12.sp)
        Spacer(Modifier.height(24.dp))
        // The first value of each pair is the key stored in currentTab, and the second is the
        // label shown. For example, tapping "Refer & Earn" sets currentTab to "Earn", so keys must
        // match whatever compares currentTab.
        listOf("Home" to "Home", "MyMatches" to "My Matches", "Earn" to "Refer & Earn", "Winners" to "Leaderboard", "Help" to "Help & Support", "Profile" to "My Profile").forEach { (tab, label) ->
            NavigationDrawerItem(
                label = { Text(label) },
                selected = currentTab.value == tab,
                onClick = { currentTab.value = tab; scope.launch { drawerState.close() } },
                colors = itemColors
            )
        }
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the label take the free width, which pushes the switch to the right
            // edge.
            Text("Glass Theme", color = Color.White, modifier = Modifier.weight(1f))
            // The state redraws at once; the preference keeps the choice for the next start.
            Switch(checked = isThemeEnabled.value, onCheckedChange = {
                isThemeEnabled.value = it
                prefs.edit().putBoolean("glass_theme", it).apply()
                showToast(if (it) "Glass theme on" else "Glass theme off")
            })
        }
        // Logout is never shown as selected. onLogoutClick runs at once, while closing the drawer
        // is only launched, so logout does not wait for the animation.
        NavigationDrawerItem(
            label = { Text("Logout") },
            selected = false,
            onClick = { scope.launch { drawerState.close() }; onLogoutClick() },
            colors = itemColors
        )
    }
}
