/*
 * Declares a Koin module that builds one Room database, takes its three DAOs from it, and
 * registers preferences, a Gson instance, three repositories and a SavedStateHandle as singletons.
 * Koin creates each single on its first request, and each get() is resolved by the type its
 * parameter needs, so the declaration order here does not matter.
 */
package com.obvador.familyphoto.di

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.room.Room
import com.obvador.familyphoto.data.local.db.AppDatabase
import com.obvador.familyphoto.dao.CategoryDao
import com.obvador.familyphoto.dao.FrameDao
import com.obvador.familyphoto.dao.StickerDao
import com.obvador.familyphoto.pref.AppPreferences
import com.obvador.familyphoto.pref.PrefHelper
import com.obvador.familyphoto.source.repository.CategoryRepository
import com.obvador.familyphoto.source.repository.FrameRepository
import com.obvador.familyphoto.source.repository.StickerRepository
import com.obvador.familyphoto.source.repository.impl.CategoryRepositoryImpl
import com.obvador.familyphoto.source.repository.impl.FrameRepositoryImpl
import com.obvador.familyphoto.source.repository.impl.StickerRepositoryImpl
import com.google.gson.Gson
import org.koin.core.module.Module
import org.koin.dsl.module

// Singletons for the database, its DAOs, preferences and repositories.
private val databaseModule = module {

    // Unqualified String single, so the get() that asks for a String in createDatabase receives
    // this name.
    single {
        getDatabaseName()
    }

    // Both arguments are resolved by type, giving the name String and a Context.
    single {
        createDatabase(get(), get())
    }

    single {
        provideFrameDao(get())
    }

    single {
        provideStickerDao(get())
    }

    single {
        provideCategoryDao(get())
    }

    single<PrefHelper> {
        AppPreferences(get(), get())
    }

    single {
        Gson()
    }

    // Bound to the interface type, so consumers must ask for FrameRepository, not the Impl class.
    single<FrameRepository> {
        FrameRepositoryImpl(get(), get())
    }

    single<StickerRepository> {
        StickerRepositoryImpl(get(), get())
    }

    single<CategoryRepository> {
        CategoryRepositoryImpl(get(), get())
    }

    // A single handle is created empty and shared by every injection point.
    single {
        provideSavedStateHandle()
    }
}

fun provideSavedStateHandle(): SavedStateHandle {
    return SavedStateHandle()
}

/**
 * Exposes the private module for registration with Koin.
 */
fun getDatabaseModule(): Module {
    return databaseModule
}

/**
 * Room does not open the database file at build(); that happens on first DAO access.
 */
fun createDatabase(dbName: String, context: Context): AppDatabase {
    return Room.databaseBuilder(
        context,
        AppDatabase::class.java, dbName
    ).build()
}

fun provideFrameDao(appDatabase: AppDatabase): FrameDao {
    return appDatabase.getFrameDao()
}

fun provideStickerDao(appDatabase: AppDatabase): StickerDao {
    return appDatabase.getStickerDao()
}

fun provideCategoryDao(appDatabase: AppDatabase): CategoryDao {
    return appDatabase.getCategoryLocalStickerDao()
}

fun getDatabaseName(): String {
    return "DATABASE_NAME"
}
