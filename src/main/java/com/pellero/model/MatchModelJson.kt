/*
 * Converts org.json objects into MatchModel and MatchWinnerData, accepting both camelCase and
 * snake_case keys. toMatchModel first copies the arrays and objects into Kotlin lists and maps,
 * converting each winners entry through toMatchWinnerData. It then fills every scalar field by
 * trying one spelling and falling back to the other before using the model's default. Text fields
 * try camelCase first, while numeric and boolean fields try snake_case first.
 */
package com.pellero.model

import org.json.JSONObject

/**
 * Missing keys give an empty uid or ign and zero for kills, prize and rank, so a winner is built
 * even from an empty object.
 */
fun JSONObject.toMatchWinnerData(): MatchWinnerData = MatchWinnerData(
    uid = optString("uid"),
    ign = optString("ign"),
    kills = optInt("kills", 0),
    prize = optInt("prize", 0),
    rank = optInt("rank", 0)
)

/**
 * Each optional array or object that is absent yields an empty list or map rather than null.
 */
fun JSONObject.toMatchModel(): MatchModel {
    // The camelCase key wins when both spellings exist, and a value under that key that is not an
    // array counts as absent.
    val jpArray = optJSONArray("joinedPlayers") ?: optJSONArray("joined_players")
    val jpList = mutableListOf<String>()
    if (jpArray != null) {
        for (i in 0 until jpArray.length()) jpList.add(jpArray.getString(i))
    }

    // Three spellings are tried in order, and the first one holding an array is used.
    val jignArray = optJSONArray("joinedIGNs") ?: optJSONArray("joinedIgns") ?: optJSONArray("joined_igns")
    val jignList = mutableListOf<String>()
    if (jignArray != null) {
        for (i in 0 until jignArray.length()) jignList.add(jignArray.getString(i))
    }

    // getJSONObject throws a JSONException if any element is not an object, and that exception
    // propagates out of toMatchModel.
    val wArray = optJSONArray("winners")
    val wList = mutableListOf<MatchWinnerData>()
    if (wArray != null) {
        for (i in 0 until wArray.length()) wList.add(wArray.getJSONObject(i).toMatchWinnerData())
    }

    // The values for all keys present in the object are copied into a fresh map.
    val rrObj = optJSONObject("reportedResults")
    val rrMap = mutableMapOf<String, String>()
    if (rrObj != null) {
        val keys = rrObj.keys()
        while (keys.hasNext()) {
            val k = keys.next()
            rrMap[k] = rrObj.getString(k)
        }
    }

    // Same copy as reportedResults, for the conflictScreenshots object.
    val csObj = optJSONObject("conflictScreenshots")
    val csMap = mutableMapOf<String, String>()
    if (csObj != null) {
        val keys = csObj.keys()
        while (keys.hasNext()) {
            val k = keys.next()
            csMap[k] = csObj.getString(k)
        }
    }

    // The nested optInt calls prefer snake_case. For example, with {"prizePool":500} the missing
    // prize_pool falls back to 500, while with {"prize_pool":100,"prizePool":500} the result is
    // 100. For text, ifEmpty uses the second key when the first is missing or empty. Both
    // documentId and matchId fall back to "id". Status becomes Upcoming only when the key is
    // missing.
    return MatchModel(
        documentId = optString("documentId").ifEmpty { optString("id") },
        matchId = optString("matchId").ifEmpty { optString("id") },
        title = optString("title"),
        time = optString("time"),
        prizePool = optInt("prize_pool", optInt("prizePool", 0)),
        perKill = optInt("per_kill", optInt("perKill", 0)),
        entryFee = optInt("entry_fee", optInt("entryFee", 0)),
        type = optString("type"),
        map = optString("map"),
        totalSpots = optInt("total_spots", optInt("totalSpots", 48)),
        joinedSpots = optInt("joined_spots", optInt("joinedSpots", 0)),
        status = optString("status", "Upcoming"),
        gameName = optString("gameName").ifEmpty { optString("game_name") },
        roomId = optString("roomId").ifEmpty { optString("room_id") },
        roomPassword = optString("roomPassword").ifEmpty { optString("room_password") },
        joinedPlayers = jpList,
        joinedIGNs = jignList,
        streamLink = optString("streamLink").ifEmpty { optString("stream_link") },
        bannerImageUrl = optString("bannerImageUrl").ifEmpty { optString("banner_image_url") },
        rules = optString("rules"),
        totalDistributedPrize = optInt("total_distributed_prize", optInt("totalDistributedPrize", 0)),
        winners = wList,
        isPlayerHosted = optBoolean("is_player_hosted", optBoolean("isPlayerHosted", false)),
        hostUid = optString("hostUid").ifEmpty { optString("host_uid") },
        matchMode = optString("matchMode").ifEmpty { optString("match_mode") },
        skillEnabled = optBoolean("skill_enabled", optBoolean("skillEnabled", true)),
        unlimitedAmmo = optBoolean("unlimited_ammo", optBoolean("unlimitedAmmo", false)),
        unlimitedGlooWall = optBoolean("unlimited_gloo_wall", optBoolean("unlimitedGlooWall", false)),
        gunAttributes = optBoolean("gun_attributes", optBoolean("gunAttributes", true)),
        headshotOnly = optBoolean("headshot_only", optBoolean("headshotOnly", false)),
        scheduledTimeMillis = optLong("scheduled_time_millis", optLong("scheduledTimeMillis", 0L)),
        reportedResults = rrMap,
        conflictScreenshots = csMap,
        customPrizeDetails = optString("customPrizeDetails").ifEmpty { optString("custom_prize_details") },
        matchFormat = optString("matchFormat").ifEmpty { optString("match_format") },
        resultedTimeMillis = optLong("resulted_time_millis", optLong("resultedTimeMillis", 0L))
    )
}
