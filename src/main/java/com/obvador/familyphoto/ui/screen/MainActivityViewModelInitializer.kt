package com.obvador.familyphoto.ui.screen

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import k.a.c.k.a

class MainActivityViewModelInitializer(
  private val owner: LifecycleOwner,
  private val qualifier: a?,
  private val parameters: Function0<*>?
) : Function0<ViewModel> {
  override fun invoke(): ViewModel {
    return k.a.b.a.d.a.a.b(owner, MainViewModel::class, qualifier, parameters)
  }
}
