/*
 * Holds the app's settings as one immutable value, covering text, banners, image and link
 * addresses, game lists, bonuses, theme and update flags. Every property has a default, so
 * AppConfig() with no arguments is a complete instance: most strings and collections start empty,
 * while the bonuses default to 10, the fee to 5 percent, the theme to "dark" and the gateway to
 * "manual".
 */
package com.pellero.viewmodel

/**
 * As a data class, two configs are equal when every property matches, with lists and maps compared
 * by content, and copy(...) returns a new instance with only the named fields changed. Nothing
 * here ties bannerImages to bannerLinks by length.
 */
data class AppConfig(
    val announcementText: String = "",
    val rulesText: String = "",
    val isBannerEnabled: Boolean = true,
    val bannerImages: List<String> = emptyList(),
    val bannerLinks: List<String> = emptyList(),
    val supportLink: String = "",
    val mainGames: List<MainGameModel> = emptyList(),
    val games: List<GameCategoryModel> = emptyList(),
    val upiId: String = "",
    val referralBannerUrl: String = "",
    val manualPaymentQrUrl: String = "",
    val qr20Url: String = "",
    val qr40Url: String = "",
    val qr100Url: String = "",
    val qr500Url: String = "",
    val welcomeBonusAmount: Int = 10,
    val referralBonusAmount: Int = 10,
    val playerMatchPlatformFeePercent: Int = 5,
    val appTheme: String = "dark",
    val tdsBannerUrl: String = "",
    val homeBackgroundUrl: String = "",
    val winnersBackgroundUrl: String = "",
    val helpBackgroundUrl: String = "",
    val profileBackgroundUrl: String = "",
    val earnBackgroundUrl: String = "",
    val loginBgUrl: String = "",
    val globalTextColor: String = "",
    val version: String = "1.0",
    val updateUrl: String = "",
    val forceUpdate: Boolean = false,
    val supportTicketBannerUrl: String = "",
    val updateBannerUrl: String = "",
    val telegramUrl: String = "",
    val instagramUrl: String = "",
    val youtubeUrl: String = "",
    val dynamicIcons: Map<String, String> = emptyMap(),
    val activePaymentGateway: String = "manual",
    val showCategoryCardText: Boolean = true,
    val isBackendEnabled: Boolean = false,
    val depositBonusRules: String = "",
    val stories: List<AppStoryModel> = emptyList()
)
