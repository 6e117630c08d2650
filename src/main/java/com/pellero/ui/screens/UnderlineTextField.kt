/*
 * Builds a text field on a transparent background, so only its bottom indicator line and floating
 * label are drawn. The caller supplies the value and onValueChange, which makes the field fully
 * controlled. Keyboard options, visual transformation and icons pass through unchanged, and the
 * colors are fixed here.
 */
package com.pellero.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.VisualTransformation

/** A single-line field on a clear background with only an underline; the label floats above it. */
@Composable
fun UnderlineTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null
) {
    // The width is always full and input is always single-line, with no modifier parameter. A
    // transformation such as password masking changes only what is shown, not the value sent to
    // onValueChange. The focused line, label and cursor all use accentRed().
    TextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        keyboardOptions = keyboardOptions,
        visualTransformation = visualTransformation,
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        colors = TextFieldDefaults.colors(
            focusedTextColor = Color.Black,
            unfocusedTextColor = Color.Black,
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            focusedIndicatorColor = accentRed(),
            unfocusedIndicatorColor = Color.LightGray,
            focusedLabelColor = accentRed(),
            unfocusedLabelColor = Color.Gray,
            cursorColor = accentRed()
        )
    )
}
