package com.pellero.ui.screens

import android.content.Context
import android.widget.Toast

/** A short toast, for screens that hold only a Context. */
fun showToast(context: Context, msg: String) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}
