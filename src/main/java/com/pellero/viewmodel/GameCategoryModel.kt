/*
 * Holds a game category's name, parent game, image link and player count, each with a default.
 */
package com.pellero.viewmodel

data class GameCategoryModel(
    val name: String = "",
    val parentGame: String = "",
    val imageUrl: String = "",
    val playerCount: Int = 0
)
