/*
 * Passes the given URL, as non-null, to the completion callback.
 */
package com.pellero.viewmodel

private fun WalletViewModel.notifyUploadComplete(onComplete: (String?) -> Unit, url: String) {
                        onComplete(url)
}
