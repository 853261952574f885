package com.obvador.familyphoto.base

/**
 * Root of the screens' state and event classes; open so that sealed roots in other packages can
 * extend it.
 */
abstract class BaseState
