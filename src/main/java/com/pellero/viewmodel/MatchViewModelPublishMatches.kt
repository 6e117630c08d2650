package com.pellero.viewmodel

import com.pellero.model.MatchModel

/** Publishes the fetched matches only when the list actually changed. */
internal fun MatchViewModel.publishMatches(fetched: List<MatchModel>) {
    // List equality compares elements in order, so an identical refetch emits nothing.
    if (_matches.value != fetched) _matches.value = fetched
}
