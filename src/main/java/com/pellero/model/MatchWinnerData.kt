package com.pellero.model

data class MatchWinnerData(
    val uid: String = "",
    val ign: String = "",
    val kills: Int = 0,
    val prize: Int = 0,
    val rank: Int = 0
)
