package com.pellero.util

import android.os.Build
import java.io.File

object SecurityUtils {
    /** An su binary on the usual paths, or a system built with test keys. */
    fun isDeviceRooted(): Boolean =
        Build.TAGS?.contains("test-keys") == true ||
            listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/app/Superuser.apk")
                .any { File(it).exists() }

    /** The fingerprints, models and hardware that emulators report. */
    fun isEmulator(): Boolean =
        Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
            Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") ||
            Build.MODEL.contains("Android SDK built for") || Build.MANUFACTURER.contains("Genymotion") ||
            Build.HARDWARE in setOf("goldfish", "ranchu") || Build.PRODUCT.startsWith("sdk")
}
