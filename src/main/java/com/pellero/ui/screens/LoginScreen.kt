/*
 * Renders a two-step sign-in screen whose step, form fields, password visibility and reset-dialog
 * flag are all local remembered state. Button taps hand work to AuthViewModel (signInWithEmail,
 * resetPassword) or to the caller's Google and sign-up callbacks. The outcome comes back in as the
 * authState parameter, which drives the error line and the loading spinner. The background image
 * URL is collected from ConfigViewModel.appConfig as state, so a config update redraws it without
 * other changes here.
 */
package com.pellero.ui.screens

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.pellero.R
import com.pellero.viewmodel.AuthState
import com.pellero.viewmodel.AuthViewModel
import com.pellero.viewmodel.ConfigViewModel

/**
 * Sign-in route. LANDING offers email/mobile sign-in, Google and sign-up; SIGN_IN holds the form,
 * and system back returns from it to LANDING. "Forgot Password?" opens the reset dialog.
 */
@Composable
fun LoginScreen(
    authState: AuthState,
    authViewModel: AuthViewModel,
    configViewModel: ConfigViewModel,
    onGoogleSignIn: () -> Unit,
    onSignUpClick: () -> Unit
) {
    val context = LocalContext.current
    val appConfig by configViewModel.appConfig.collectAsState()
    // Kept with remember, so the step and every field start over whenever the screen leaves
    // composition and comes back.
    var step by remember { mutableStateOf(LoginStep.LANDING) }
    // These are MutableState objects rather than delegated values because EmailCheckIcon and
    // PasswordVisibilityToggle are handed the state itself, not just its value.
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val passVisible = remember { mutableStateOf(false) }
    // The reset address is held here, outside the Dialog, so text typed into it stays when the
    // dialog is closed and opened again.
    val resetEmail = remember { mutableStateOf("") }
    var showForgot by remember { mutableStateOf(false) }
    // While disabled on LANDING, back presses pass on to whichever handler sits below this one.
    BackHandler(enabled = step == LoginStep.SIGN_IN) { step = LoginStep.LANDING }

    Box(Modifier.fillMaxSize().background(Color.White)) {
        // Drawn first in the Box, so the Column that follows is stacked on top of the image.
        SkeletonAsyncImage(appConfig.loginBgUrl, null, Modifier.fillMaxSize(), ContentScale.Crop)
        // imePadding comes before verticalScroll, so the keyboard shrinks the scrolling area and
        // the fields can still be scrolled into view.
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 32.dp, vertical = 24.dp).imePadding().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Center
        ) {
            Text(stringResource(R.string.app_name), color = Color.Black, fontSize = 32.sp, fontWeight = FontWeight.ExtraBold)
            Spacer(Modifier.height(32.dp))
            if (step == LoginStep.SIGN_IN) {
                // Input without "@" is taken as a mobile number by signInWithEmail.
                UnderlineTextField(email.value, { email.value = it }, "Email or Mobile Number", KeyboardOptions(keyboardType = KeyboardType.Email), trailingIcon = { EmailCheckIcon(email) })
                Spacer(Modifier.height(8.dp))
                UnderlineTextField(password.value, { password.value = it }, "Password", visualTransformation = if (passVisible.value) VisualTransformation.None else PasswordVisualTransformation(), trailingIcon = { PasswordVisibilityToggle(passVisible) })
                Text("Forgot Password?", Modifier.align(Alignment.End).clickable { showForgot = true }.padding(vertical = 12.dp), color = accentRed(), fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
            // This sits outside the step check, so an error is shown on LANDING as well, for
            // example after a failed Google attempt.
            if (authState is AuthState.Error) Text(authState.message, color = accentRed(), fontSize = 12.sp, modifier = Modifier.padding(bottom = 16.dp))
            // While loading, the spinner replaces whichever buttons the current step would show,
            // so there is no sign-in button to tap a second time.
            if (authState is AuthState.Loading) CustomLoadingAnimation(modifier = Modifier.size(48.dp).align(Alignment.CenterHorizontally))
            else if (step == LoginStep.SIGN_IN) GradientButton("SIGN IN") { authViewModel.signInWithEmail(email.value, password.value) }
            else {
                // This only switches to the form; nothing is sent until SIGN IN is pressed there.
                GradientButton("SIGN IN WITH EMAIL / MOBILE") { step = LoginStep.SIGN_IN }
                Spacer(Modifier.height(12.dp))
                OutlinedButton(onClick = onGoogleSignIn, modifier = Modifier.fillMaxWidth().height(50.dp), shape = RoundedCornerShape(12.dp)) {
                    Text("Continue with Google", color = Color.Black, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.height(30.dp))
            // The whole Row is the click target, so tapping either piece of text calls
            // onSignUpClick.
            Row(modifier = Modifier.align(Alignment.CenterHorizontally).clickable { onSignUpClick() }) { Text("Don't have an account? ", color = Color.Gray, fontSize = 14.sp); Text("Sign Up", color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold) }
        }
    }

    if (showForgot) Dialog(onDismissRequest = { showForgot = false }) {
        Surface(shape = RoundedCornerShape(20.dp), color = Color.White) {
            // The callback shows the message every time, but only sent == true clears showForgot.
            // On failure the dialog stays open with the address intact so it can be corrected.
            ForgotPasswordContent(
                onSubmit = { address ->
                    authViewModel.resetPassword(address) { sent, message ->
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                        if (sent) showForgot = false
                    }
                },
                onDismiss = { showForgot = false },
                email = resetEmail
            )
        }
    }
}
