/*
 * The kinds of snackbar: success, error or warning.
 */
package com.pellero.ui.screens

enum class SnackbarType {
    SUCCESS, ERROR, WARNING
}
