/*
 * Builds the Koin module filled by AppModule, with eager creation and overriding both off.
 */
package com.obvador.familyphoto.di

import org.koin.dsl.module

val module = module(false, false, AppModule::defineModule)
