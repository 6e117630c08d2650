/*
 * Draws a gray eye icon that reflects and flips a shared password-visibility flag. Each tap
 * inverts the MutableState, so every composable reading that state recomposes with the new value.
 */
package com.pellero.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun PasswordVisibilityToggle(passVisible: MutableState<Boolean>) {
    Icon(
        imageVector = if (passVisible.value) Icons.Default.Visibility else Icons.Default.VisibilityOff,
        contentDescription = "",
        modifier = Modifier.size(18.dp).clickable { passVisible.value = !passVisible.value },
        tint = Color.Gray
    )
}
