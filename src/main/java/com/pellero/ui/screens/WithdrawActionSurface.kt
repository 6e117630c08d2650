/*
 * Draws the withdraw form as a rounded card. Colors, the theme flag, MutableState holders, a toast
 * callback, a WalletViewModel and a Context are captured at construction. Calling the instance as
 * a composable function wraps WithdrawActionContent in that card and hands every value on to it.
 * Form state lives in the caller's holders, so this class keeps none of its own.
 */
package com.pellero.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.pellero.viewmodel.WalletViewModel

/**
 * Colors and isPurpleTheme are fixed vals, so changing the theme needs a new instance. The
 * MutableState fields stay current because every read goes through the holder.
 */
internal class WithdrawActionSurface(
    private val cardBg: Color,
    private val brandRed: Color,
    private val textBlack: Color,
    private val isPurpleTheme: Boolean,
    private val selectedTab: MutableState<String>,
    private val withdrawAmount: MutableState<String>,
    private val showToast: (String) -> Unit,
    private val walletViewModel: WalletViewModel,
    private val context: Context,
    private val showWithdrawDialog: MutableState<Boolean>,
    private val selectedUpiId: MutableState<String>,
    private val upiAddressInput: MutableState<String>,
    private val accountNumber: MutableState<String>,
    private val ifscCode: MutableState<String>,
) {
    // Rounded full-width card that hosts the withdraw form.
    @Composable
    operator fun invoke() {
        // Padding comes after fillMaxWidth, so the card ends up 16dp narrower than its parent. For
        // example, a 360dp parent gives a 344dp card with an 8dp gap on each side.
        Surface(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
            shape = RoundedCornerShape(16.dp),
            color = cardBg,
        ) {
            // The MutableState holders are passed by reference, so writes made through them
            // reach this class's caller. cardBg goes third here, after textBlack, unlike the
            // constructor order above.
            WithdrawActionContent(
                brandRed,
                textBlack,
                cardBg,
                isPurpleTheme,
                selectedTab,
                withdrawAmount,
                showToast,
                walletViewModel,
                context,
                showWithdrawDialog,
                selectedUpiId,
                upiAddressInput,
                accountNumber,
                ifscCode,
            )
        }
    }
}
