/*
 * Holds one support ticket's fields, each defaulted to empty or zero.
 */
package com.pellero.model

data class SupportTicketModel(
    var id: String = "",
    var uid: String = "",
    var concern: String = "",
    var status: String = "",
    var createdAt: Long = 0,
    var lastMessageAt: Long = 0
)
