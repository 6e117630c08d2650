/*
 * Builds the profile list's header from a nullable UserModel, placing avatar, upload hint, name
 * and token top to bottom in one centred column. The caller supplies the image launcher and toast
 * callback, so this composable only starts the picker and never sees the chosen Uri. While
 * userData is null, the name and token fall back to "Loading..." placeholders.
 */
package com.pellero.ui.screens

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pellero.model.UserModel

// Header item of the profile list: avatar, display name and copyable token.
@Composable
fun LazyItemScope.ProfileScreenItemContent(

    userData: UserModel?,

    context: Context,

    showToast: (String) -> Unit,

    imagePicker: ManagedActivityResultLauncher<String, Uri?>

) {
            // statusBarsPadding comes before the fixed padding, so the 16dp top gap is added below
            // the status bar inset rather than overlapping it.
            Box(modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(
                    top = 16.dp,
                    bottom = 30.dp
                ), contentAlignment = Alignment.Center) {

                // =====================================================
                // 👤 PROFILE HEADER SECTION
                // =====================================================
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    Box(contentAlignment = Alignment.BottomEnd) {
                        // The Surface's fill and border use the same colour, so the 2dp border
                        // widens the dark circle without a visible ring.
                        Surface(
                            modifier = Modifier
                                .size(60.dp)
                                .clickable { imagePicker.launch("image/*") },
                            shape = CircleShape,
                            color = Color(0xFF222222),
                            border = BorderStroke(2.dp, Color(0xFF222222))
                        ) {
                            // userData is passed through as it is, possibly null, so the avatar
                            // content must cope with the not-yet-loaded state too.
                            ProfileAvatarContent(userData = userData)
                        }
                    }

                    Spacer(modifier = Modifier.height(4.dp))
                    Text(text = "Tap to upload photo", color = Color(0xFF64748B), fontSize = 9.sp, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(8.dp))

                    // Name & Token Row Alignment
                    val displayNameText = userData?.inGameName?.takeIf { it.isNotBlank() } ?: userData?.name ?: "Loading..."
                    // The name comes from inGameName if it is not blank, then name, then the
                    // placeholder. For example, inGameName "  " with name "ana" shows "ANA". The
                    // placeholder is uppercased as well, so it shows as "LOADING...".
                    Text(
                        text = displayNameText.uppercase(),
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )

                    Spacer(modifier = Modifier.height(8.dp))

                    // Row representing Token seamlessly underneath name
                    Row(
                        modifier = Modifier.clickable {
                            // The cast to ClipboardManager is unchecked and throws if the service
                            // returns another type.
                            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                            // The full uid is copied, not the 8-character prefix shown below. A
                            // null uid copies an empty string.
                            val clip = android.content.ClipData.newPlainText("Token", userData?.uid ?: "")
                            clipboard.setPrimaryClip(clip)
                            // The toast fires after setPrimaryClip whether or not a uid existed.
                            showToast("Token Copied!")
                        },
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // take(8) shows at most the first 8 characters; a shorter uid is shown
                        // whole.
                        Text(
                            text = "Your Token: ${userData?.uid?.take(8) ?: "Loading..."}",
                            color = Color.Black,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Medium
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        // The null contentDescription leaves the icon out of accessibility, so the
                        // Text beside it carries the meaning.
                        Icon(Icons.Outlined.ContentCopy, null, tint = Color.Black, modifier = Modifier.size(14.dp))
                    }
                }
            }
}
