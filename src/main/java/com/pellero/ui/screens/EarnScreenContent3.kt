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
internal class EarnScreenContent3 {
    /**
     * The MutableState fields are shared with the caller, so writes made here are seen by whoever
     * owns them.
     */
    private val showToast: (String) -> Unit
    private val referralCode: String
    private val scope: CoroutineScope
    private val referralInputCode: MutableState<String>
    private val isClaimingReferral: MutableState<Boolean>
    private val clipboardManager: ClipboardManager
    private val showRedeemSheet: MutableState<Boolean>

    constructor(
        showToast: (String) -> Unit,
        referralCode: String,
        scope: CoroutineScope,
        referralInputCode: MutableState<String>,
        isClaimingReferral: MutableState<Boolean>,
        clipboardManager: ClipboardManager,
        showRedeemSheet: MutableState<Boolean>
    ) {
        this.showToast = showToast
        this.referralCode = referralCode
        this.scope = scope
        this.referralInputCode = referralInputCode
        this.isClaimingReferral = isClaimingReferral
        this.clipboardManager = clipboardManager
        this.showRedeemSheet = showRedeemSheet
    }

    /**
     * As an operator, an instance can be called like a composable function, for example content().
     */
    @Composable
    operator fun invoke() {
        // Surface
        val shape = RoundedCornerShape(24.dp)
        val color = Color.White
        val shadowElevation = 16.dp

        Surface(
            shape = shape,
            color = color,
            shadowElevation = shadowElevation
        ) {
            // Column
            val horizontalAlignment = Alignment.CenterHorizontally
            val modifier = Modifier.fillMaxWidth()
                .padding(start = 24.dp, top = 32.dp, end = 24.dp, bottom = 24.dp)
            Column(
                modifier = modifier,
                horizontalAlignment = horizontalAlignment
            ) {
                // Surface
                val iconModifier = Modifier.size(64.dp)
                val iconShape = CircleShape
                val iconColor = Color(4294047225L)
                val border = BorderStroke(1.dp, Color(4293060848L))
                Surface(
                    modifier = iconModifier,
                    shape = iconShape,
                    color = iconColor,
                    border = border
                ) {
                    // The icon is decorative, so it has no content description; the title text
                    // below carries the meaning.
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Icon(Icons.Default.Star, contentDescription = null, tint = Color(4282090230L))
                    }
                }
                Spacer(Modifier.height(20.dp))
                Text(
                    "Redeem Referral",
                    color = Color(4279179050L),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.ExtraBold
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    "Have a friend's code? Enter it below to unlock your bonus reward.",
                    modifier = Modifier.padding(horizontal = 12.dp),
                    color = Color(4284773515L),
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 18.sp
                )
                Spacer(Modifier.height(28.dp))
                val label1 = "Referral Code"
                val text: String = referralInputCode.value
                // Reading isClaimingReferral here makes the field recompose when a claim starts or
                // ends. It stays locked while a claim is in flight, so the code cannot change
                // under the request.
                val enabled: Boolean = !isClaimingReferral.value
                val modifier1 = Modifier.fillMaxWidth()
                val singleLine = true
                val textFieldShape = RoundedCornerShape(16.dp)
                val colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color(4279179050L),
                    unfocusedTextColor = Color(4279179050L),
                    focusedContainerColor = Color.White,
                    unfocusedContainerColor = Color(4294507260L),
                    focusedBorderColor = Color(4282090230L),
                    unfocusedBorderColor = Color(4293060848L)
                )
                OutlinedTextField(
                    value = text,
                    onValueChange = { referralInputCode.value = it.uppercase(Locale.ROOT).trim() },
                    modifier = modifier1,
                    enabled = enabled,
                    placeholder = { Text(label1) },
                    trailingIcon = {
                        TextButton(onClick = {
                            val pasted = clipboardManager.getText()?.text
                            if (pasted != null) {
                                // Paste replaces the whole field rather than inserting at the
                                // cursor. It uses the same normalization as typing, so both paths
                                // store the code in one form.
                                referralInputCode.value = pasted.uppercase(Locale.ROOT).trim()
                            }
                        }) {
                            Text("Paste")
                        }
                    },
                    singleLine = singleLine,
                    shape = textFieldShape,
                    colors = colors
                )
                Spacer(Modifier.height(28.dp))
                // The same flag disables the button, so a second tap cannot start another claim
                // until isClaimingReferral is cleared.
                val enabled1: Boolean = !isClaimingReferral.value
                val modifier2 = Modifier.fillMaxWidth()
                    .height(52.dp)
                val buttonShape = RoundedCornerShape(16.dp)
                val colors1 = ButtonDefaults.buttonColors(
                    containerColor = Color(4282090230L)
                )
                // Both the state holders and a snapshot of the current input are passed.
                // claimReferralCode can then update the claiming flag, the input and the sheet
                // visibility itself.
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
                    modifier = modifier2,
                    enabled = enabled1,
                    shape = buttonShape,
                    colors = colors1
                ) {
                    // While claiming, the spinner replaces the label. At 20dp it fits inside the
                    // 52dp-high button without changing its size.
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
