/*
 * Supplies the activity's default ViewModelProvider.Factory, reading it only when invoked rather
 * than at construction.
 */
package com.pellero

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelFactoryProducer(
    private val activity: ComponentActivity
) : Function0<ViewModelProvider.Factory> {
    override fun invoke()
    : ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
