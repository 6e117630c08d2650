package com.pellero

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.test.core.app.ApplicationProvider
import com.onesignal.OneSignal
import com.onesignal.notifications.IDisplayableMutableNotification
import com.onesignal.notifications.INotificationReceivedEvent
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule(order = 0) val backend = BackendRule()

    @Test
    fun pushIsInitialisedAndTheExtensionSetsTheLargeIcon() {
        assertTrue(OneSignal.isInitialized)
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        var extender: NotificationCompat.Extender? = null
        val notification = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IDisplayableMutableNotification::class.java)) { _, m, args ->
            if (m.name == "setExtender") extender = args[0] as NotificationCompat.Extender
            null
        } as IDisplayableMutableNotification
        NotificationServiceExtension().onNotificationReceived(object : INotificationReceivedEvent {
            override val context = context
            override val notification = notification
            override fun preventDefault() {}
            override fun preventDefault(discard: Boolean) {}
        })
        val builder = extender!!.extend(NotificationCompat.Builder(context, "push"))
        val icon = builder.build().getLargeIcon()
        assertNotNull(icon)
    }
}
