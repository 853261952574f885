package com.obvador.familyphoto.ui.customview.adjust.property

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A read-write property that is bounded between two values: [min] and [max].
 */
open class BoundedProperty<R, T : Comparable<T>>(
    original: T,
    private val min: T,
    private val max: T,
    private val innerProperty: ReadWriteProperty<R, T>
) : ReadWriteProperty<R, T> {

    /**
     * @param original The original property value.
     * @param min The lower-bound of the property.
     * @param max The upper-bound of the property.
     * @param initialValue The initial property value.
     */
    constructor(
        original: T,
        min: T,
        max: T,
        initialValue: T
    ) : this(original, min, max, StoredProperty(initialValue))

    /**
     * Reads are not clamped. An initialValue outside min..max is stored unchecked and read back as
     * is until the first set.
     */
    override fun getValue(thisRef: R, property: KProperty<*>): T {
        return innerProperty.getValue(thisRef, property)
    }

    /**
     * With min 0 and max 100, setting 150 stores 100 and setting -5 stores 0.
     */
    override fun setValue(thisRef: R, property: KProperty<*>, value: T) {
        // Always set the delegate value to be within the bounds of this property.
        when {
            value < min -> innerProperty.setValue(thisRef, property, min)
            value > max -> innerProperty.setValue(thisRef, property, max)
            else -> innerProperty.setValue(thisRef, property, value)
        }
    }
}
