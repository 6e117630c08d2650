/*
 * Holds one message's sender id, text, image URL and timestamp, each defaulted.
 */
package com.pellero.model

data class TicketMessage(
    var senderId: String = "",
    var message: String = "",
    var imageUrl: String = "",
    var timestamp: Long = 0
)
