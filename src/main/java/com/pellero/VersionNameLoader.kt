/*
 * Copies the installed package's version name into the given state, or "1.0" when it is null. If
 * the lookup throws, the state keeps its previous value.
 */
package com.pellero

import android.content.Context
import androidx.compose.runtime.MutableState

fun loadVersionName(context: Context, currentVersionName: MutableState<String>) {
    try {
        val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        currentVersionName.value = pInfo.versionName ?: "1.0"
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
