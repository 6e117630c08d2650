package com.pellero.viewmodel

/**
 * Publishes the count of completed matches the player joined.
 */
internal fun MatchViewModel.updateCompletedCount(compCount: Int) { _myCompletedCount.value = compCount }
