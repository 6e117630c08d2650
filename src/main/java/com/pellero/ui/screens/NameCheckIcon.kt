/*
 * Shows a small check mark tinted with accentRed() beside a name field as soon as any name text
 * exists.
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
fun NameCheckIcon(fullName: MutableState<String>) {
    // isNotEmpty rather than isNotBlank is used here, so a name made only of spaces still gets the
    // check.
    if (fullName.value.isNotEmpty()) {
        Icon(
            imageVector = Icons.Default.Check,
            contentDescription = "",
            modifier = Modifier.size(16.dp),
            tint = accentRed()
        )
    }
}
