/*
 * Holds one match's listing, room, roster, results and rule toggles. Every property has a default,
 * so the class can be built with no arguments, and every property is val except documentId, which
 * can be reassigned after construction. toMatchModel in MatchModelJson builds it from JSON.
 */
package com.pellero.model

/**
 * totalSpots defaults to 48. Nothing here ties joinedSpots to the size of joinedPlayers or
 * joinedIGNs, and the keys of reportedResults and conflictScreenshots are unconstrained strings.
 */
data class MatchModel(
    var documentId: String = "",
    val matchId: String = "",
    val title: String = "",
    val time: String = "",
    val prizePool: Int = 0,
    val perKill: Int = 0,
    val entryFee: Int = 0,
    val type: String = "",
    val map: String = "",
    val totalSpots: Int = 48,
    val joinedSpots: Int = 0,
    val status: String = "Upcoming",
    val gameName: String = "",
    val roomId: String = "",
    val roomPassword: String = "",
    val joinedPlayers: List<String> = emptyList(),
    val joinedIGNs: List<String> = emptyList(),
    val streamLink: String = "",
    val bannerImageUrl: String = "",
    val rules: String = "",
    val totalDistributedPrize: Int = 0,
    
    // Organizer & Custom Fields
    val winners: List<MatchWinnerData> = emptyList(),
    val isPlayerHosted: Boolean = false,
    val hostUid: String = "",
    val matchMode: String = "",
    val skillEnabled: Boolean = true,
    val unlimitedAmmo: Boolean = false,
    val unlimitedGlooWall: Boolean = false,
    val gunAttributes: Boolean = true,
    val headshotOnly: Boolean = false,
    val scheduledTimeMillis: Long = 0L,
    val reportedResults: Map<String, String> = emptyMap(),
    val conflictScreenshots: Map<String, String> = emptyMap(),
    val customPrizeDetails: String = "",
    val matchFormat: String = "",
    val resultedTimeMillis: Long = 0L // Kitne baje result daala gaya
)
