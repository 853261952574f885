/*
 * Writes an enum as its ordinal; reading it back depends on the enum's declaration order staying
 * the same.
 */
package com.obvador.familyphoto.utils

import android.os.Bundle

/** Stores an enum under key as its ordinal; read back with Enum.values()[bundle.getInt(key)]. */
fun putEnum(bundle: Bundle, key: String, value: Enum<*>) {
    bundle.putInt(key, value.ordinal)
}
