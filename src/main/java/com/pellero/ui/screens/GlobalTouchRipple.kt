package com.pellero.ui.screens

/**
 * Starts opaque at zero radius; mutable alpha and radius also count toward equality.
 */
data class GlobalTouchRipple(
    val id: Long,
    val x: Float,
    val y: Float,
    var alpha: Float = 1f,
    var radius: Float = 0f
)
