/*
 * Lays out a centred forgot-password form with a tinted circle, a title, an explanation, an email
 * field, a send button and a cancel link. The email text lives in a MutableState owned by the
 * caller. The field both reads and writes that state, so the text lasts for as long as the caller
 * keeps the state. The button passes the current value to onSubmit, and Cancel calls onDismiss.
 * The address is not checked here.
 */
package com.pellero.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Because email is passed in as state, the caller can read or clear the address after a submit or
 * dismiss; this function never resets it.
 */
@Composable
internal fun ForgotPasswordContent(
    onSubmit: (String) -> Unit,
    onDismiss: () -> Unit,
    email: MutableState<String>
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The Surface has no content, so it only draws a 60dp tinted circle.
        Surface(modifier = Modifier.size(60.dp), shape = CircleShape, color = Color(0xFFFFEBEE)) {}
        Spacer(Modifier.height(16.dp))
        Text("Forgot Password?", color = Color.Black, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
        Spacer(Modifier.height(8.dp))
        Text(
            text = "Enter your registered email address and we'll send you a link to reset your password.",
            color = Color.Gray, fontSize = 13.sp, textAlign = TextAlign.Center, lineHeight = 18.sp
        )
        Spacer(Modifier.height(24.dp))
        // Each keystroke writes into email, which recomposes this function and checks the icon
        // condition again.
        UnderlineTextField(email.value, { email.value = it }, "Email Address",
            // Icon is only shown once something has been typed
            leadingIcon = { if(email.value.isNotEmpty()) Icon(Icons.Default.Email, "", Modifier.size(16.dp), Color.Gray) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
        )
        Spacer(Modifier.height(32.dp))
        // email.value is read at click time, so onSubmit gets the text exactly as typed, even when
        // it is empty.
        GradientButton("SEND LINK") { onSubmit(email.value) }
        Spacer(Modifier.height(16.dp))
        // clickable comes before padding, so the 8dp padding falls inside the tap area and makes
        // it larger than the text.
        Text("Cancel", Modifier.clickable { onDismiss() }.padding(8.dp), color = Color.Gray, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
