package com.pellero

import android.app.Application
import com.pellero.network.SessionManager
import com.onesignal.OneSignal

/** Opens the session store and initialises OneSignal push before any activity starts. */
class PelleroApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        SessionManager.init(this)
        OneSignal.initWithContext(this, getString(R.string.onesignal_app_id))
    }
}
