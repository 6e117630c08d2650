package com.pellero.ui.screens

import androidx.compose.runtime.compositionLocalOf
import com.pellero.viewmodel.AppConfig

/** The app's remote config for the screens below MainContent, which provides it. */
val LocalAppConfig = compositionLocalOf<AppConfig?> { null }
