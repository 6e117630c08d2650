package com.pellero

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pellero.network.SessionManager
import com.pellero.ui.screens.WithdrawActionSurface
import com.pellero.ui.theme.ComposeEmptyActivityTheme
import com.pellero.viewmodel.AuthViewModel
import com.pellero.viewmodel.WalletViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The wallet: balance, add money through the payment gateway, withdraw, and the transaction history. */
class WalletActivity : ComponentActivity() {
    private val authViewModel: AuthViewModel by viewModels()
    private val walletViewModel: WalletViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SessionManager.init(this)
        walletViewModel.fetchTransactionHistory()
        setContent { ComposeEmptyActivityTheme { WalletScreen() } }
    }

    @Composable
    private fun WalletScreen() {
        val user by authViewModel.userData.collectAsState()
        val status by walletViewModel.requestStatus.collectAsState()
        val history by walletViewModel.transactionHistory.collectAsState()
        val depositAmount = remember { mutableStateOf("") }
        val showWithdrawDialog = remember { mutableStateOf(false) }
        val selectedTab = remember { mutableStateOf("UPI") }
        val withdrawAmount = remember { mutableStateOf("") }
        val selectedUpiId = remember { mutableStateOf("") }
        val upiAddressInput = remember { mutableStateOf("") }
        val accountNumber = remember { mutableStateOf("") }
        val ifscCode = remember { mutableStateOf("") }
        val colors = MaterialTheme.colorScheme

        LaunchedEffect(status) {
            when (status) {
                // The order is created: open its payment page and watch for the payment meanwhile
                "WebView_Ready" -> walletViewModel.pay0Order.value?.let { order ->
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(order.paymentUrl)))
                    walletViewModel.startBackgroundPaymentPolling(order.orderId, order.autoCheckUrl)
                    walletViewModel.resetStatus()
                }
                "Withdraw_Success" -> {
                    authViewModel.refreshCurrentUser()
                    walletViewModel.fetchTransactionHistory()
                }
            }
        }

        Surface(modifier = Modifier.fillMaxSize(), color = colors.background) {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text("My Wallet", fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Text("Balance ₹${user?.getTotalBalance() ?: 0}", fontSize = 18.sp)
                Text("Deposit ₹${user?.depositBalance ?: 0} · Winnings ₹${user?.winningBalance ?: 0} · Bonus ₹${user?.bonusBalance ?: 0}")
                when {
                    status == "Withdraw_Success" -> Text("Withdrawal request submitted")
                    status.startsWith("Error: ") -> Text(status.removePrefix("Error: "), color = colors.error)
                }

                OutlinedTextField(
                    value = depositAmount.value,
                    onValueChange = { depositAmount.value = it },
                    label = { Text("Deposit amount (₹)") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                Button(onClick = { walletViewModel.createPay0Order(depositAmount.value.toIntOrNull() ?: 0) }) { Text("Add Money") }

                Button(onClick = { showWithdrawDialog.value = !showWithdrawDialog.value }) { Text("Withdraw") }
                if (showWithdrawDialog.value) {
                    // The transfer details that the withdraw form sends for the selected method
                    if (selectedTab.value == "Bank") {
                        OutlinedTextField(accountNumber.value, { accountNumber.value = it }, label = { Text("Account number") }, singleLine = true)
                        OutlinedTextField(ifscCode.value, { ifscCode.value = it }, label = { Text("IFSC") }, singleLine = true)
                    } else {
                        OutlinedTextField(upiAddressInput.value, { upiAddressInput.value = it }, singleLine = true,
                            label = { Text(if (selectedTab.value == "UPI") "UPI ID" else "Redeem details") })
                    }
                    WithdrawActionSurface(
                        colors.surface, colors.primary, colors.onSurface, false,
                        selectedTab, withdrawAmount, { Toast.makeText(this@WalletActivity, it, Toast.LENGTH_SHORT).show() },
                        walletViewModel, this@WalletActivity, showWithdrawDialog, selectedUpiId, upiAddressInput, accountNumber, ifscCode,
                    )()
                }

                Text("Transactions", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                if (history.isEmpty()) Text("No transactions yet")
                val dateFormat = remember { SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()) }
                history.forEach { tx ->
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text("${tx.type} ${tx.id}", fontWeight = FontWeight.Bold)
                            Text("${dateFormat.format(Date(tx.timestamp * 1000))} · ${tx.status}", color = colors.onSurfaceVariant, fontSize = 12.sp)
                        }
                        Text("₹${tx.amount}")
                    }
                }
            }
        }
    }
}
