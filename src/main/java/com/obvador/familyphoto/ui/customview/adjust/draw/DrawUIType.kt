/*
 * Two fixed modes with no extra data; callers switch on the value.
 */
package com.obvador.familyphoto.ui.customview.adjust.draw

/** Which tool set a draw menu shows: the photo editor's pen, colour and eraser, or the cutout brush's. */
enum class DrawUIType {
    DRAW, CUTOUTCHOOSEDRAW
}
