/*
 * Holds an optional list of SubFrameItem with value equality, so two instances are equal when
 * their lists are equal or both are null.
 */
package com.obvador.familyphoto.data.model.frame

import com.obvador.familyphoto.data.model.SubFrameItem

class FrameRes(var listSubFrame: List<SubFrameItem>? = null) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FrameRes) return false

        if (listSubFrame != other.listSubFrame) return false

        return true
    }

    override fun hashCode(): Int {
        // A null list hashes to 0, which keeps hashing consistent with equals treating two nulls
        // as equal.
        return listSubFrame?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "FrameRes(listSubFrame=$listSubFrame)"
    }
}
