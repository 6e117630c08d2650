/*
 * Referral outcome limited to three values: Valid, Invalid or SameDevice.
 */
package com.pellero.viewmodel

enum class ReferralResult {
    Valid,
    Invalid,
    SameDevice
}
