/*
 * Builds the profile screen as one composable, plus small row, card and link helpers. The screen
 * reads a nullable UserModel and only displays it, falling back to placeholder text when fields
 * are missing. Actions leave the screen in three ways: route strings go to onNavigate, image picks
 * go to AuthViewModel uploads, and logout goes to onLogoutClick after a confirmation. Upload
 * results come back through the view model's uploadStatus flow and are shown as toasts. The two
 * switch settings are read from and written to the "AppSettings" SharedPreferences file. Each
 * dialog is composed only while its own boolean state is true, and ProfileMenuItem and
 * ProfileSwitchItem draw every row of the menu list.
 */
package com.pellero.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.AddBox
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material.icons.outlined.Gavel
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.InsertChartOutlined
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Policy
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material.icons.outlined.SupportAgent
import androidx.compose.material.icons.outlined.TouchApp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.pellero.model.UserModel
import com.pellero.viewmodel.AuthViewModel

/**
 * Takes the user record, the auth view model and callbacks from the caller, and keeps every dialog
 * flag and draft value as local remembered state. Because that state lives here, the dialogs and
 * menu rows only flip flags or call the callbacks.
 */
@Composable
fun ProfileScreenContent(
    userData: UserModel?,
    hasWallpaper: Boolean = false,
    authViewModel: AuthViewModel,
    onNavigate: (String) -> Unit,
    onLogoutClick: () -> Unit,
    showToast: (String) -> Unit,
    isThemeEnabled: Boolean = true,
    onThemeChanged: (Boolean) -> Unit = {}
) {
    val context = LocalContext.current


    // The draft in-game name is keyed on the loaded name, so a new value from userData resets the
    // draft. A null user or null name starts it as an empty string. The MutableState itself, not
    // its value, goes to the edit dialog so that typing there writes back into it.
    val newIgn = remember(userData?.inGameName) { mutableStateOf(userData?.inGameName ?: "") }
    var showLogoutDialog by remember { mutableStateOf(false) }
    // The MutableState object is kept so it can be handed to EditProfileDialogContent, which
    // closes the dialog by writing to it. The delegated var on the next line reads and writes the
    // same state, so both sides see one flag.
    val editProfileDialogState = remember { mutableStateOf(false) }
    var showEditProfileDialog by editProfileDialogState
    var showStatsDialog by remember { mutableStateOf(false) }
    var showSettingsDialog by remember { mutableStateOf(false) }
    var showResponsibleGamingDialog by remember { mutableStateOf(false) }
    val appConfig = LocalAppConfig.current
    val isPurpleTheme = false
    val brandTeal = Color(0xFF3B82F6)
    val textColor = Color(0xFF222222)
    val subTextColor = Color(0xFF222222)
    val bgGradient = Brush.verticalGradient(listOf(Color(0xFF90CAF9), Color.White), startY = 0f, endY = 800f)
    val cardBackground = Color.White
    val borderColor = Color(0xFF3B82F6)
    // A null user counts as zero matches. The level and rank below then resolve to level 1 and
    // bronze.
    val matches = userData?.matchesPlayed ?: 0
    // Level Logic: Every 10 matches = 1 Level Up
    val level = (matches / 10) + 1
    // Each match is worth 10 XP inside the current level, so the value runs from 0 to 90. For
    // example, 25 matches gives level 3 and 50 XP, which is a progress of 0.5 against the 100 XP
    // threshold.
    val currentXp = (matches % 10) * 10
    val nextLevelXp = 100
    val progress = currentXp.toFloat() / nextLevelXp

    // Rank Logic
    val rankColor = when {
        // The branches are tested top to bottom and the first match wins, so each range starts
        // where the one above ends. For example, 120 matches gives level 13, which skips Bronze
        // and Silver and lands on Gold. Level 50 and above falls through to red.
        level < 5 -> Color(0xFFCD7F32) // Bronze
        level < 10 -> Color(0xFFC0C0C0) // Silver
        level < 15 -> Color(0xFFFFD700) // Gold
        level < 20 -> Color(0xFF00E5FF) // Cyan
        level < 30 -> Color(0xFFB9F2FF) // Light Blue
        level < 50 -> Color(0xFFFF007F) // Pink
        else -> Color(0xFFFF0000) // Red
    }
    
    // Collecting the flow as state recomposes the screen each time the view model publishes a new
    // upload message.
    val uploadStatus by authViewModel.uploadStatus.collectAsState()
    // The effect reruns whenever the status value changes, and empty text shows nothing. Each
    // non-empty message is toasted once, and then the view model is asked to reset it so that a
    // later status can be reported again.
    LaunchedEffect(uploadStatus) {
        if (uploadStatus.isNotEmpty()) { showToast(uploadStatus); authViewModel.resetUploadStatus() }
    }

    // GetContent returns null when the user backs out of the picker, and in that case no upload
    // starts. A non-null URI goes to the view model together with this composable's context.
    val imagePickerLauncher = rememberLauncherForActivityResult(contract = ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) authViewModel.uploadProfileImage(context, uri, cloud = "your_cloud_name", preset = "your_upload_preset")
    }

    val uriHandler = LocalUriHandler.current
    // The preferences are read only once, when these states are first remembered, and a missing
    // key defaults to true. After that, the switch callbacks below update both the state and the
    // stored value.
    val sharedPreferences = context.getSharedPreferences("AppSettings", android.content.Context.MODE_PRIVATE)
    var showFloatingSupport by remember { mutableStateOf(sharedPreferences.getBoolean("show_floating_support", true)) }
    var touchEffectEnabled by remember { mutableStateOf(sharedPreferences.getBoolean("touch_effect", true)) }

    // Confirming clears the flag before calling onLogoutClick, so the dialog is gone even if the
    // caller keeps this screen on display.
    if (showLogoutDialog) {
        AlertDialog(
            onDismissRequest = { showLogoutDialog = false },
            containerColor = cardBackground,
            shape = RoundedCornerShape(16.dp),
            title = { Text("Logout", color = textColor, fontWeight = FontWeight.Bold) },
            text = { Text("Are you sure you want to logout?") },
            confirmButton = { Button(onClick = { showLogoutDialog = false; onLogoutClick() }, shape = RoundedCornerShape(16.dp), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF3B82F6))) { Text("Logout") } },
            dismissButton = { TextButton(onClick = { showLogoutDialog = false }) { Text("Cancel") } }
        )
    }
    

    // With usePlatformDefaultWidth off, the dialog width comes from the Surface's fillMaxWidth
    // minus its 24dp side padding, not from the platform's default dialog width.
    if (showEditProfileDialog) {
        Dialog(
            onDismissRequest = { showEditProfileDialog = false },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp),
                shape = RoundedCornerShape(12.dp),
                color = if (isPurpleTheme) Color.Black else Color.White,
                shadowElevation = 8.dp
            ) {
                // The draft name and the dialog flag are passed as state, so edits and dismissal
                // write back here.
                EditProfileDialogContent(
                    isPurpleTheme,
                    textColor,
                    brandTeal,
                    newIgn,
                    userData,
                    authViewModel,
                    showToast,
                    editProfileDialogState
                )
            }
        }
    }

    // The trailing lambda is the close action given to the stats content, and it simply clears the
    // flag. The rank colour computed above tints both the border and the content.
    if (showStatsDialog) {
        Dialog(onDismissRequest = { showStatsDialog = false }) {
            Surface(
                 modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                 shape = RoundedCornerShape(16.dp),
                 color = Color.White,
                 border = BorderStroke(1.dp, rankColor.copy(alpha = 0.5f))
            ) {
                StatsDetailDialogContent(rankColor, matches, userData) { showStatsDialog = false }
            }
        }
    }

    
    if (showResponsibleGamingDialog) {
        // Turning off both the default width and decorFitsSystemWindows lets the gradient Box fill
        // the whole window, so this dialog acts as a full-screen page.
        androidx.compose.ui.window.Dialog(onDismissRequest = { showResponsibleGamingDialog = false }, properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)) {
             Box(modifier = Modifier.fillMaxSize().background(bgGradient), contentAlignment = Alignment.TopStart) {
                  Column(modifier = Modifier.fillMaxSize()) {
                      Surface(modifier = Modifier.fillMaxWidth(), color = Color.Transparent, shadowElevation = 0.dp) {
                          // The header receives only a close callback, which clears the flag and
                          // removes the whole dialog.
                          ResponsibleGamingHeader { showResponsibleGamingDialog = false }
                      }
                      // The policy text is longer than a screen, so this inner column scrolls on
                      // its own while the header above stays fixed.
                      Column(modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState())) {
                                Text("Responsible Gaming Policy – Battlex-Clash", color = textColor, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                                Spacer(modifier = Modifier.height(16.dp))
                                
                                Text(
                                    text = "At Battlex-Clash, we believe gaming should be fun, competitive, and enjoyable for everyone. Our platform provides Free Fire tournaments where players can showcase their skills, compete with others, and be part of an exciting esports community. While we encourage healthy competition, we also strongly support responsible gaming practices and a balanced lifestyle.\n\n" +

                                    "Gaming is meant to be a source of entertainment and should never negatively impact your personal life, education, work, health, relationships, or daily responsibilities. We encourage all players to manage their gaming time wisely, take regular breaks, stay hydrated, and maintain a healthy balance between gaming and other important activities. Extended gaming sessions without proper rest may affect physical and mental well-being, so players should always prioritize their health and personal commitments.\n\n" +

                                    "Battlex-Clash promotes fair play, integrity, and sportsmanship. All participants are expected to respect fellow players, tournament organizers, and community members. Toxic behavior, harassment, cheating, exploitation of bugs, use of unauthorized third-party software, or any unfair advantage is strictly prohibited. Our goal is to create a positive and welcoming environment where every player can compete on equal terms.\n\n" +

                                    "Parents and guardians are encouraged to supervise younger players and ensure that gaming activities remain age-appropriate and balanced. Players under the applicable age requirements should obtain parental guidance before participating in tournaments. We believe that responsible gaming starts with awareness, self-control, and making informed decisions while playing.\n\n" +

                                    "Users should participate in tournaments only for entertainment and competitive purposes. Any rewards, rankings, or achievements offered through Battlex-Clash should be viewed as part of the overall gaming experience and not as a guaranteed source of income or financial gain. Success in tournaments depends on individual skill, performance, strategy, and competition.\n\n" +

                                    "By accessing and using Battlex-Clash, you agree to play responsibly, follow all tournament rules, respect community guidelines, and maintain a healthy approach toward gaming. Together, we can build a safe, fair, and enjoyable esports ecosystem where players can compete, improve their skills, and enjoy the thrill of competitive gaming while maintaining a balanced lifestyle.\n\n" +

                                    "Play Smart. Play Fair. Play Responsibly.\n" +
                                    "Battlex-Clash – Where Skills Meet Competition. 🎮🏆⚔️",
                                    color = if(isPurpleTheme) Color(0xFFA9A9B5) else Color.DarkGray,
                                    fontSize = 14.sp,
                                    lineHeight = 20.sp
                                )
                                
                                // This extra space at the end keeps the last line of text clear of
                                // the bottom edge once it is scrolled fully into view.
                                Spacer(modifier = Modifier.height(40.dp))
                      }
                  }
             }
        }
    }

    // The list has two items, the header block and the menu block. The 100dp bottom content
    // padding leaves empty room under the last menu row when the list is scrolled to the end.
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(bgGradient),
        contentPadding = PaddingValues(bottom = 100.dp)
    ) {
        item {
            
            Column(
                modifier = Modifier.fillMaxWidth().padding(top = 24.dp, bottom = 24.dp, start = 24.dp, end = 24.dp), 
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                 // The scale starts at 0, so the avatar is invisible until the animator runs.
                 var animatedValue by remember { mutableStateOf(0f) }
                 // Keyed on Unit, the animator runs once each time this item enters composition,
                 // taking 700ms to bounce the avatar from scale 0 to 1. Every update writes into
                 // the state, which recomposes the scale. A lazy item that scrolls away and comes
                 // back remembers fresh state and bounces again.
                 LaunchedEffect(Unit) {
                     val anim = android.animation.ValueAnimator.ofFloat(0f, 1f).apply { duration = 700; interpolator = android.view.animation.BounceInterpolator(); addUpdateListener { animatedValue = it.animatedValue as Float } }
                     anim.start()
                 }
                 Box(modifier = Modifier.scale(animatedValue).padding(4.dp)) {
                     Surface(shape = CircleShape, color =  Color.White.copy(alpha = 0.5f), modifier = Modifier.size(110.dp).clickable { imagePickerLauncher.launch("image/*") }, shadowElevation = 10.dp, border = BorderStroke(2.dp, Color.White)) {

                            // Show the image if one is set
                            if (!userData?.profileImageUrl.isNullOrEmpty()) {
                                AsyncImage(
                                    model = userData!!.profileImageUrl,
                                    contentDescription = "Profile Pic",
                                    contentScale = ContentScale.Crop,
                                    modifier = Modifier.fillMaxSize()
                                )
                            } else {
                                // Placeholder when no image is set
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .background(Color.Gray.copy(alpha = 0.1f)), // Use a subtle tint
                                    contentAlignment = Alignment.Center
                                ) {
                                    Icon(
                                        imageVector = Icons.Filled.Person,
                                        contentDescription = "Profile View",
                                        modifier = Modifier.size(55.dp),
                                        tint = Color.Gray
                                    )
                                }
                            }
                     }

                 }
                 Spacer(modifier = Modifier.height(12.dp))

                 // takeIf turns an empty name into null, so an empty string and a missing name
                 // both show "Unknown User".
                 Text(text = userData?.name?.takeIf { it.isNotEmpty() } ?: "Unknown User", color = Color(0xFF222222), fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
                 Spacer(modifier = Modifier.height(4.dp))
                 // Comparing with true treats a null user or null email as false, which hides the
                 // email pill entirely.
                 if (userData?.email?.isNotEmpty() == true) {
                     Surface(shape = RoundedCornerShape(50), color =  Color.White.copy(alpha = 0.5f)) {
                         Text(text = userData?.email ?: "", color = Color(0xFF222222), fontSize = 11.sp, modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp))
                     }
                 }


                 Spacer(modifier = Modifier.height(10.dp))

                 // A missing balance prints as "Credits: 0.0", and the Double is shown with no
                 // formatting.
                 Text(
                    text = "Credits: ${userData?.walletBalance ?: 0.0}",
                    color = Color(0xFF222222),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                 )
                 Spacer(modifier = Modifier.height(8.dp))
                 // Copying happens only when a uid exists. Otherwise the label shows "..." and
                 // a tap does nothing.
                 Button(onClick = { userData?.uid?.let { uid -> copyToClipboard(context, uid, showToast) } }, colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent), shape = RoundedCornerShape(50), border = BorderStroke(1.dp, Color(0xFFE6A805)), contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp), modifier = Modifier.height(28.dp)) { Text(text = "Battlex-Id: ${userData?.uid ?: "..."}", fontSize = 11.sp, fontWeight = FontWeight.Medium, color = Color(0xFF222222)) }
            }
        }
        item {

            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {

                Spacer(modifier = Modifier.height(10.dp))

                Column(
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {

                    // Rows that pass a route string hand navigation to the caller. Change Profile,
                    // My Stats, Responsible Gaming and Logout only flip local flags and open
                    // dialogs on this screen.
                    ProfileMenuItem(icon = Icons.Outlined.Star, title = "Star Leaderboard", iconColor = Color(0xFF222222), bgTint = Color.White) { onNavigate("star_leaderboard") }
                    ProfileMenuItem(icon = Icons.Outlined.EmojiEvents, title = "Kill Leaderboard", iconColor = Color(0xFF222222), bgTint = Color.White) { onNavigate("kills_leaderboard") }
                    ProfileMenuItem(icon = Icons.Outlined.Person, title = "Change Profile", iconColor = Color(0xFF3B82F6), bgTint = Color.White.copy(alpha = 0.5f)) { showEditProfileDialog = true }
                    ProfileMenuItem(icon = Icons.Outlined.InsertChartOutlined, title = "My Stats", iconColor = Color(0xFF222222), bgTint = Color.White.copy(alpha = 0.5f)) { showStatsDialog = true }
                    ProfileMenuItem(icon = Icons.Default.AccountBalanceWallet, title = "Wallet History", iconColor = Color(0xFF222222), bgTint = Color.White.copy(alpha = 0.5f)) { onNavigate("wallet") }

                    ProfileMenuItem(icon = Icons.Outlined.Person, title = "Add Referral", iconColor = Color(0xFF3B82F6), bgTint = Color.White.copy(alpha = 0.5f)) { onNavigate("referral") }
                    ProfileMenuItem(icon = Icons.Outlined.AddBox, title = "Credit History", iconColor = Color(0xFF222222)) { onNavigate("credit_history") }
                    ProfileMenuItem(icon = Icons.Outlined.Info, title = "About Battlex-Clash", iconColor = Color(0xFF222222)) { onNavigate("about") }
                    ProfileMenuItem(icon = Icons.Outlined.Gavel, title = "Responsible Gaming", iconColor = Color(0xFF222222)) { showResponsibleGamingDialog = true }

                    ProfileMenuItem(icon = Icons.Outlined.Groups, title = "Community Rules", iconColor = Color(0xFF222222)) { onNavigate("rules") }
                    ProfileMenuItem(icon = Icons.Outlined.Gavel, title = "Terms & Conditions", iconColor = Color(0xFF222222)) { onNavigate("terms") }
                    ProfileMenuItem(icon = Icons.Outlined.Policy, title = "Privacy Policy", iconColor = Color(0xFF222222)) { onNavigate("privacy_policy") }
                    ProfileMenuItem(icon = Icons.Outlined.Policy, title = "Refund Policy", iconColor = Color(0xFF222222)) { onNavigate("refund_policy") }

                    // The handler updates the remembered state first so the switch moves at once,
                    // and then saves with apply(), which commits the write in the background. Only
                    // after that does it show the toast.
                    ProfileSwitchItem(icon = Icons.Outlined.TouchApp, title = "Touch Effect", isChecked = touchEffectEnabled) { touchEffectEnabled = it; sharedPreferences.edit().putBoolean("touch_effect", it).apply(); showToast(if (it) "Touch effect enabled" else "Touch effect disabled") }

                    // This follows the same order as the touch switch, but writes the
                    // "show_floating_support" key that was read when the screen first composed.
                    ProfileSwitchItem(icon = Icons.Outlined.SupportAgent, title = "Floating Support Icon", isChecked = showFloatingSupport) { showFloatingSupport = it; sharedPreferences.edit().putBoolean("show_floating_support", it).apply(); showToast(if (it) "Support icon activated" else "Support icon hidden.") }

                    // This row only opens the confirmation dialog. The real logout happens in that
                    // dialog's confirm button.
                    ProfileMenuItem(icon = Icons.Default.Logout, title = "Logout", iconColor = Color.Gray) { showLogoutDialog = true }

                    Spacer(modifier = Modifier.height(12.dp))

                    HorizontalDivider(

                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),

                        thickness = 1.dp,

                        color = Color.Gray.copy(alpha = 0.5f)

                    )

                }

            }

        }
    }


}

/**
 * Clipping comes before clickable, so the press ripple keeps the 14dp rounded corners. The whole
 * row is the click target. bgTint colours only the circle behind the icon, while the row
 * background is always translucent white. The weighted spacer pushes the chevron to the far right,
 * and titles that do not fit are cut to one line with an ellipsis.
 */
@Composable
fun ProfileMenuItem(icon: ImageVector, title: String, iconColor: Color = Color(0xFF3B82F6), bgTint: Color = Color.White, onClick: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp).clip(RoundedCornerShape(14.dp)).clickable { onClick() }.background(Color.White.copy(alpha = 0.45f)).border(1.dp, Color.White.copy(alpha = 0.7f), RoundedCornerShape(14.dp)).padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(modifier = Modifier.size(32.dp).background(bgTint, CircleShape), contentAlignment = Alignment.Center) {
            Icon(imageVector = icon, contentDescription = title, modifier = Modifier.size(18.dp), tint = iconColor)
        }
        Spacer(modifier = Modifier.width(12.dp))
        Text(text = title, color = Color(0xFF1E293B), fontSize = 13.sp, fontWeight = FontWeight.Medium, overflow = TextOverflow.Ellipsis, maxLines = 1)
        Spacer(modifier = Modifier.weight(1f))
        Icon(imageVector = Icons.Outlined.ChevronRight, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color(0xFF64748B))
    }
}

/**
 * The row keeps no state of its own, so the caller must store the new value and pass it back as
 * isChecked. Tapping the row sends !isChecked, and tapping the Switch sends its own new value, so
 * both routes go through the same callback.
 */
@Composable
fun ProfileSwitchItem(icon: ImageVector, title: String, isChecked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp).clip(RoundedCornerShape(14.dp)).clickable { onCheckedChange(!isChecked) }.background(Color.White.copy(alpha = 0.45f)).border(1.dp, Color.White.copy(alpha = 0.7f), RoundedCornerShape(14.dp)).padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(modifier = Modifier.size(32.dp).background(Color.White, CircleShape), contentAlignment = Alignment.Center) {
            Icon(imageVector = icon, contentDescription = title, modifier = Modifier.size(18.dp), tint = Color(0xFF3B82F6))
        }
        Spacer(modifier = Modifier.width(12.dp))
        Text(text = title, modifier = Modifier.weight(1f), color = Color(0xFF1E293B), fontSize = 13.sp, fontWeight = FontWeight.Medium, overflow = TextOverflow.Ellipsis, maxLines = 1)
        Switch(checked = isChecked, onCheckedChange = onCheckedChange, modifier = Modifier.scale(0.8f), colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = Color(0xFF3B82F6), uncheckedThumbColor = Color.White, uncheckedTrackColor = Color.LightGray))
    }
}

/**
 * SpaceBetween puts the label at the left edge and the value at the right, and both are centred on
 * the row's vertical axis.
 */
@Composable
fun StatRow(title: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(text = title, color = Color.Gray, fontSize = 12.sp, fontWeight = FontWeight.Medium)
        Text(text = value, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * The caller's modifier is applied first, so size and weight set by the caller sit outside the
 * clip, background, border and padding added here.
 */
@Composable
fun StatCard(title: String, value: String, color: Color, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xFFF9FAFB))
            .border(1.dp, Color(0xFFE5E7EB), RoundedCornerShape(8.dp))
            .padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(title, color = Color.Gray, fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp)
        Spacer(modifier = Modifier.height(4.dp))
        Text(value, color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
    }
}

/**
 * Opens the URL with an ACTION_VIEW intent. Any exception thrown by parsing or by startActivity,
 * such as having no app that handles the link, is caught and dropped, so the caller gets no result
 * and no message.
 */
fun openLink(context: Context, url: String) { try { val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)); context.startActivity(intent) } catch (e: Exception) {  } }
