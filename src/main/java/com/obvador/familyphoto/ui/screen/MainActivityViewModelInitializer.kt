/*
 * Wraps Koin's getViewModel as a no-argument function so it can back a Kotlin lazy, fetching
 * MainViewModel from the owner's store with the given qualifier and parameters. If the owner is
 * not also a ViewModelStoreOwner, the cast throws.
 */
package com.obvador.familyphoto.ui.screen

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class MainActivityViewModelInitializer(
  private val owner: LifecycleOwner,
  private val qualifier: Qualifier?,
  private val parameters: ParametersDefinition?
) : Function0<ViewModel> {
  override fun invoke(): ViewModel {
    return (owner as ViewModelStoreOwner).getViewModel(qualifier, clazz = MainViewModel::class, parameters = parameters)
  }
}
