package com.obvador.familyphoto.ui.customview.adjust.property

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A read-write property that simply stores the value in memory upon calling [setValue].
 */

open class StoredProperty<R, T>(
    private var value: T,
) : ReadWriteProperty<R, T> {

    // The value the property was created with.
    private var initial: T = value

    /**
     * Returns the last value set, or the constructor value if none. The value ignores thisRef, so
     * one instance delegated by several properties shares a single value.
     */
    override fun getValue(thisRef: R, property: KProperty<*>): T {
        return value
    }

    override fun setValue(thisRef: R, property: KProperty<*>, value: T) {
        this.value = value
    }
}
