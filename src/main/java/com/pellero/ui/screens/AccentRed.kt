package com.pellero.ui.screens

import androidx.compose.ui.graphics.Color
import com.pellero.ui.theme.NeonRed

/** The accent of the sign-in screens: links, ticks, errors and the button's gradient. */
fun accentRed(): Color = NeonRed
