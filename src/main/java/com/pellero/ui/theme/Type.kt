/*
 * Material 3 typography for the theme, at the library's default styles.
 */
package com.pellero.ui.theme

import androidx.compose.material3.Typography

val Typography = Typography()
