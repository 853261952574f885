package com.obvador.familyphoto.ui.customview.template.range

import com.obvador.familyphoto.ui.customview.adjust.property.BoundedProperty

/**
 * Property with a [maxValue] and [minValue] range
 * Changing the value automatically call for render if new value is different from current value
 */
class RangeProperty<T : Comparable<T>>(defaultValue: T, minValue: T, maxValue: T, val titleRes: Int = 0)
    : BoundedProperty<AdjustableView, T>(defaultValue, minValue, maxValue, ObservableProperty(defaultValue))
