/*
 * Shows a small check mark tinted with accentRed() beside a mobile-number field once the entered
 * number reaches its expected length.
 */
package com.pellero.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun MobileCheckIcon(mobileNumber: MutableState<String>) {
    // Only a length of exactly 10 counts, so 9 or 11 characters show nothing, and the characters
    // are not checked to be digits.
    if (mobileNumber.value.length == 10) {
        Icon(
            imageVector = Icons.Default.Check,
            contentDescription = "",
            modifier = Modifier.size(16.dp),
            tint = accentRed()
        )
    }
}
