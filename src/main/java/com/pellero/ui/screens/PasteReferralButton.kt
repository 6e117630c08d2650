/*
 * Provides a text button that reads the clipboard, normalizes the text and writes it into the
 * shared referral input state. When the result is not blank, it starts a claim by calling
 * claimReferralCode, passing it the claiming flag and redeem-sheet visibility states.
 */
package com.pellero.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ClipboardManager
import kotlinx.coroutines.CoroutineScope

/**
 * Pastes a clipboard string into the input field and auto-claims it.
 */
@Composable
fun PasteReferralButton(
    clipboardManager: ClipboardManager,
    showToast: (String) -> Unit,
    referralCode: String,
    scope: CoroutineScope,
    referralInputCode: MutableState<String>,
    isClaimingState: MutableState<Boolean>,
    showRedeemSheet: MutableState<Boolean>
) {
    // The click handler is remembered against the clipboard, toast, code and scope, so it is
    // rebuilt only when one of those changes.
    val onClick = remember(clipboardManager, showToast, referralCode, scope) {
        {
            // A null result means the clipboard holds no text, and then nothing changes.
            val clip = clipboardManager.getText()?.text
            if (clip != null) {
                // Example: a clip of " ab12 " becomes "AB12".
                val pasted = clip.trim().uppercase()
                referralInputCode.value = pasted
                // A blank clip still clears the field but starts no claim.
                if (pasted.isNotEmpty()) {
                    claimReferralCode(
                        showToast, referralCode, scope, isClaimingState,
                        referralInputCode, showRedeemSheet, pasted
                    )
                }
            }
        }
    }

    TextButton(
        onClick = onClick,
        content = pasteButtonLabel()
    )
}

/** The paste button's label, as in the redeem sheet's own paste button. */
fun pasteButtonLabel(): @Composable RowScope.() -> Unit = { Text("Paste") }
