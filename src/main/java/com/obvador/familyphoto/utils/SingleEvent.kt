/*
 * Wraps MutableLiveData with a pending flag so a value is delivered only once.
 */
package com.obvador.familyphoto.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * LiveData for one-off events: each value set reaches an observer once, so a re-created screen
 * does not see the old event again.
 */
class SingleEvent<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // compareAndSet lets only the first delivery after a set through; later observers, and
        // redelivery when a screen subscribes again, are skipped.
        super.observe(owner) { value ->
            if (pending.compareAndSet(true, false)) observer.onChanged(value)
        }
    }

    override fun setValue(value: T?) {
        // The flag is raised before super.setValue, because observers are called during that call.
        pending.set(true)
        super.setValue(value)
    }
}

fun SingleEvent<Unit>.fire() {
    value = Unit
}
