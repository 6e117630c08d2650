package com.pellero.model

import org.json.JSONObject

@JvmName("userModelOf")
fun toUserModel(json: JSONObject): UserModel = json.toUserModel()

// As in toMatchModel: strings prefer the camelCase key, numbers and booleans the snake_case key.
fun JSONObject.toUserModel(): UserModel = UserModel(
    uid = optString("uid"),
    name = optString("name"),
    email = optString("email"),
    phone = optString("phone"),
    deviceId = optString("deviceId").ifEmpty { optString("device_id") },
    depositBalance = optInt("deposit_balance", optInt("depositBalance", 0)),
    winningBalance = optInt("winning_balance", optInt("winningBalance", 0)),
    bonusBalance = optInt("bonus_balance", optInt("bonusBalance", 0)),
    walletBalance = optInt("wallet_balance", optInt("walletBalance", 0)),
    myReferralCode = optString("myReferralCode").ifEmpty { optString("my_referral_code") },
    referredBy = optString("referredBy").ifEmpty { optString("referred_by") },
    totalKills = optInt("total_kills", optInt("totalKills", 0)),
    matchesPlayed = optInt("matches_played", optInt("matchesPlayed", 0)),
    inGameName = optString("inGameName").ifEmpty { optString("in_game_name") },
    profileImageUrl = optString("profileImageUrl").ifEmpty { optString("profile_image_url") },
    lastSpinTime = optLong("last_spin_time", optLong("lastSpinTime", 0L)),
    isDarkMode = optBoolean("is_dark_mode", optBoolean("isDarkMode", false)),
    isBanned = optBoolean("is_banned", optBoolean("isBanned", false)),
    ffUid = optString("ffUid").ifEmpty { optString("ff_uid") },
    ffLevel = optString("ffLevel").ifEmpty { optString("ff_level") },
    refereeRewarded = optBoolean("referee_rewarded", optBoolean("refereeRewarded", false)),
    totalWinnings = optInt("total_winnings", optInt("totalWinnings", 0))
)

fun JSONObject.toSupportTicketModel(): SupportTicketModel = SupportTicketModel(
    id = optString("id"),
    uid = optString("uid"),
    concern = optString("concern"),
    status = optString("status"),
    createdAt = optLong("created_at", optLong("createdAt", 0L)),
    lastMessageAt = optLong("last_message_at", optLong("lastMessageAt", 0L))
)
