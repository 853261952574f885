/*
 * Declares the Koin dependency graph. The app module registers the Android resources, the assets
 * and three template-cache services as singletons, each built through a factory function that
 * returns a concrete class typed as its interface. getModules then gives whatever starts Koin the
 * combined list of modules.
 */
package com.obvador.familyphoto.di

import android.content.Context
import com.obvador.familyphoto.ui.customview.template.cache.BitmapManager
import com.obvador.familyphoto.ui.customview.template.cache.EditCacheStore
import com.obvador.familyphoto.ui.customview.template.cache.CacheFilterBuilder
import com.obvador.familyphoto.ui.customview.template.cache.CollageLayoutBuilder
import com.obvador.familyphoto.ui.customview.template.cache.FilterManager
import com.obvador.familyphoto.ui.customview.template.cache.LayoutProvider
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

/**
 * Each single is built once and then reused. get() resolves by type, so createBitmapManager receives the
 * one FilterManager registered just above.
 */
private val appModule = module {
    single { androidApplication().resources }
    single { androidApplication().assets }
    // The Context argument is resolved by type from the container.
    single { createFilterManager(get()) }
    single { createBitmapManager(get(), get()) }
    single { createLayoutProvider(get()) }
}

fun createLayoutProvider(context: Context): LayoutProvider {
    return CollageLayoutBuilder(context)
}

/**
 * When called from the module, filterManager is the shared FilterManager singleton, so
 * EditCacheStore and its users work with one filter instance.
 */
fun createBitmapManager(context: Context, filterManager: FilterManager): BitmapManager {
    return EditCacheStore(context, filterManager)
}

fun createFilterManager(context: Context): FilterManager {
    return CacheFilterBuilder(context)
}

/**
 * The list is built once when the file initializes, and every call to getModules returns this same
 * instance.
 */
private val appModules = listOf(
    appModule,
    NetworkModule.getModule(),
    getDatabaseModule(),
    module
)

fun getModules() = appModules
