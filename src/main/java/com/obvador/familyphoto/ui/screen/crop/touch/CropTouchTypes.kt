/*
 * The class has no members of its own and only namespaces the enum, which is referenced as
 * CropTouchTypes.DisplayType.
 */
package com.obvador.familyphoto.ui.screen.crop.touch

/** How CropViewTouch places its bitmap. */
class CropTouchTypes {
    enum class DisplayType { NONE, FIT_TO_SCREEN }
}
