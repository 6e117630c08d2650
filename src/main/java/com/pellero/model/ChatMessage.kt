/*
 * A mutable chat message record; every field defaults to empty or zero.
 */
package com.pellero.model

data class ChatMessage(
    var uid: String = "",
    var senderName: String = "",
    var message: String = "",
    var timestamp: Long = 0L
)
