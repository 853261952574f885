/*
 * Enumerates the screen kinds that multiselector code tells apart.
 */
package com.obvador.familyphoto.ui.screen.multiselector;

public enum ScreenType {
    FRAME, FREESTYLE, ADDFRAME, CUTOUTCHOOSE, CUTOUT, CUTOUTSTYLE, CUTOUTADDIMAGE, CUTOUTEFFECT, EDITPHOTO
}
