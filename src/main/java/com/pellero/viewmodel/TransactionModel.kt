package com.pellero.viewmodel

/**
 * Only reason, bonusAmount, utr, upiId and gateway have defaults, so every other field must be supplied.
 */
data class TransactionModel(
    val id: String,
    val amount: Int,
    val status: String,
    val type: String,
    val timestamp: Long,
    val reason: String = "",
    val bonusAmount: Int = 0,
    val utr: String = "",
    val upiId: String = "",
    val gateway: String = "",
)
