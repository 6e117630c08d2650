/*
 * Renders the body of a dialog where the user changes their in-game name. The caller owns two
 * pieces of state that this code reads and writes directly: ign holds the text being edited, and
 * showEditProfileDialog keeps the dialog open. Cancel only flips the visibility flag. Save hands
 * the current text to authViewModel.updateProfile, calls showToast, and then closes the dialog.
 * isPurpleTheme picks the field's dark or light palette.
 */
package com.pellero.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.pellero.model.UserModel
import com.pellero.viewmodel.AuthViewModel

/**
 * The caller must supply both MutableState objects, since closing and editing work by writing to
 * them. userData may be null, in which case the image falls back as described below. A user URL
 * made only of spaces counts as missing because of ifBlank, but the configured icon is skipped
 * only when it is fully empty.
 */
@Composable
internal fun EditProfileDialogContent(
    isPurpleTheme: Boolean,
    textColor: Color,
    brandTeal: Color,
    ign: MutableState<String>,
    userData: UserModel?,
    authViewModel: AuthViewModel,
    showToast: (String) -> Unit,
    showEditProfileDialog: MutableState<Boolean>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = 20.dp,
                top = 20.dp,
                end = 20.dp,
                bottom = 16.dp
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // User's own picture, else the configured default icon, else a fixed image
        val profileImageUrl = userData?.profileImageUrl?.ifBlank { null }
            ?: LocalAppConfig.current?.dynamicIcons?.get("default_profile")?.ifEmpty { null }
            ?: "https://cdn.example/image/upload/default-profile.jpg"

        Row(verticalAlignment = Alignment.CenterVertically) {
            // Coil loads the chosen URL off the main thread. The image is cropped to fill a 36dp
            // circle, and its outline is the brand colour at half opacity.
            AsyncImage(
                model = profileImageUrl,
                contentDescription = "Profile Icon",
                modifier = Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .border(1.dp, brandTeal.copy(alpha = 0.5f), CircleShape),
                contentScale = ContentScale.Crop
            )

            Spacer(modifier = Modifier.width(12.dp))

            Text(
                text = "Update Game Name",
                color = textColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.ExtraBold
            )
        }

        Spacer(modifier = Modifier.height(20.dp))

        Text(text = "IN-GAME NAME", color = Color.Gray, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(6.dp))

        // Each keystroke writes straight into ign, so the caller's state is always the text Save
        // will send. Focused and unfocused containers share one colour, so only the border and
        // cursor show focus. With singleLine set, the field stays a single line.
        OutlinedTextField(
            value = ign.value,
            onValueChange = { ign.value = it },
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium),
            placeholder = {
                Text(
                    "Enter Name",
                    color = Color.DarkGray,
                    fontSize = 13.sp
                )
            },
            singleLine = true,
            shape = RoundedCornerShape(4.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = textColor,
                unfocusedTextColor = textColor,
                focusedContainerColor = if (isPurpleTheme) Color.Black else Color(0xFFFAFAFA),
                unfocusedContainerColor = if (isPurpleTheme) Color.Black else Color(0xFFFAFAFA),
                cursorColor = brandTeal,
                focusedBorderColor = brandTeal,
                unfocusedBorderColor = if (isPurpleTheme) Color.DarkGray else Color.LightGray
            )
        )

        Spacer(modifier = Modifier.height(24.dp))

        // Arrangement.End packs both buttons against the right edge, with Cancel to the left of
        // Save.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Cancel does not reset ign, so whatever was typed stays in the caller's state after
            // the dialog closes.
            TextButton(
                onClick = { showEditProfileDialog.value = false },
                shape = RoundedCornerShape(4.dp)
            ) {
                Text("Cancel")
            }

            Spacer(modifier = Modifier.width(12.dp))

            // The steps run in a fixed order: send the name exactly as typed, then show the toast,
            // then hide the dialog. None of them waits for a result from updateProfile.
            Button(
                onClick = {
                    authViewModel.updateProfile(ign.value)
                    showToast("Profile Updated!")
                    showEditProfileDialog.value = false
                },
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.buttonColors(containerColor = brandTeal),
                contentPadding = PaddingValues(horizontal = 24.dp, vertical = 10.dp)
            ) {
                Text("Save")
            }
        }
    }
}
