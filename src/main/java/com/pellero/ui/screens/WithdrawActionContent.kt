/*
 * Renders a withdrawal form with a coloured header, a card where the user picks UPI, Bank or
 * Redeem and types an amount, and a row of Cancel and Submit buttons. All form state comes in from
 * the caller as MutableState holders, which this composable reads and writes directly, so the
 * caller keeps the values and recomposes on change. On submit, the amount text is parsed and the
 * transfer details are built into one string that depends on the selected tab. Those details are
 * then checked, and only a valid request closes the dialog and goes to
 * WalletViewModel.submitWithdrawRequest.
 */
package com.pellero.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pellero.viewmodel.WalletViewModel

/**
 * The tab text held in selectedTab decides the submit branch: "UPI" and "Redeem" are matched
 * exactly, and any other value, including "Bank", takes the account-number path. upiAddressInput,
 * accountNumber, ifscCode and selectedUpiId are only read here.
 */
@Composable
internal fun WithdrawActionContent(
    brandRed: Color,
    textBlack: Color,
    cardBg: Color,
    isPurpleTheme: Boolean,
    selectedTab: MutableState<String>,
    withdrawAmount: MutableState<String>,
    showToast: (String) -> Unit,
    walletViewModel: WalletViewModel,
    context: Context,
    showWithdrawDialog: MutableState<Boolean>,
    selectedUpiId: MutableState<String>,
    upiAddressInput: MutableState<String>,
    accountNumber: MutableState<String>,
    ifscCode: MutableState<String>,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
    ) {
        // Full-width header bar filled with brandRed, holding a wallet icon and a title.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(brandRed)
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Outlined.AccountBalanceWallet,
                contentDescription = null,
                tint = Color.White,
                modifier = Modifier.size(24.dp),
            )
            Spacer(modifier = Modifier.width(12.dp))
            Text(
                text = "Withdraw Details",
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                color = Color.Black,
            )
        }
        Column(
            modifier = Modifier
                .padding(20.dp),
        ) {
            Text(
                text = "Withdrawal Summary",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                color = textBlack,
            )
            Spacer(modifier = Modifier.height(16.dp))
            // The card border is a fixed purple when isPurpleTheme is true and light gray
            // otherwise, while the fill follows cardBg.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(containerColor = cardBg),
                border = BorderStroke(
                    1.dp,
                    if (isPurpleTheme) Color(0xFF3D007A) else Color.LightGray,
                ),
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                ) {
                    Text(
                        text = "Select Payment Method",
                        color = textBlack,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Each label is also the value stored into selectedTab on click, and the
                        // submit handler compares against these same strings, so renaming a tab
                        // here means changing those comparisons too.
                        listOf("UPI", "Bank", "Redeem").forEach { tab ->
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .background(
                                        color = if (tab == selectedTab.value) {
                                            // Only the tab whose label equals selectedTab.value is
                                            // highlighted; if selectedTab holds text outside this
                                            // list, no tab is highlighted.
                                            brandRed
                                        } else {
                                            Color.LightGray
                                        },
                                        shape = RoundedCornerShape(8.dp),
                                    )
                                    .clickable { selectedTab.value = tab }
                                    .padding(8.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    text = tab,
                                    color = Color.White,
                                    fontSize = 12.sp,
                                )
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    // The amount is kept as raw text with no input filtering; it is only parsed
                    // when Submit is pressed.
                    OutlinedTextField(
                        value = withdrawAmount.value,
                        onValueChange = { withdrawAmount.value = it },
                        label = { Text("Amount (₹)") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                    )
                }
            }
            Spacer(modifier = Modifier.height(24.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Cancel only hides the dialog and leaves the entered tab, amount and details in
                // the caller's state.
                OutlinedButton(
                    onClick = { showWithdrawDialog.value = false },
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp),
                    shape = RoundedCornerShape(8.dp),
                    border = BorderStroke(1.dp, Color.Gray),
                ) {
                    Text("Cancel", color = textBlack)
                }
                // toIntOrNull returns null for blank text, decimals such as "50.5", non-digits or
                // numbers beyond Int range, and the ?: 0 fallback turns all of these into 0, which
                // then fails the minimum check; "120" parses to 120 and passes.
                Button(
                    onClick = {
                        val amount = withdrawAmount.value.toIntOrNull() ?: 0
                        // Transfer details sent with the request, depending on the selected method
                        val resolvedUpi = if (selectedTab.value == "UPI") {
                            // In the UPI tab a saved id wins, and the typed address is used only
                            // when none is selected; for example, an empty selectedUpiId with
                            // typed input "name@bank" resolves to "name@bank".
                            if (selectedUpiId.value.isBlank()) {
                                upiAddressInput.value
                            } else {
                                selectedUpiId.value
                            }
                        } else if (selectedTab.value == "Redeem") {
                            "Redeem: ${upiAddressInput.value}"
                        } else {
                            "A/C: ${accountNumber.value} | IFSC: ${ifscCode.value}"
                        }
                        val isValid = if (selectedTab.value == "UPI") {
                            // Because resolvedUpi already falls back to the typed address, either
                            // a saved id or typed text makes UPI valid.
                            resolvedUpi.isNotBlank()
                        } else if (selectedTab.value == "Redeem") {
                            // Redeem checks the raw input rather than resolvedUpi, because the
                            // "Redeem: " prefix keeps that string non-blank even when nothing was
                            // typed.
                            upiAddressInput.value.isNotBlank()
                        } else {
                            // The Bank path needs both the account number and the IFSC code to be
                            // non-blank.
                            accountNumber.value.isNotBlank() && ifscCode.value.isNotBlank()
                        }
                        if (amount < 50) {
                            // The amount check runs before the details check, so an amount under
                            // 50 (including unparsable text) shows this message and keeps the
                            // dialog open for correction.
                            showToast("Minimum withdrawal is ₹50")
                        } else if (!isValid) {
                            // When the details are missing, the message is shown and the dialog is
                            // then closed.
                            showToast("Please select or enter transfer details")
                            showWithdrawDialog.value = false
                        } else {
                            // The dialog is hidden before the request is handed to the view model.
                            showWithdrawDialog.value = false
                            // The second argument is the combined details string: the UPI id,
                            // "Redeem: <input>", or "A/C: <number> | IFSC: <code>" for Bank.
                            walletViewModel.submitWithdrawRequest(
                                amount,
                                resolvedUpi,
                                null,
                                context,
                            )
                        }
                    },
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = brandRed),
                    shape = RoundedCornerShape(8.dp),
                ) {
                    // The label is always white, to contrast with the brandRed container set in
                    // the button colors.
                    Text("Submit Request", color = Color.White)
                }
            }
        }
    }
}
