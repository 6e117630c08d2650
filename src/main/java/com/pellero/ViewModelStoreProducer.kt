/*
 * Hands out the activity's ViewModelStore on each invocation, scoping ViewModels to that activity.
 */
package com.pellero

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProducer(
    private val activity: ComponentActivity
) : Function0<ViewModelStore> {
    override fun invoke()
    : ViewModelStore {
        return activity.viewModelStore
    }
}
