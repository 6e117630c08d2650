/*
 * Renders the Refer & Earn screen: the player's own referral code with WhatsApp and system share
 * actions, a dialog for redeeming someone else's code, and a list of the friends who joined with
 * that code. EarnScreenContent holds the state and builds the layout. claimReferralCode checks the
 * entered code, looks up its owner through SupabaseClient, stores it on the player's row and then
 * updates the dialog's state on the main thread. FriendRow draws one joined friend, and
 * dashedBorder outlines the code box inside the dialog. Loading the referrals list is keyed on the
 * player's code and waits until that code is known.
 */
package com.pellero.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import com.pellero.R
import com.pellero.model.UserModel
import com.pellero.network.SessionManager
import com.pellero.network.SupabaseClient
import com.pellero.viewmodel.AppConfig
import com.pellero.viewmodel.AuthViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder

/**
 * userData may be null while the profile is still loading; the code shows a placeholder until it
 * arrives. appConfig supplies the bonus amount shown in the texts.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EarnScreenContent(
    userData: UserModel?,
    authViewModel: AuthViewModel,
    appConfig: AppConfig,
    showToast: (String) -> Unit,
    hasWallpaper: Boolean = false
) {
    val context = LocalContext.current
    // Each state is kept as a MutableState holder and also read through a delegate. The holders
    // are handed to loadReferrals and claimReferralCode so those functions can set them from
    // coroutines, and the delegates give this composable plain reads that trigger recomposition.
    val referralsState = remember { mutableStateOf<List<UserModel>>(emptyList()) }
    val referralsList by referralsState
    val referralInputState = remember { mutableStateOf("") }
    var referralInputCode by referralInputState
    val isClaimingState = remember { mutableStateOf(false) }
    val isClaimingReferral by isClaimingState
    val showRedeemState = remember { mutableStateOf(false) }
    var showRedeemSheet by showRedeemState
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()

    // "LOADING" stands in for a missing user or code. The same placeholder is displayed, put in
    // the share text, and checked by the referrals effect.
    val referralCode = userData?.myReferralCode ?: "LOADING"
    // Any non-empty referredBy counts as already redeemed, which swaps the redeem button for the
    // claimed note further down.
    val isReferralClaimed = !userData?.referredBy.isNullOrEmpty()
    
    val bonusAmt = appConfig.referralBonusAmount

    // Listen for Referrals
    LaunchedEffect(referralCode) {
        // Skips the query while the code is empty or still the placeholder. The effect restarts
        // whenever referralCode changes, for example from "LOADING" to "AB12CD" once userData
        // arrives.
        if (referralCode.isNotEmpty() && referralCode != "LOADING") {
            // In the effect's own scope, so a load for a code that has since changed is cancelled
            // rather than overwriting the list.
            withContext(Dispatchers.IO) {
                // loadReferrals gets the state holder itself, not a list, so it can set the list
                // that the friend count and the friend rows both read.
                loadReferrals(referralCode, referralsState)
            }
        }
    }

    // Theme Logic
    val isPurpleTheme = false
    val primaryColor = Color(0xFF3B82F6)
    val accentPrimary = Color(0xFF3B82F6)
    val bgBrush = Brush.verticalGradient(listOf(Color(0xFF90CAF9), Color.White), startY = 0f, endY = 800f)
    val surfaceDark = Color(0xFF222222)
    val surfaceLight = Color(0xFFF9F9F9)
    val cardBg = Color.White
    val whatsappGreen = Color(0xFF25D366)
    val orangeAccent = Color(0xFFFF9800)
    val blueBg = accentPrimary
    val borderColor = Color(0xFFF9F9F9)
    val darkText = Color(0xFF1B2028)
    val mutedText = Color(0xFF7A8089)
    val dashedBorderColor = Color(0xFFFFB300)

    // shareText is rebuilt on every recomposition, so it always carries the current referralCode,
    // including the placeholder before the profile has loaded.
    val appName = context.getString(R.string.app_name)
    val shareText = 
            "Hey! Join me on $appName and earn rewards. Use my referral code: $referralCode \n" +
            "Download now: https://download.example"

    // setPackage limits the send intent to WhatsApp. If that app is missing, startActivity throws,
    // and the catch turns this into a toast instead of a crash.
    fun shareViaWhatsApp() {
        val whatsappIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            setPackage("com.whatsapp")
            putExtra(Intent.EXTRA_TEXT, shareText)
        }
        try {
            context.startActivity(whatsappIntent)
        } catch (_: Exception) {
            showToast("WhatsApp not installed")
        }
    }

    val clipboardManager = androidx.compose.ui.platform.LocalClipboardManager.current

    // Unlike the WhatsApp path, this always goes through a chooser and adds appName as the subject
    // for targets that use one.
    fun shareReferral() {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, appName)
            putExtra(Intent.EXTRA_TEXT, shareText)
        }
        context.startActivity(Intent.createChooser(shareIntent, "Share Referral Code"))
    }

    // Redeem dialog
    if (showRedeemSheet) {
        // Closing the dialog is ignored while a claim is running, so the spinner stays visible
        // until claimReferralCode finishes. On success, claimReferralCode closes the dialog itself
        // by clearing showRedeemState.
        androidx.compose.ui.window.Dialog(onDismissRequest = { if (!isClaimingReferral) showRedeemSheet = false }) {
            Box(modifier = Modifier.padding(24.dp)) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Redeem Code", color = darkText, fontWeight = FontWeight.Black, fontSize = 20.sp, modifier = Modifier.padding(bottom = 32.dp))
                    
                            // Yellow Dashed Box for User's Code
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(Color(0xFFFFFDE7), shape = RoundedCornerShape(12.dp)) // Light Yellow Background
                                    .dashedBorder(1.dp, Color(0xFFFFC107), 12f) // Dashed Yellow Border
                                    .padding(vertical = 12.dp, horizontal = 20.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                // Shows the player's own code again inside the dialog, in the box
                                // outlined by dashedBorder.
                                Text(referralCode, fontSize = 24.sp, fontWeight = FontWeight.Black, color = darkText, letterSpacing = 1.sp)
                            }
                    Spacer(modifier = Modifier.height(24.dp))

                    // Enter Code Field
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        // The typed text is stored in referralInputState and passed to
                        // claimReferralCode exactly as typed when Save is tapped.
                        // claimReferralCode clears it only after a successful claim.
                        OutlinedTextField(
                            value = referralInputCode,
                            onValueChange = { referralInputCode = it },
                            modifier = Modifier.fillMaxWidth(0.8f).height(50.dp),
                            shape = RoundedCornerShape(25.dp),
                            singleLine = true,
                            placeholder = { Text("Enter Referral Code", color = mutedText, fontSize = 14.sp, textAlign = androidx.compose.ui.text.style.TextAlign.Center, modifier = Modifier.fillMaxWidth()) },
                            leadingIcon = null,
                            trailingIcon = null,
                            colors = OutlinedTextFieldDefaults.colors(
                                unfocusedBorderColor = Color(0xFFBDC3C7),
                                focusedBorderColor = accentPrimary,
                                cursorColor = accentPrimary,
                                focusedTextColor = darkText,
                                unfocusedTextColor = darkText,
                                unfocusedContainerColor = Color.Transparent,
                                focusedContainerColor = Color(0xFFF8F9FA)
                            ),
                            textStyle = androidx.compose.ui.text.TextStyle(
                                fontWeight = FontWeight.ExtraBold,
                                fontSize = 16.sp,
                                textAlign = androidx.compose.ui.text.style.TextAlign.Center
                            )
                        )
                    }
                    Spacer(modifier = Modifier.height(12.dp))
                    // This is the only hint about the one-code rule. The card hides the redeem
                    // entry once referredBy is set.
                    Text("You can enter one referral code to claim your bonus", color = mutedText, fontSize = 12.sp)
                    Spacer(modifier = Modifier.height(24.dp))

                    // Claim Button
                    Button(
                        onClick = { 
                            claimReferralCode(showToast, referralCode, scope, isClaimingState, referralInputState, showRedeemState, referralInputCode)
                        },
                        modifier = Modifier.fillMaxWidth().height(50.dp),
                        enabled = !isClaimingReferral,
                        colors = ButtonDefaults.buttonColors(containerColor = accentPrimary),
                        shape = RoundedCornerShape(12.dp)
                    ) {
                         // isClaimingReferral is set by claimReferralCode. While it is true, the
                         // button is disabled and shows a spinner in place of "Save".
                         if (isClaimingReferral) {
                            CircularProgressIndicator(color = Color.White, modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
                        } else {
                            Text("Save", fontWeight = FontWeight.ExtraBold, fontSize = 14.sp)
                        }
                    }
                }
            }
        }
    }

    // One scrolling list holds the header, the code card and one row per referred friend. The
    // 100dp bottom content padding leaves empty space after the last row.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(bgBrush),
        contentPadding = PaddingValues(bottom = 100.dp) // Bottom padding
    ) {
        item {
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 24.dp)) {
                Text(
                    "Refer & Earn",
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Black,
                    color = if (isPurpleTheme) Color.White else Color.Black
                )
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    "Invite your friends and get $bonusAmt bonus for every friend who joins",
                    fontSize = 14.sp,
                    color = if (isPurpleTheme) Color.White else Color.DarkGray
                )
            }
        }

        // The card gathers the code display, both share buttons, the redeem entry and the friend
        // count.
        item {
            Surface(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
                shape = RoundedCornerShape(16.dp),
                color = cardBg,
                border = BorderStroke(1.dp, accentPrimary.copy(alpha = 0.2f))
            ) {
                Column(modifier = Modifier.padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Your Referral Code", color = mutedText, fontSize = 13.sp)
                    Spacer(modifier = Modifier.height(12.dp))
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .border(1.dp, dashedBorderColor, RoundedCornerShape(12.dp))
                            .padding(vertical = 12.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(referralCode, fontSize = 24.sp, fontWeight = FontWeight.Black, color = darkText, letterSpacing = 1.sp)
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    // Both buttons take weight 1f, so they split the row width equally after the
                    // 12dp gap.
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        Button(
                            onClick = { shareViaWhatsApp() },
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.buttonColors(containerColor = blueBg),
                            shape = RoundedCornerShape(12.dp)
                        ) {
                            Text("WhatsApp", fontWeight = FontWeight.Bold)
                        }
                        Button(
                            onClick = { shareReferral() },
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.buttonColors(containerColor = accentPrimary),
                            shape = RoundedCornerShape(12.dp)
                        ) {
                            Text("Share", fontWeight = FontWeight.Bold)
                        }
                    }
                    Spacer(modifier = Modifier.height(12.dp))
                    // The redeem entry is offered only while the player has no referredBy value.
                    if (!isReferralClaimed) {
                        TextButton(onClick = { showRedeemSheet = true }) {
                            Text("Have a referral code? Redeem", color = blueBg, fontWeight = FontWeight.Bold)
                        }
                    } else {
                        Text("Referral bonus claimed", color = mutedText, fontSize = 12.sp)
                    }
                    Spacer(modifier = Modifier.height(12.dp))
                    // The count is the size of the loaded list, so it reads 0 until loadReferrals
                    // has filled referralsState.
                    Text(
                        "Friends joined: ${referralsList.size}",
                        color = if (isPurpleTheme) Color.White else darkText,
                        fontWeight = FontWeight.Bold
                    )
                    Text("Share $appName and earn $bonusAmt per friend", color = mutedText, fontSize = 12.sp)
                }
            }
        }

        if (referralsList.isNotEmpty()) {
            // Each loaded user becomes one FriendRow. A null name is shown as "Player".
            items(referralsList) { friend ->
                FriendRow(name = friend.name ?: "Player", imageUrl = friend.profileImageUrl)
            }
        }
    }
}

/**
 * Saves code as the signed-in player's referrer when a player owns it; an empty code, the player's
 * own code (ownCode) and unknown codes are refused with a message. The states are the redeem UI's.
 */
fun claimReferralCode(
    showToast: (String) -> Unit,
    ownCode: String,
    scope: CoroutineScope,
    isClaiming: MutableState<Boolean>,
    input: MutableState<String>,
    showRedeemSheet: MutableState<Boolean>,
    code: String
) {
    // Only a completely empty string is refused here; any other text, including spaces, goes on to
    // the lookup.
    if (code.isEmpty()) {
        showToast("Please enter a referral code")
        return
    }
    // The comparison is exact, so the own-code refusal only fires when the text matches ownCode
    // character for character.
    if (code == ownCode) {
        showToast("You cannot use your own referral code!")
        return
    }
    // The claiming flag is raised before the session check, so the button is already disabled by
    // the time the request starts.
    isClaiming.value = true
    // Without a signed-in uid, the flag is lowered again and the function returns with no toast
    // and without touching the input or the dialog.
    val uid = SessionManager.getUid() ?: run {
        isClaiming.value = false
        return
    }
    // The lookup and the update are network calls, so they run on the IO dispatcher, and every
    // change to UI state is switched back to Main.
    scope.launch(Dispatchers.IO) {
        // Look up the owner of the entered code
        val result: JSONArray? = SupabaseClient.selectQuery(
            "referrals_view",
            "my_referral_code=eq." + URLEncoder.encode(code, "UTF-8") + "&select=uid"
        )
        // A null result and an empty array are both reported as an invalid code, so a failed
        // lookup and an unknown code show the same message.
        if (result == null || result.length() <= 0) {
            withContext(Dispatchers.Main) {
                showToast("Invalid referral code")
                isClaiming.value = false
            }
            return@launch
        }
        // The stored referred_by value is the code text itself, not the owner's uid that the
        // lookup returned.
        val updateJson = JSONObject()
        updateJson.put("referred_by", code)
        // update targets the users row whose uid column equals the signed-in uid and reports
        // success as a Boolean.
        val success = SupabaseClient.update("users", "uid", uid, updateJson)
        // The claiming flag is lowered on both outcomes. Only on success are the input cleared and
        // the dialog closed, so after a failure the typed code stays in place for another try.
        withContext(Dispatchers.Main) {
            isClaiming.value = false
            if (success) {
                input.value = ""
                showRedeemSheet.value = false
                showToast("Referral code applied")
            } else {
                showToast("Failed to apply referral code")
            }
        }
    }
}

/** A dashed outline of the given width and colour with corners of radius dp, drawn over the background. */
fun Modifier.dashedBorder(width: Dp, color: Color, radius: Float): Modifier = drawBehind {
    // radius is read as dp and converted to pixels, so 12f at density 2 gives 24px corners. The
    // dash pattern is 10px on and 10px off in pixels, so it does not scale with density.
    drawRoundRect(color, cornerRadius = CornerRadius(radius.dp.toPx()), style = Stroke(width.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(10f, 10f))))
}

/**
 * Shows one referred friend as a bordered card with a round avatar and a single-line name. The
 * colours are fixed locally rather than passed in.
 */
@Composable
fun FriendRow(name: String, imageUrl: String) {
    val isPurpleTheme = false
    val cardBg = Color.White
    val accentPrimary = Color(0xFF3B82F6)
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp),
        shape = RoundedCornerShape(4.dp),
        color = cardBg,
        border = BorderStroke(1.dp, Color.LightGray.copy(alpha = 0.3f))
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Avatar
            Surface(
                modifier = Modifier.size(36.dp),
                shape = CircleShape,
                color = Color.LightGray,
                border = BorderStroke(1.dp, accentPrimary)
            ) {
                // Coil loads imageUrl into the circle, cropped to fill it. Until the image
                // arrives, or if it fails, the light grey surface behind it shows through.
                AsyncImage(
                    model = imageUrl,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize()
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) gives the name all the width left after the avatar and spacer, which is
            // what lets maxLines and the ellipsis cut a long name.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    name,
                    color = if (isPurpleTheme) Color.White else Color.Black,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
