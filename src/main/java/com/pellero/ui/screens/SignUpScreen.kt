/*
 * Shows the sign-up route: a full-screen box with a white base, the configured login background
 * image stretched over it, and a column on top with the "Create Account" title and the sign-up
 * form. The background URL comes from the config view model, and the auth state, view model and
 * login callback are handed straight to the form.
 */
package com.pellero.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pellero.viewmodel.AuthState
import com.pellero.viewmodel.AuthViewModel
import com.pellero.viewmodel.ConfigViewModel

/** Sign-up route: the sign-up form under a title, over the configured login background. */
@Composable
fun SignUpScreen(authState: AuthState, authViewModel: AuthViewModel, configViewModel: ConfigViewModel, onLoginClick: () -> Unit) {
    // collectAsState subscribes to the config flow, so a new background URL recomposes the screen.
    val appConfig by configViewModel.appConfig.collectAsState()
    Box(Modifier.fillMaxSize().background(Color.White)) {
        // Drawn first inside the Box, so the column below is painted over the image.
        SkeletonAsyncImage(appConfig.loginBgUrl, null, Modifier.fillMaxSize(), ContentScale.Crop)
        Column {
            Text("Create Account", Modifier.padding(start = 32.dp, top = 32.dp), color = Color.Black, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
            // The result of SignUpScreenContent(...) is called at once with (), and
            // LocalContext.current is read here during composition.
            SignUpScreenContent(authState, LocalContext.current, authViewModel, onLoginClick)()
        }
    }
}
