/*
 * Two-state flag given to the cutout screen to control its save prompt.
 */
package com.obvador.familyphoto.common.enums

/**
 * Whether the cutout screen asks inside/outside on save (a new cutout) or not (one more person
 * for the open cutout screen).
 */
enum class CutoutChooseType {
    CAN_CHOOSE_TYPE, CANT_CHOOSE_TYPE
}
