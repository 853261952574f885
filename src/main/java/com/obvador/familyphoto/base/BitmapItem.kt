/*
 * Pairs a bitmap with an integer index as a SealedBase item.
 */
package com.obvador.familyphoto.base

import android.graphics.Bitmap

class BitmapItem(val bitmap: Bitmap, val index: Int) : SealedBase()
