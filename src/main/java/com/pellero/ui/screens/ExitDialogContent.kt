/*
 * Draws the exit dialog's title, question and two buttons. The caller owns showExitDialog and
 * keeps the dialog up while it is true. Both buttons clear that flag, and Exit also finishes the
 * activity when the context is one.
 */
package com.pellero.ui.screens

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Body of the exit confirmation: Cancel closes the dialog, Exit closes the app's screen. */
@Composable
fun ExitDialogContent(context: Context, showExitDialog: MutableState<Boolean>) {
    Column(modifier = Modifier.padding(20.dp)) {
        Text("Exit App", color = Color(0xFF222222), fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text("Do you want to exit?", color = Color(0xFF64748B), fontSize = 14.sp, modifier = Modifier.padding(top = 8.dp))
        Row(modifier = Modifier.fillMaxWidth().padding(top = 12.dp), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = { showExitDialog.value = false }) { Text("Cancel", color = Color(0xFF64748B)) }
            // The flag is cleared before finish. If the context is not an Activity, the cast gives
            // null and Exit only closes the dialog.
            TextButton(onClick = { showExitDialog.value = false; (context as? Activity)?.finish() }) { Text("Exit", color = Color(0xFF3B82F6)) }
        }
    }
}
