/*
 * Builds the scrollable profile menu as grouped rows under section headings: account, earn and
 * play, settings and support, social media, then a logout row. The class holds no state of its
 * own; it receives callbacks, preferences and MutableState flags from its caller and wires each
 * row's click to one of them. Dialog rows only set their flag to true, wallet opens
 * WalletActivity, and two rows pass route strings to onNavigate. The two switches update their
 * flag and persist it, and social rows appear only when the config supplies a non-blank URL.
 */
package com.pellero.ui.screens

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.CameraAlt
import androidx.compose.material.icons.outlined.GroupAdd
import androidx.compose.material.icons.outlined.HeadsetMic
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material.icons.outlined.InsertChartOutlined
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.PowerSettingsNew
import androidx.compose.material.icons.outlined.Security
import androidx.compose.material.icons.outlined.Send
import androidx.compose.material.icons.outlined.TouchApp
import androidx.compose.material.icons.outlined.TrendingUp
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import android.content.Intent
import com.pellero.WalletActivity
import com.pellero.viewmodel.AppConfig

/**
 * Every MutableState here is owned by the caller; this class only sets dialog flags to true, so
 * hiding a dialog again must happen wherever that flag is read.
 */
class ProfileScreenMenuContent(
    private val context: Context,
    private val onNavigate: (String) -> Unit,
    private val settingsPrefs: SharedPreferences,
    private val showToast: (String) -> Unit,
    private val appConfig: AppConfig?,
    private val showEditProfileDialog: MutableState<Boolean>,
    private val showStatsDialog: MutableState<Boolean>,
    private val showResponsibleGamingDialog: MutableState<Boolean>,
    private val showFloatingSupport: MutableState<Boolean>,
    private val touchEffectEnabled: MutableState<Boolean>,
    private val showLogoutDialog: MutableState<Boolean>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(text = "ACCOUNT", color = Color(0xFF475569), fontSize = 11.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.5.sp, modifier = Modifier.padding(start = 4.dp, top = 8.dp, bottom = 4.dp))
            // Sets the flag and nothing else; the dialog appears only if the caller observes
            // showEditProfileDialog.
            ProfileMenuItem(Icons.Outlined.AccountCircle, "My Game Name", onClick = { showEditProfileDialog.value = true })
            ProfileMenuItem(Icons.Outlined.InsertChartOutlined, "My Stats", onClick = { showStatsDialog.value = true })
            // Starts WalletActivity directly through the held context rather than through
            // onNavigate.
            ProfileMenuItem(Icons.Outlined.AccountBalanceWallet, "My Wallet", onClick = { context.startActivity(Intent(context, WalletActivity::class.java)) })
            Spacer(Modifier.height(6.dp))
            Text(text = "EARN & PLAY", color = Color(0xFF475569), fontSize = 11.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.5.sp, modifier = Modifier.padding(start = 4.dp, bottom = 4.dp))
            // The strings "Winners" and "Earn" are route names handed to onNavigate; renaming a
            // route elsewhere means changing these literals too.
            ProfileMenuItem(Icons.Outlined.TrendingUp, "Leaderboard", onClick = { onNavigate("Winners") })
            ProfileMenuItem(Icons.Outlined.GroupAdd, "My Referrals", onClick = { onNavigate("Earn") })
            Spacer(Modifier.height(6.dp))
            Text(text = "SETTINGS & SUPPORT", color = Color(0xFF475569), fontSize = 11.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.5.sp, modifier = Modifier.padding(start = 4.dp, bottom = 4.dp))
            ProfileMenuItem(Icons.Outlined.Security, "Responsible Gaming", onClick = { showResponsibleGamingDialog.value = true })
            // The state is set first so the switch redraws at once, then apply() writes the value
            // to preferences without blocking; any code that restores this setting must read the
            // same key, "show_floating_support".
            ProfileSwitchItem(Icons.Outlined.HeadsetMic, "Floating Support Button", showFloatingSupport.value, { showFloatingSupport.value = it; settingsPrefs.edit().putBoolean("show_floating_support", it).apply() })
            // Same pattern as the switch above, stored under "touch_effect".
            ProfileSwitchItem(Icons.Outlined.TouchApp, "Touch Effects", touchEffectEnabled.value, { touchEffectEnabled.value = it; settingsPrefs.edit().putBoolean("touch_effect", it).apply() })
            // Shows a toast only; no tutorial is opened here.
            ProfileMenuItem(Icons.Outlined.HelpOutline, "Tutorial", onClick = { showToast("Loading Tutorial...") })
            Spacer(Modifier.height(6.dp))
            Text(text = "SOCIAL MEDIA", color = Color(0xFF475569), fontSize = 11.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.5.sp, modifier = Modifier.padding(start = 4.dp, bottom = 4.dp))
            // A null appConfig or null URL becomes an empty string, and the isNotBlank checks
            // below then hide that row; a whitespace-only value such as "  " is hidden too.
            val telegramUrl = appConfig?.telegramUrl ?: ""
            val instagramUrl = appConfig?.instagramUrl ?: ""
            val youtubeUrl = appConfig?.youtubeUrl ?: ""
            if (telegramUrl.isNotBlank()) {
                ProfileMenuItem(Icons.Outlined.Send, "Telegram", onClick = { openLink(context, telegramUrl) })
            }
            if (instagramUrl.isNotBlank()) {
                ProfileMenuItem(Icons.Outlined.CameraAlt, "Instagram", onClick = { openLink(context, instagramUrl) })
            }
            if (youtubeUrl.isNotBlank()) {
                ProfileMenuItem(Icons.Outlined.PlayArrow, "YouTube", onClick = { openLink(context, youtubeUrl) })
            }
            Spacer(Modifier.height(16.dp))
            // The two extra colors are passed by position, so their meaning depends on the
            // parameter order of ProfileMenuItem; the click only sets showLogoutDialog, and no
            // sign-out happens here.
            ProfileMenuItem(Icons.Outlined.PowerSettingsNew, "Logout", Color(0xFF3B82F6), Color.White, onClick = { showLogoutDialog.value = true })
            Spacer(Modifier.height(16.dp))
        }
    }
}
