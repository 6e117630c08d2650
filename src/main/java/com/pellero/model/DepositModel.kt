/*
 * A deposit record whose status defaults to Pending and whose timestamp defaults to creation time
 * in epoch milliseconds.
 */
package com.pellero.model

data class DepositModel(
    val depositId: String = "",
    val orderId: String = "",
    val userId: String = "",
    val userName: String = "",
    val amount: Int = 0,
    val utrNumber: String = "",
    val status: String = "Pending",
    val timestamp: Long = System.currentTimeMillis()
)
