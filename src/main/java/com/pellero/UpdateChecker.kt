package com.pellero

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.pellero.viewmodel.AppConfig

// ✅ UPDATE CHECKER
fun checkForUpdate(
    currentVersionName: MutableState<String>,
    appConfig: State<AppConfig>,
    showUpdateDialog: MutableState<Boolean>
) {
    // Show the dialog only when the version differs and an update URL is set
    if (currentVersionName.value.isNotBlank() && appConfig.value.version != currentVersionName.value && appConfig.value.updateUrl.isNotBlank()) {
        // Versions are compared as strings, so any mismatch, older or newer, triggers the dialog.
        // A blank current name never does.
        showUpdateDialog.value = true
    }
}
