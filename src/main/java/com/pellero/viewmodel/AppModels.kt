/*
 * Converts org.json objects from the backend into the app's model classes: main games, game
 * categories, the full app config and notifications. toAppConfig walks each array or nested object
 * in the config, delegating game entries to the two smaller converters and building stories and
 * the icon map inline. Missing keys fall back to empty strings, empty lists or fixed defaults
 * instead of failing, and several fields accept both camelCase and snake_case keys.
 */
package com.pellero.viewmodel

import org.json.JSONArray
import org.json.JSONObject

/**
 * optString returns an empty string for a missing key, so image_url is read only when imageUrl is
 * absent or empty.
 */
fun JSONObject.toMainGameModel(): MainGameModel {
    return MainGameModel(
        name = optString("name"),
        imageUrl = optString("imageUrl").ifEmpty { optString("image_url") }
    )
}

fun JSONObject.toGameCategoryModel(): GameCategoryModel {
    return GameCategoryModel(
        name = optString("name"),
        parentGame = optString("parentGame"),
        imageUrl = optString("imageUrl").ifEmpty { optString("image_url") },
        playerCount = optInt("playerCount", optInt("player_count", 0))
    )
}

/**
 * Missing keys never throw, but a mainGames, games or stories element that is not a JSON object
 * makes getJSONObject throw JSONException.
 */
fun JSONObject.toAppConfig(): AppConfig {
    val bImages = mutableListOf<String>()
    // optJSONArray returns null when the key is missing or not an array, which leaves the list
    // empty.
    val biArray: JSONArray? = optJSONArray("bannerImages")
    if (biArray != null) {
        for (i in 0 until biArray.length()) {
            bImages.add(biArray.getString(i))
        }
    }
    
    val bLinks = mutableListOf<String>()
    val blArray: JSONArray? = optJSONArray("bannerLinks")
    if (blArray != null) {
        for (i in 0 until blArray.length()) {
            bLinks.add(blArray.getString(i))
        }
    }
    
    val mgList = mutableListOf<MainGameModel>()
    val mgArray: JSONArray? = optJSONArray("mainGames")
    if (mgArray != null) {
        for (i in 0 until mgArray.length()) {
            mgList.add(mgArray.getJSONObject(i).toMainGameModel())
        }
    }
    
    val gList = mutableListOf<GameCategoryModel>()
    val gArray: JSONArray? = optJSONArray("games")
    if (gArray != null) {
        for (i in 0 until gArray.length()) {
            gList.add(gArray.getJSONObject(i).toGameCategoryModel())
        }
    }
    
    val dIcons = mutableMapOf<String, String>()
    val diObj: JSONObject? = optJSONObject("dynamicIcons")
    // Copies every key of dynamicIcons into the map; a missing or non-object value leaves the map
    // empty.
    diObj?.let { obj ->
        val keys = obj.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            dIcons[key] = obj.getString(key)
        }
    }
    
    val sList = mutableListOf<AppStoryModel>()
    val sArray: JSONArray? = optJSONArray("stories")
    if (sArray != null) {
        for (i in 0 until sArray.length()) {
            val sObj = sArray.getJSONObject(i)
            sList.add(
                AppStoryModel(
                    id = sObj.optString("id"),
                    imageUrl = sObj.optString("image_url", sObj.optString("imageUrl")),
                    title = sObj.optString("title"),
                    storyUrl = sObj.optString("story_url", sObj.optString("storyUrl"))
                )
            )
        }
    }

    // For the paired keys below, the snake_case key wins when present, then camelCase, then the
    // default; for example, with force_update absent and forceUpdate true, forceUpdate is true.
    // Other defaults: banner enabled, both bonuses 10, platform fee 5, theme dark, version 1.0.
    return AppConfig(
        announcementText = optString("announcementText"),
        rulesText = optString("rulesText"),
        isBannerEnabled = optBoolean("isBannerEnabled", true),
        bannerImages = bImages,
        bannerLinks = bLinks,
        supportLink = optString("supportLink"),
        mainGames = mgList,
        games = gList,
        upiId = optString("upiId"),
        referralBannerUrl = optString("referralBannerUrl"),
        manualPaymentQrUrl = optString("manualPaymentQrUrl"),
        qr20Url = optString("qr20Url"),
        qr40Url = optString("qr40Url"),
        qr100Url = optString("qr100Url"),
        qr500Url = optString("qr500Url"),
        welcomeBonusAmount = optInt("welcomeBonusAmount", 10),
        referralBonusAmount = optInt("referralBonusAmount", 10),
        playerMatchPlatformFeePercent = optInt("playerMatchPlatformFeePercent", 5),
        appTheme = optString("appTheme", "dark"),
        tdsBannerUrl = optString("tdsBannerUrl"),
        homeBackgroundUrl = optString("homeBackgroundUrl"),
        winnersBackgroundUrl = optString("winnersBackgroundUrl"),
        helpBackgroundUrl = optString("helpBackgroundUrl"),
        profileBackgroundUrl = optString("profileBackgroundUrl"),
        earnBackgroundUrl = optString("earnBackgroundUrl"),
        loginBgUrl = optString("loginBgUrl"),
        globalTextColor = optString("globalTextColor"),
        version = optString("version", "1.0"),
        updateUrl = optString("update_url", optString("updateUrl")),
        forceUpdate = optBoolean("force_update", optBoolean("forceUpdate", false)),
        supportTicketBannerUrl = optString("support_ticket_banner_url", optString("supportTicketBannerUrl")),
        updateBannerUrl = optString("update_banner_url", optString("updateBannerUrl")),
        telegramUrl = optString("telegram_url", optString("telegramUrl")),
        instagramUrl = optString("instagram_url", optString("instagramUrl")),
        youtubeUrl = optString("youtube_url", optString("youtubeUrl")),
        dynamicIcons = dIcons,
        activePaymentGateway = optString("active_payment_gateway", optString("activePaymentGateway", "pay0shop")),
        showCategoryCardText = optBoolean("showCategoryCardText", true),
        isBackendEnabled = optBoolean("isBackendEnabled", false),
        depositBonusRules = optString("deposit_bonus_rules", optString("depositBonusRules", "")),
        stories = sList
    )
}

/**
 * The id falls back to documentId when id is missing or empty; isRead defaults to false and
 * timestamp to 0.
 */
fun JSONObject.toNotificationModel(): NotificationModel {
    return NotificationModel(
        id = optString("id").ifEmpty { optString("documentId") },
        userId = optString("userId"),
        title = optString("title"),
        message = optString("message"),
        isRead = optBoolean("isRead", false),
        timestamp = optLong("timestamp", 0L)
    )
}
