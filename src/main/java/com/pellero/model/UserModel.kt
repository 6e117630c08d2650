/*
 * Holds a user's profile, referral, game-stats and balance fields, all defaulted so an empty
 * instance can be built. Most fields are read-only; only the dark-mode, ban and referee-reward
 * flags are mutable.
 */
package com.pellero.model

data class UserModel(
    val uid: String = "",
    val name: String = "",
    val email: String = "",
    val phone: String = "",
    
    val deviceId: String = "",

    // --- Balances ---
    val depositBalance: Int = 0,
    val winningBalance: Int = 0,
    val bonusBalance: Int = 0,
    val walletBalance: Int = 0, 

    // --- Referrals ---
    val myReferralCode: String = "",
    val referredBy: String = "",

    // --- Profile Details ---
    val totalKills: Int = 0,
    val matchesPlayed: Int = 0,
    val inGameName: String = "",
    val profileImageUrl: String = "",
    val lastSpinTime: Long = 0,

    var isDarkMode: Boolean = false,
    var isBanned: Boolean = false,

    // --- Free Fire Profile ---
    val ffUid: String = "",
    val ffLevel: String = "",

    var refereeRewarded: Boolean = false,

    val totalWinnings: Int = 0
) {
    // Helper to get total balance easily
    fun getTotalBalance(): Int {
        // walletBalance and totalWinnings are left out, so deposit 100, winning 50 and bonus 20
        // give 170.
        return depositBalance + winningBalance + bonusBalance
    }
}
