/*
 * Publishes a fixed profile-updated message through the view model's upload status.
 */
package com.pellero.viewmodel

internal fun AuthViewModel.publishProfileUpdated() {
    _uploadStatus.value = "Profile Updated!"
}
