/*
 * Renders a white card where the user types or pastes a referral code and taps a button to claim
 * it. The typed text, the busy flag and the sheet-visibility flag are MutableState objects owned
 * by the caller and only referenced here, so the caller sees every edit. Every edit, whether typed
 * or pasted, is normalised the same way before it is stored. While isClaimingReferral is true, the
 * field and button are disabled and the button shows a spinner. The button hands the shared
 * states, the constructor's referralCode and the current input to claimReferralCode.
 */
package com.pellero.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import java.util.Locale

// Content of the "Redeem Referral" sheet: code input with paste action and a claim button.
// The MutableState fields are shared with the caller, so writes made here are seen by whoever
// owns them.
internal class RedeemReferralSheetContent(
    private val showToast: (String) -> Unit,
    private val referralCode: String,
    private val scope: CoroutineScope,
    private val referralInputCode: MutableState<String>,
    private val isClaimingReferral: MutableState<Boolean>,
    private val clipboardManager: ClipboardManager,
    private val showRedeemSheet: MutableState<Boolean>
) {

    /**
     * As an operator invoke, an instance can be called like a composable function. Because it
     * reads referralInputCode.value and isClaimingReferral.value during composition, any change to
     * them, made here or by the caller, recomposes this content.
     */
    @Composable
    operator fun invoke() {
        // Outer card with 24dp rounded corners and a 16dp shadow; everything else sits in the
        // padded column inside it.
        Surface(
            shape = RoundedCornerShape(24.dp),
            color = Color.White,
            shadowElevation = 16.dp
        ) {
            Column(
                modifier = Modifier.fillMaxWidth()
                    .padding(start = 24.dp, top = 32.dp, end = 24.dp, bottom = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Fixed 64dp circular badge; the Box fills it so the star icon is centred. The
                // icon has a null content description, so screen readers skip it.
                Surface(
                    modifier = Modifier.size(64.dp),
                    shape = CircleShape,
                    color = Color(0xFFF1F5F9),
                    border = BorderStroke(1.dp, Color(0xFFE2E8F0))
                ) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Icon(Icons.Default.Star, contentDescription = null, tint = Color(0xFF3B82F6))
                    }
                }
                Spacer(Modifier.height(20.dp))
                Text(
                    "Redeem Referral",
                    color = Color(0xFF0F172A),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.ExtraBold
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    "Have a friend's code? Enter it below to unlock your bonus reward.",
                    modifier = Modifier.padding(horizontal = 12.dp),
                    color = Color(0xFF64748B),
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 18.sp
                )
                Spacer(Modifier.height(28.dp))
                // Each keystroke is uppercased with Locale.ROOT, so the result does not depend on
                // the device language, and then trimmed. Typing "ab " stores "AB", so a trailing
                // space disappears at once. Typing "ab c" letter by letter therefore yields "ABC":
                // the space is trimmed before "c" arrives.
                OutlinedTextField(
                    value = referralInputCode.value,
                    onValueChange = { referralInputCode.value = it.uppercase(Locale.ROOT).trim() },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isClaimingReferral.value,
                    placeholder = { Text("Referral Code") },
                    trailingIcon = {
                        TextButton(onClick = {
                            val pasted = clipboardManager.getText()?.text
                            if (pasted != null) {
                                // Paste replaces the whole field rather than inserting at the
                                // cursor, and applies the same normalisation. For example, a
                                // clipboard holding " xy12\n" becomes "XY12". An empty clipboard
                                // (null text) leaves the field unchanged.
                                referralInputCode.value = pasted.uppercase(Locale.ROOT).trim()
                            }
                        }) {
                            Text("Paste")
                        }
                    },
                    singleLine = true,
                    shape = RoundedCornerShape(16.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color(0xFF0F172A),
                        unfocusedTextColor = Color(0xFF0F172A),
                        focusedContainerColor = Color.White,
                        unfocusedContainerColor = Color(0xFFF8FAFC),
                        focusedBorderColor = Color(0xFF3B82F6),
                        unfocusedBorderColor = Color(0xFFE2E8F0)
                    )
                )
                Spacer(Modifier.height(28.dp))
                // The button passes both the state object and its current value. The callee can
                // then read the code as it was at tap time and still update the field and the
                // flags. Disabling the button while isClaimingReferral is true blocks a second
                // claim during that time.
                Button(
                    onClick = {
                        claimReferralCode(
                            showToast,
                            referralCode,
                            scope,
                            isClaimingReferral,
                            referralInputCode,
                            showRedeemSheet,
                            referralInputCode.value
                        )
                    },
                    modifier = Modifier.fillMaxWidth()
                        .height(52.dp),
                    enabled = !isClaimingReferral.value,
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF3B82F6)
                    )
                ) {
                    // The spinner replaces the label inside the button, which has a fixed 52dp
                    // height. As a result, the button keeps the same size in both states.
                    if (isClaimingReferral.value) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            color = Color.White,
                            strokeWidth = 2.dp
                        )
                    } else {
                        Text("Claim Reward", fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
