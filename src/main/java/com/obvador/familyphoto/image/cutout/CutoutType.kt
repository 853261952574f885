/*
 * Four placement modes a cut-out subject can take; each constant's ordinal follows its declaration
 * order.
 */
package com.obvador.familyphoto.image.cutout

/**
 * How a cut-out subject is placed: on the first bundled scene (inside), alone (outside), on a
 * bundled scene picked in the cutout picker (local), or added to the open cutout screen (add more).
 */
enum class CutoutType {
    CUT_INSIDE, CUT_OUTSIDE, CUT_LOCAL, CUT_ADD_MORE
}
