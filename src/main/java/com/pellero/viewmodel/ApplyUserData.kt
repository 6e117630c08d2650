/*
 * Publishes the given user model, or null, as the current user data.
 */
package com.pellero.viewmodel

import com.pellero.model.UserModel

fun AuthViewModel.applyUserData(currentModel: UserModel?) { _userData.value = currentModel }
