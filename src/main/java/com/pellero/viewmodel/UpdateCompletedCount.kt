package com.pellero.viewmodel

import kotlin.jvm.internal.Ref

/**
 * Copies the counter's current value, so later changes to compCount are not published.
 */
internal fun MatchViewModel.updateCompletedCount(compCount: Ref.IntRef) { _myCompletedCount.value = compCount.element }
