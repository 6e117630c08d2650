/*
 * Shows the confirmation step before joining a match. It lists the entry fee and the user's
 * balances, and on confirm it calls joinMatch on the match view model. A successful join saves the
 * in-game name and level to SharedPreferences, swaps this dialog for the success dialog and
 * refreshes the current user. A failed join shows the returned message as a toast. The caller owns
 * every MutableState passed in, so dialog visibility, the joining flag and the form values are
 * shared with it and change its UI when written here.
 */
package com.pellero.ui.screens

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.edit
import com.pellero.model.MatchModel
import com.pellero.model.UserModel
import com.pellero.viewmodel.AuthViewModel
import com.pellero.viewmodel.MatchViewModel

/**
 * Holds no state of its own. Each constructor value is read or written only during invoke or in
 * its click handlers, so the caller must keep these state objects alive while the dialog shows.
 */
internal class WalletDetailsDialogContent(
    private val currentMatch: MatchModel,
    private val userData: State<UserModel?>,
    private val viewModel: MatchViewModel,
    private val sharedPref: SharedPreferences,
    private val authViewModel: AuthViewModel,
    private val context: Context,
    private val showWalletDetailsDialog: MutableState<Boolean>,
    private val isJoining: MutableState<Boolean>,
    private val gameDetailsIgn: MutableState<String>,
    private val gameLevel: MutableState<String>,
    private val showSuccessDialog: MutableState<Boolean>
) {

    /**
     * As an operator, invoke lets a caller draw the content by calling the instance like a
     * composable function.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Wallet Details",
                modifier = Modifier.fillMaxWidth(),
                color = Color(0xFFFFB300),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(24.dp))
            val entryFee = currentMatch.entryFee
            // A missing user counts as zero for every balance. With deposit 50, winning 30 and
            // bonus 20, this line gives 80 and totalWallet gives 100.
            val winDeposit =
                (userData.value?.depositBalance ?: 0) + (userData.value?.winningBalance
                    ?: 0)
            val bonus = userData.value?.bonusBalance ?: 0
            val totalWallet = winDeposit + bonus
            WalletRow("Entry Fee", "₹" + entryFee, isBold = false)
            WalletRow("Total Wallet Balance", "₹" + totalWallet, isBold = false)
            WalletRow("Deposit + Winning", "₹" + winDeposit, isBold = false)
            WalletRow("Bonus", "₹" + bonus, isBold = false)
            Spacer(modifier = Modifier.height(12.dp))
            // Repeats the entry fee unchanged. No bonus or balance is subtracted in this value.
            WalletRow("Total Amount", "₹" + entryFee, isBold = true)
            Spacer(modifier = Modifier.height(24.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Cancel only hides the dialog. It does not reset isJoining, so a join already in
                // flight keeps running and its callback still fires.
                Button(
                    onClick = { showWalletDetailsDialog.value = false },
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp),
                    shape = RoundedCornerShape(24.dp),
                    border = BorderStroke(1.dp, Color(0xFFFFB300)),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent)
                ) { CancelButtonLabel() }
                Spacer(modifier = Modifier.width(16.dp))
                Button(
                    onClick = {
                        // Ignore taps while a join request is still running
                        if (!isJoining.value) {
                            // Set before the request starts so a second tap sees true and does
                            // nothing. The callback clears it on both success and failure.
                            isJoining.value = true
                            // Sends the name held at tap time. The callback reads gameDetailsIgn
                            // again when saving, so edits made in between would be the ones
                            // stored.
                            viewModel.joinMatch(
                                currentMatch,
                                gameDetailsIgn.value
                            ) { success: Boolean, msg: String ->
                                isJoining.value = false
                                if (success) {
                                    // Uses the androidx edit extension with its default of
                                    // applying asynchronously. The saved_ign and saved_level keys
                                    // are written together in one edit.
                                    sharedPref.edit {
                                        putString(
                                            "saved_ign",
                                            gameDetailsIgn.value
                                        )
                                        putString("saved_level", gameLevel.value)
                                    }
                                    // Hides the wallet dialog before raising the success dialog,
                                    // so the two are not meant to show at once.
                                    showWalletDetailsDialog.value = false
                                    showSuccessDialog.value = true
                                    authViewModel.refreshCurrentUser()
                                } else {
                                    // Shows the failure message exactly as the view model returned
                                    // it.
                                    Toast.makeText(
                                        context,
                                        msg,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        }
                    },
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp),
                    shape = RoundedCornerShape(24.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFFB300))
                ) {
                    // Passes the state object itself rather than its value, so the label reads the
                    // flag when it draws.
                    JoinButtonLabel(isJoining)
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            // The ".0" is appended as literal text. A bonus of 20 shows as "₹20.0".
            Text(
                text = "Note : Your available bonus for the league is ₹" + bonus + ".0",
                modifier = Modifier.fillMaxWidth(),
                color = Color(0xFFFFB300),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        }
    }
}
