/*
 * Builds a Jetpack Compose sign-up form that collects name, mobile number, email, password and an
 * optional referral code, then passes them to the auth view model. The class holds the auth state,
 * context, view model and login callback, and its invoke composable keeps each field's text in
 * remembered state. The referral field runs through verifying, applied and idle states. Tapping
 * APPLY either checks a typed code and then requests the device bonus, or requests the device
 * bonus alone when no code was typed. Sign-up is blocked while a typed code has not been applied,
 * and the ANDROID_ID device id goes with both the bonus request and the sign-up.
 */
package com.pellero.ui.screens

import android.content.Context
import android.provider.Settings
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pellero.viewmodel.AuthState
import com.pellero.viewmodel.AuthViewModel

/**
 * authState is a plain constructor value, so the error text and loading spinner below show
 * whatever state this instance was built with.
 */
class SignUpScreenContent(
    private val authState: AuthState,
    private val context: Context,
    private val authViewModel: AuthViewModel,
    private val onLoginClick: () -> Unit
) {
    /**
     * As an operator, invoke lets a caller draw the screen by calling the instance itself, as in
     * SignUpScreenContent(...)().
     */
    @Composable
    operator fun invoke() {
        // These values use remember rather than rememberSaveable, so they survive recomposition
        // but are lost when the composition is recreated, for example on rotation.
        var fullName by remember { mutableStateOf("") }
        var mobileNumber by remember { mutableStateOf("") }
        var email by remember { mutableStateOf("") }
        var password by remember { mutableStateOf("") }
        var referralCode by remember { mutableStateOf("") }
        var passVisible by remember { mutableStateOf(false) }
        // isVerifyingReferral locks the code field and disables the tap target while a request
        // runs. isReferralApplied also locks the field and turns the APPLY tap into a reset.
        var isReferralApplied by remember { mutableStateOf(false) }
        var isVerifyingReferral by remember { mutableStateOf(false) }
        // Holds either the view model's message or the fixed invalid-code text, and is cleared on
        // every edit and on reset.
        var referralMessage by remember { mutableStateOf("") }
        
        // The settings lookup runs once per composition entry, and a null result becomes an empty
        // string.
        val deviceId = remember {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        }
        
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 32.dp, vertical = 24.dp)
                .imePadding()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            UnderlineTextField(value = fullName, onValueChange = { fullName = it }, label = "Full Name", trailingIcon = { Icon(Icons.Outlined.Person, null, tint = Color.LightGray, modifier = Modifier.size(12.dp)) })
            Spacer(Modifier.height(8.dp))
            // The length is checked before non-digits are stripped. A 10-character input "98765
            // 4321" passes and is stored as "987654321". Any 11-character input is ignored, so the
            // previous value stays.
            UnderlineTextField(
                value = mobileNumber,
                onValueChange = { if (it.length <= 10) mobileNumber = it.filter { c -> c.isDigit() } },
                label = "Mobile Number",
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                trailingIcon = { Icon(Icons.Outlined.Phone, null, tint = Color.LightGray, modifier = Modifier.size(12.dp)) }
            )
            Spacer(Modifier.height(8.dp))
            UnderlineTextField(value = email, onValueChange = { email = it }, label = "Email Address", keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), trailingIcon = { Icon(Icons.Outlined.Email, null, tint = Color.LightGray, modifier = Modifier.size(12.dp)) })
            Spacer(Modifier.height(8.dp))
            // Tapping the eye icon flips passVisible. PasswordVisualTransformation only masks what
            // is drawn, and password keeps the plain text.
            UnderlineTextField(value = password, onValueChange = { password = it }, label = "Password", visualTransformation = if (passVisible) VisualTransformation.None else PasswordVisualTransformation(), trailingIcon = { Icon(if (passVisible) Icons.Default.Visibility else Icons.Default.VisibilityOff, null, modifier = Modifier.size(16.dp).clickable { passVisible = !passVisible }, tint = Color.Gray) })
            Spacer(Modifier.height(8.dp))
            UnderlineTextField(
                value = referralCode,
                onValueChange = {
                    // The code is locked while it is applied or being verified
                    if (!isReferralApplied && !isVerifyingReferral) {
                        // Upper-cases the code and removes spaces, so "ab 12" becomes "AB12".
                        // Typing also clears any earlier message.
                        referralCode = it.uppercase().replace(" ", "")
                        referralMessage = ""
                    }
                },
                label = "Referral Code (Optional)",
            trailingIcon = {
                Box(
                    modifier = Modifier
                        .size(24.dp)
                        .clickable(enabled = !isVerifyingReferral) {
                            // A tap has three outcomes: reset when a code is already applied, a
                            // device bonus request alone when the field is blank, or code
                            // verification followed by the device bonus.
                            if (isReferralApplied) {
                                // Reset referral
                                referralCode = ""
                                isReferralApplied = false
                                referralMessage = ""
                            } else {
                                // Apply referral
                                if (referralCode.isBlank()) {
                                    // Auto-apply device bonus (no referral code entered)
                                    isVerifyingReferral = true
                                    // The callback ends verification and takes success as the
                                    // applied flag. A null message becomes an empty string, which
                                    // hides the message line.
                                    authViewModel.applyDeviceBonus(deviceId) { success, message ->
                                        isVerifyingReferral = false
                                        isReferralApplied = success
                                        referralMessage = message ?: ""
                                    }
                                } else {
                                    // Verify and apply referral code
                                    isVerifyingReferral = true
                                    // Only ReferralResult.Valid goes on to the device bonus
                                    // request. isReferralApplied therefore becomes true only when
                                    // the code is valid and the bonus call also reports success.
                                    authViewModel.verifyReferralCode(referralCode.trim()) { valid ->
                                        if (valid == com.pellero.viewmodel.ReferralResult.Valid) {
                                            // Check device is free before allowing
                                            authViewModel.applyDeviceBonus(deviceId) { success, message ->
                                                isVerifyingReferral = false
                                                isReferralApplied = success
                                                referralMessage = message ?: ""
                                            }
                                        } else {
                                            // Any result other than Valid ends verification here
                                            // with a fixed message and no call to the device
                                            // bonus.
                                            isVerifyingReferral = false
                                            isReferralApplied = false
                                            referralMessage = "Invalid referral code"
                                        }
                                    }
                                }
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // The spinner replaces the label while a check is running. The Box is not
                    // clickable during that time.
                    if (isVerifyingReferral) {
                        // A small spinner takes the place of the APPLY label while a request is
                        // running.
                        CustomLoadingAnimation(
                            modifier = Modifier.size(16.dp)
                        )
                    } else {
                        // Shows a green tick once applied and the APPLY label in the accent red
                        // otherwise.
                        Text(
                            if (isReferralApplied) "✓" else "APPLY",
                            fontSize = 8.sp,
                            fontWeight = FontWeight.Bold,
                            color = if (isReferralApplied) Color(0xFF22C55E) else accentRed()
                        )
                    }
                }
            }
            )
            // Shown only when a message is set, in green after a successful apply and in blue for
            // anything else.
            if (referralMessage.isNotBlank()) {
                Text(
                    text = referralMessage,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    color = if (isReferralApplied) Color(0xFF4CAF50) else Color(0xFF3B82F6),
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp)
                )
            }
            Spacer(Modifier.height(10.dp))
            // Shows the view model's error text above the button.
            if (authState is AuthState.Error) Text(authState.message, color = accentRed(), fontSize = 12.sp, modifier = Modifier.padding(bottom = 16.dp))
            // While loading, a spinner takes the button's place, so sign-up cannot be tapped again
            // until the state changes.
            if (authState is AuthState.Loading) CustomLoadingAnimation(modifier = Modifier.size(48.dp).align(Alignment.CenterHorizontally))
            else GradientButton(text = "SIGN UP") {
                // A typed but unapplied code stops sign-up with a toast. A blank code, or one that
                // is applied, goes through.
                if (referralCode.isNotBlank() && !isReferralApplied) {
                    android.widget.Toast.makeText(context, "Please tap APPLY to verify your referral code first", android.widget.Toast.LENGTH_SHORT).show()
                } else {
                    // The referral code is sent only when applied and as an empty string
                    // otherwise. After a blank-field device bonus, referralCode is empty, so an
                    // empty string is sent in that case too.
                    authViewModel.signUpWithEmail(email, password, fullName, mobileNumber, if (isReferralApplied) referralCode else "", deviceId)
                }
            }
            Spacer(Modifier.height(30.dp))
            // Tapping anywhere in this row calls onLoginClick.
            Row(modifier = Modifier.align(Alignment.CenterHorizontally).padding(bottom = 20.dp).clickable { onLoginClick() }) { Text("Already have an account? ", color = Color.Gray, fontSize = 14.sp); Text("Sign In", color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold) }
        }
    }
}
