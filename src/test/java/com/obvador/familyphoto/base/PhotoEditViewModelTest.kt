/*
 * Checks PhotoEditViewModel's error handling on a bare subclass, using a lifecycle owner that is
 * always resumed so LiveData observers get values at once. Each error goes through startPreparing
 * and then handleError, launched on viewModelScope and run by idling the main looper. The tests
 * then read the one-shot events, the message and the preparing flag the model exposes.
 */
package com.obvador.familyphoto.base

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.viewModelScope
import com.obvador.familyphoto.ui.screen.freestyle.idleUntil
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PhotoEditViewModelTest {
    /**
     * An empty subclass, so the model can be constructed directly here.
     */
    private class Model : PhotoEditViewModel()

    private val owner = object : LifecycleOwner {
        /**
         * RESUMED is set at creation, so observe delivers at once without any lifecycle events
         * being driven.
         */
        val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override val lifecycle: Lifecycle get() = registry
    }

    private fun handle(model: Model, e: Throwable) {
        model.startPreparing()
        // handleError switches to Main: launched there, it runs when the main looper idles.
        model.viewModelScope.launch { model.handleError(e) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun errorsBecomeEventsOrAMessageAndEndPreparing() {
        val model = Model()
        var noNetwork = 0
        var timeout = 0
        model.noNetworkEvent.observe(owner) { noNetwork++ }
        model.timeoutEvent.observe(owner) { timeout++ }

        // One call per error type. UnknownHostException fires noNetworkEvent,
        // SocketTimeoutException fires timeoutEvent, and any other IOException puts its text into
        // message. Every path ends with preparing false.
        handle(model, UnknownHostException("host"))
        handle(model, SocketTimeoutException("slow"))
        handle(model, IOException("offline"))

        assertEquals(1, noNetwork)
        assertEquals(1, timeout)
        assertEquals("offline", model.message.value)
        assertFalse(model.preparing.value!!)
    }

    @Test fun aFailingBlockOrLoadReachesHandleErrorAndEndsPreparing() {
        val model = Model()
        // launchSafely must route the thrown exception to handleError, giving the same message and
        // preparing state as a direct call.
        model.launchSafely { throw IOException("offline") }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("offline", model.message.value)
        assertFalse(model.preparing.value!!)

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A file that does not exist must also end preparing; idleUntil waits because the load
        // does not finish within the call.
        model.loadBitmap(File(activity.cacheDir, "missing.jpg").path, 0, 255, activity)
        idleUntil { model.preparing.value == false }
        assertFalse(model.preparing.value!!)
    }

    @Test fun aSingleEventIsDeliveredOnceEvenToALateObserver() {
        val model = Model()
        handle(model, UnknownHostException("host"))
        var first = 0
        var second = 0
        // Both observers attach after the event fired. The first still receives it; the second
        // gets nothing because the event is already consumed.
        model.noNetworkEvent.observe(owner) { first++ }
        model.noNetworkEvent.observe(owner) { second++ }
        assertEquals(1, first)
        assertEquals(0, second)
    }
}
