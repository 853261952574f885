/*
 * Sealed BaseState subtype; its direct subclasses must share this package and module.
 */
package com.obvador.familyphoto.base

sealed class SealedPageBase : BaseState() {
}
