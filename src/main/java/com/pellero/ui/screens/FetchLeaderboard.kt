/*
 * Passes a leaderboard fetch straight through to the view model's own fetch method.
 */
package com.pellero.ui.screens

import com.pellero.viewmodel.AuthViewModel

fun fetchLeaderboard(authViewModel: AuthViewModel) {
    authViewModel.fetchLeaderboardData()
}
