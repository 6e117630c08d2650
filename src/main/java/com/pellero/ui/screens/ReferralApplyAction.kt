/*
 * Renders the trailing action of a referral-code field from shared states. It shows an APPLY link
 * while a non-blank code is not yet applied, a loading animation while verification runs, and a
 * green check once applied. Tapping APPLY asks AuthViewModel to verify the code together with the
 * device id. The callback then sets the applied flag and a message that the caller can display.
 */
package com.pellero.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pellero.viewmodel.AuthViewModel
import com.pellero.viewmodel.ReferralResult

@Composable
fun ReferralApplyAction(
    authViewModel: AuthViewModel,
    referralCode: MutableState<String>,
    isReferralApplied: MutableState<Boolean>,
    isVerifyingReferral: MutableState<Boolean>,
    deviceId: String,
    referralMessage: MutableState<String>
) {
    // Blank codes, such as only spaces, show nothing here, and once a code is applied this branch
    // is skipped, so it can't be applied again from this control.
    if (referralCode.value.isNotBlank() && !isReferralApplied.value) {
        if (isVerifyingReferral.value) {
            CustomLoadingAnimation(modifier = Modifier.size(16.dp))
        } else {
            Text(
                "APPLY",
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                color = accentRed(),
                modifier = Modifier.padding(bottom = 4.dp).clickable {
                    // This is set before the call so that the next recomposition swaps APPLY for
                    // the loader, which prevents repeat taps while a request is pending.
                    isVerifyingReferral.value = true
                    authViewModel.verifyReferralCode(referralCode.value, deviceId) { result ->
                        isVerifyingReferral.value = false
                        // Only Valid sets isReferralApplied. After Invalid or SameDevice, APPLY
                        // comes back with the matching message so the user can retry.
                        when (result) {
                            ReferralResult.Valid -> { isReferralApplied.value = true; referralMessage.value = "Referral Code Applied!" }
                            ReferralResult.Invalid -> referralMessage.value = "Invalid referral code."
                            ReferralResult.SameDevice -> referralMessage.value = "You cannot refer from your own device."
                        }
                    }
                }
            )
        }
    } else if (isReferralApplied.value) {
        // The check appears once a code is applied, whatever referralCode currently holds.
        Icon(Icons.Default.CheckCircle, contentDescription = "Applied", modifier = Modifier.size(18.dp), tint = Color(0xFF4CAF50))
    }
}
