/*
 * Notification record; every field defaults, allowing construction with no arguments.
 */
package com.pellero.viewmodel

data class NotificationModel(
    val id: String = "",
    val userId: String = "",
    val title: String = "",
    val message: String = "",
    val isRead: Boolean = false,
    val timestamp: Long = 0L,
)
