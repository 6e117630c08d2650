/*
 * Shows a match's room ID and password, each row only when its value is not blank and with a
 * divider only when both rows appear, followed by a full-width button that copies both values to
 * the clipboard. The class is built with the match, a button color and a context, and is then
 * called like a function from composable code. A click reads the ID and password, places them on
 * the system clipboard as plain text, and then passes a confirmation message to showToast.
 */
package com.pellero.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pellero.model.MatchModel

/**
 * The constructor values stay fixed for the life of the instance, and the context serves both the
 * clipboard lookup and the toast.
 */
class MatchDetailsContent(
    private val currentMatch: MatchModel,
    private val headerColor: Color,
    private val context: Context
) {

    /**
     * The invoke operator lets an instance be called directly, as in MatchDetailsContent(match,
     * color, ctx)(), and it must run inside a composition.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Room ID Row
            if (currentMatch.roomId.isNotBlank()) {
                // SpaceBetween keeps the label at the left edge and the value at the right edge.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text("Room ID", color = Color.Gray, fontSize = 14.sp)
                    Text(
                        currentMatch.roomId,
                        color = Color.Black,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // Add Divider between ID and Password if both exist
            if (currentMatch.roomId.isNotBlank() && currentMatch.roomPassword.isNotBlank()) {
                // The divider is drawn only when both rows are visible, so a single row never ends
                // with a loose line.
                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 10.dp),
                    color = Color.LightGray
                )
            }

            // Room Password Row
            if (currentMatch.roomPassword.isNotBlank()) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text("Password", color = Color.Gray, fontSize = 14.sp)
                    Text(
                        currentMatch.roomPassword,
                        color = Color.Black,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // The spacer stays even when both rows are hidden, so the button always keeps its 16dp
            // gap.
            Spacer(Modifier.height(16.dp))

            // Keyed on the match and context, the click lambda is rebuilt only when one of them
            // changes and is otherwise reused across recompositions.
            val onClick = remember(currentMatch, context) {
                {
                    // The ID and password are copied on separate lines, so "123" and "abc" are
                    // copied as "123\nabc". If both are blank, an empty string is copied.
                    val textToCopy = "${currentMatch.roomId}\n${currentMatch.roomPassword}".trim()
                    // The clipboard service is looked up at click time, not during composition.
                    val clipboard =
                        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // "ID & Pass" is the clip's label, not part of the pasted text.
                    val clip = ClipData.newPlainText("ID & Pass", textToCopy)
                    clipboard.setPrimaryClip(clip)
                    showToast(context, "Details Copied!")
                }
            }

            // Copy Button
            Button(
                onClick = onClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp),
                colors = ButtonDefaults.buttonColors(containerColor = headerColor),
                shape = RoundedCornerShape(8.dp),
                contentPadding = PaddingValues(0.dp)
            ) {
                // With zero content padding, this label gets the whole 40dp button height.
                Text("COPY ROOM DETAILS", color = Color.White, fontSize = 14.sp)
            }

        }
    }
}
