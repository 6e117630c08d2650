package com.pellero

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.core.content.ContextCompat
import com.onesignal.notifications.INotificationReceivedEvent
import com.onesignal.notifications.INotificationServiceExtension

/**
 * OneSignal notification service extension.
 * Draws the round launcher icon (R.mipmap.ic_launcher_round) to a 192x192 bitmap
 * and sets it as the large icon on every incoming push notification.
 */
class NotificationServiceExtension : INotificationServiceExtension {

    override fun onNotificationReceived(event: INotificationReceivedEvent) {
        val notification = event.notification

        // Runs while the notification is built. Any failure is swallowed so the push still shows,
        // just without the custom large icon.
        notification.setExtender { builder ->
            try {
                val ctx = event.context
                val drawable = ContextCompat.getDrawable(ctx, R.mipmap.ic_launcher_round)
                if (drawable != null) {
                    val size = 192
                    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    // Bounds must be set before drawing, or the drawable paints at its own bounds
                    // instead of filling the bitmap.
                    drawable.setBounds(0, 0, size, size)
                    drawable.draw(canvas)
                    builder.setLargeIcon(bitmap)
                }
            } catch (_: Exception) {
                // Silently fall back to default icon handling
            }
            builder
        }
    }
}
