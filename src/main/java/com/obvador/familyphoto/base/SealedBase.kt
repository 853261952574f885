/*
 * Makes SealedBase another name for SealedPageBase, so both refer to one type.
 */
package com.obvador.familyphoto.base

typealias SealedBase = SealedPageBase
