/*
 * Declares two login steps, LANDING and then SIGN_IN, in that ordinal order.
 */
package com.pellero.ui.screens

enum class LoginStep { LANDING, SIGN_IN }
