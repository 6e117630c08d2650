/*
 * Publishes the leaderboard keeping the first entry per uid, in order.
 */
package com.pellero.viewmodel

import com.pellero.model.UserModel

fun AuthViewModel.dedupLeaderboard(list: List<UserModel>) { _leaderboardData.value = list.distinctBy { it.uid } }
