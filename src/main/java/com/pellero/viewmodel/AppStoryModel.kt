/*
 * Holds one story entry; every field defaults to an empty string, so it can be built with no
 * arguments.
 */
package com.pellero.viewmodel

data class AppStoryModel(
    val id: String = "",
    val imageUrl: String = "",
    val title: String = "",
    val storyUrl: String = ""
)
