package com.obvador.familyphoto.source.repository

/**
 * The sticker repository (StickerRepositoryImpl); it declares no calls.
 */
interface StickerRepository
