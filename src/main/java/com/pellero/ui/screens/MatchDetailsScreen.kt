/*
 * Shows one match found by id in the combined matches and myOngoingAlerts flows, and composes
 * nothing while neither list holds it. Joining runs through three local flags in order: the
 * game-details dialog, then the wallet dialog, then the success dialog. The in-game name and level
 * are prefilled from the "MatchPrefs" SharedPreferences. Nothing in this function writes those
 * preferences or sets the success flag to true. Instead, the wallet content receives the
 * preferences, both fields, the view model and every dialog flag. The success dialog then leaves
 * through onGoToMyMatches.
 */
package com.pellero.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.pellero.network.SessionManager
import com.pellero.viewmodel.AuthViewModel
import com.pellero.viewmodel.MatchViewModel

/**
 * Details of one match as the view model last fetched it (the list it was opened from, or the
 * player's live alerts). A joined player sees the room details; an open match offers joining:
 * in-game name and level, then the wallet dialog, then the success dialog.
 */
@Composable
fun MatchDetailsScreen(
    matchId: String,
    matchViewModel: MatchViewModel,
    authViewModel: AuthViewModel,
    onBack: () -> Unit,
    onGoToMyMatches: () -> Unit,
    autoOpenJoinDialog: Boolean = false,
    onAutoOpenJoinDialogChange: (Boolean) -> Unit = {}
) {
    val context = LocalContext.current
    val matches by matchViewModel.matches.collectAsState()
    val alerts by matchViewModel.myOngoingAlerts.collectAsState()
    val userData = authViewModel.userData.collectAsState()
    // If an id appears in both lists, find returns the copy from matches because it comes first.
    // An early return skips the remember calls below, so their dialog state is dropped and starts
    // fresh once the match shows up again.
    val currentMatch = (matches + alerts).find { it.matchId == matchId } ?: return
    // With no signed-in uid the empty string is looked up. That counts as not joined unless
    // joinedPlayers holds an empty entry.
    val isJoined = currentMatch.joinedPlayers.contains(SessionManager.getUid() ?: "")
    val headerColor = Color(0xFF3B82F6)

    val sharedPref = remember { context.getSharedPreferences("MatchPrefs", Context.MODE_PRIVATE) }
    // Saved values are read once, when the screen enters composition. Later edits in the dialog
    // change only this state.
    val gameDetailsIgn = remember { mutableStateOf(sharedPref.getString("saved_ign", "") ?: "") }
    val gameLevel = remember { mutableStateOf(sharedPref.getString("saved_level", "") ?: "") }
    val showJoinDialog = remember { mutableStateOf(false) }
    // A card's JOIN arrives with the flag set: open the join dialog once, then clear the flag.
    LaunchedEffect(autoOpenJoinDialog) {
        // The effect is keyed on the flag, so it runs on entry and again when the flag is cleared;
        // that second run finds false and does nothing. An already-joined player still gets the
        // flag cleared, but no dialog opens.
        if (autoOpenJoinDialog) { if (!isJoined) showJoinDialog.value = true; onAutoOpenJoinDialogChange(false) }
    }
    val showWalletDetailsDialog = remember { mutableStateOf(false) }
    val isJoining = remember { mutableStateOf(false) }
    val showSuccessDialog = remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxSize().background(Color.White).statusBarsPadding()) {
        Row(modifier = Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.Default.ArrowBack, contentDescription = "Back")
            }
            Text(text = "MATCH DETAILS", color = Color(0xFF111827), fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
        }
        // weight(1f) gives the list the leftover height, which keeps the join button pinned below
        // it instead of scrolling away.
        LazyColumn(modifier = Modifier.weight(1f).padding(horizontal = 16.dp)) {
            item { MatchBannerItem(currentMatch) }
            item { MatchTitleItem(currentMatch) }
            item {
                // Amounts are prefixed with ₹ as they are, so a zero entry fee reads "₹0" here,
                // whereas the list card shows "FREE".
                listOf(
                    "Time" to currentMatch.time, "Prize Pool" to "₹${currentMatch.prizePool}", "Per Kill" to "₹${currentMatch.perKill}",
                    "Entry Fee" to "₹${currentMatch.entryFee}", "Spots" to "${currentMatch.joinedSpots}/${currentMatch.totalSpots}"
                ).forEach { (label, value) -> WalletRow(label, value, isBold = false) }
            }
            // Room details need both a joined player and a non-blank roomId. MatchDetailsContent
            // returns a composable lambda, which the trailing () invokes in place.
            if (isJoined && currentMatch.roomId.isNotBlank()) {
                item { MatchDetailsContent(currentMatch, headerColor, context)() }
            }
            item { MatchRulesSection(currentMatch) }
        }
        // The status check is an exact, case-sensitive comparison with "Upcoming", and it is the
        // same test the list card uses.
        if (currentMatch.status == "Upcoming" && !isJoined) {
            Button(
                onClick = { showJoinDialog.value = true },
                modifier = Modifier.fillMaxWidth().padding(16.dp).height(48.dp),
                shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF5722))
            ) {
                Text(text = "JOIN MATCH", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
    }

    if (showJoinDialog.value) {
        AlertDialog(
            onDismissRequest = { showJoinDialog.value = false },
            title = { Text("Game Details") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(value = gameDetailsIgn.value, onValueChange = { gameDetailsIgn.value = it }, label = { Text("In-Game Name") }, singleLine = true)
                    // Non-digits are stripped as they are typed, so pasting "Lv 42" leaves "42".
                    OutlinedTextField(value = gameLevel.value, onValueChange = { gameLevel.value = it.filter(Char::isDigit) }, label = { Text("Game Level") }, singleLine = true)
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    if (gameDetailsIgn.value.isBlank() || gameLevel.value.isBlank()) {
                        showToast(context, "Enter your in-game name and level")
                    } else {
                        // Closing one dialog and opening the next in the same click means only one
                        // of them is on screen at a time. isBlank also rejects a name made only of
                        // spaces.
                        showJoinDialog.value = false
                        showWalletDetailsDialog.value = true
                    }
                }) { Text("NEXT") }
            },
            dismissButton = { TextButton(onClick = { showJoinDialog.value = false }) { Text("CANCEL") } }
        )
    }

    if (showWalletDetailsDialog.value) {
        Dialog(onDismissRequest = { showWalletDetailsDialog.value = false }) {
            Surface(shape = RoundedCornerShape(16.dp), color = Color.White) {
                // Like MatchDetailsContent, this call returns a composable lambda that is invoked
                // immediately with ().
                WalletDetailsDialogContent(
                    currentMatch, userData, matchViewModel, sharedPref, authViewModel, context,
                    showWalletDetailsDialog, isJoining, gameDetailsIgn, gameLevel, showSuccessDialog
                )()
            }
        }
    }

    // Confirm clears the flag before navigating, so the dialog is not still showing if this screen
    // is composed again.
    if (showSuccessDialog.value) {
        AlertDialog(
            onDismissRequest = { showSuccessDialog.value = false },
            title = { Text("Joined!") },
            text = { Text("Congratulations you have successfully joined ${currentMatch.title}.") },
            confirmButton = {
                TextButton(onClick = {
                    showSuccessDialog.value = false
                    onGoToMyMatches()
                }) { Text("GO TO MY MATCHES") }
            }
        )
    }
}
