package com.pellero.viewmodel

/**
 * Failure is reported through the same callback, told apart by a null URL.
 */
private fun WalletViewModel.notifyUploadFailed(onComplete: (String?) -> Unit) {
                        // Upload failed: report it with a null URL.
                        onComplete(null)
}
