/*
 * A CutoutState variant with no fields, so only its type identifies it.
 */
package com.obvador.familyphoto.ui.screen.cutout.effect

class EmptyEffect : CutoutState()
