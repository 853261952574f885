/*
 * A delegated property for AdjustableView that stores a value and calls the view's renderCallback
 * whenever the value changes.
 */
package com.obvador.familyphoto.ui.customview.template.range

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Changing the value automatically call for render if new value is different from current value
 */
open class ObservableProperty<T>(initialValue: T) : ReadWriteProperty<AdjustableView, T> {
    override operator fun getValue(thisRef: AdjustableView, property: KProperty<*>): T {
        return currentValue
    }

    private var currentValue: T = initialValue
    val current: T
        get() = currentValue
    private val defaultValue: T = initialValue
    fun updateValue(thisRef: AdjustableView, newValue: T) {
        // Setting the same value again is ignored, so repeated assignments do not trigger extra
        // renders.
        if (newValue == currentValue) {
            return
        }
        currentValue = newValue
        thisRef.renderCallback()
    }

    override operator fun setValue(thisRef: AdjustableView, property: KProperty<*>, value: T) {
        updateValue(thisRef, value)
    }
}
