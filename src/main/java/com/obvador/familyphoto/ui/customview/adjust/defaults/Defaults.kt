package com.obvador.familyphoto.ui.customview.adjust.defaults

/**
 * An interface that provides a default preset value.
 */

interface Defaults {

    /**
     * Provides the preset value.
     *
     * @return The preset value. by default is zero.
     */
    fun defaultValue(): Int = 0
}
