/*
 * Answers Resources.getText for the ids registered by pointAt and passes every other id to the
 * real implementation, so the two server URLs resolve to the test server while other strings stay
 * unchanged.
 */
package com.obvador.familyphoto.ui.screen.framepicker

import android.content.res.Resources
import com.obvador.familyphoto.R
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowResources
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/** Points the frame-server settings (api_base_url, network_check_url) at a test server: @Config(shadows = [...]). */
@Implements(Resources::class)
class SettingsShadow : ShadowResources() {
    @RealObject
    private lateinit var real: Resources

    @Implementation
    fun getText(id: Int): CharSequence = values[id] ?: reflector(Real::class.java, real).getText(id)

    @ForType(Resources::class)
    interface Real {
        @Direct
        fun getText(id: Int): CharSequence
    }

    companion object {
        /**
         * Kept in the companion, so entries persist across tests until pointAt overwrites them.
         */
        private val values = HashMap<Int, String>()

        fun pointAt(baseUrl: String) {
            values[R.string.api_base_url] = baseUrl
            values[R.string.network_check_url] = baseUrl
        }
    }
}
