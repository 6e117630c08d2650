/*
 * Holds a main game's name and image link, each with a default.
 */
package com.pellero.viewmodel

data class MainGameModel(
    val name: String = "",
    val imageUrl: String = ""
)
