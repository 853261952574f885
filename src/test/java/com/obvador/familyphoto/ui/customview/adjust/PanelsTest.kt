/*
 * Drives the freestyle editor end to end under Robolectric with native graphics. Each test opens
 * the activity on two solid-colour photos, waits until the filter registry has loaded, opens a
 * panel from the bottom menu, and taps or drags its views through their real listeners. The result
 * is then checked in three places that must agree: the view model's config, the stored model of
 * the selected photo, and the GPU filter chain CacheFilterBuilder builds from that model. Koin is
 * stopped after each test so the next activity can start it again.
 */
package com.obvador.familyphoto.ui.customview.adjust

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import com.library.photo.frame.filter.FilterTools
import com.obvador.familyphoto.R
import com.obvador.familyphoto.data.model.AdjustParams
import com.obvador.familyphoto.data.model.`object`.model.FilterType
import com.obvador.familyphoto.data.model.`object`.model.NagivateType
import com.obvador.familyphoto.data.model.`object`.model.RatioType
import com.obvador.familyphoto.ui.customview.SegmentedView
import com.obvador.familyphoto.ui.customview.StickerViewEdit
import com.obvador.familyphoto.ui.customview.template.TVFreeStyle
import com.obvador.familyphoto.ui.customview.template.cache.CacheFilterBuilder
import com.obvador.familyphoto.ui.screen.freestyle.FreeStyleActivity
import com.obvador.familyphoto.ui.screen.freestyle.isCentredOn
import com.obvador.familyphoto.ui.screen.freestyle.find
import com.obvador.familyphoto.ui.screen.freestyle.idleUntil
import com.obvador.familyphoto.ui.screen.freestyle.menu
import com.obvador.familyphoto.ui.screen.freestyle.openFreestyle
import com.obvador.familyphoto.ui.screen.freestyle.photo
import com.obvador.familyphoto.ui.screen.freestyle.shownPanel
import com.obvador.familyphoto.ui.screen.freestyle.tap
import com.obvador.familyphoto.ui.screen.multiselector.MultiselectorActivity
import com.obvador.familyphoto.utils.BindingAdapters
import java.io.File
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The freestyle editor's panels, opened from its bottom menu: filter, adjust (with tint), ratio, sticker. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PanelsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * lastClickTime is shared state that outlives a test; zeroing it starts every test from the
     * same click timing.
     */
    @Before fun setUp() { BindingAdapters.lastClickTime = 0 }

    @After fun tearDown() { stopKoin() }

    private fun open(): FreeStyleActivity =
        openFreestyle(listOf(photo("panel0", Color.RED), photo("panel1", Color.BLUE))).get().also { idleUntil { filtersLoaded() } }

    /**
     * runCatching turns any exception while reading the registry into false, so idleUntil keeps
     * waiting instead of failing.
     */
    private fun filtersLoaded() =
        runCatching { com.library.photo.frame.filter.FilterManager.FilterRegistry.filters.isNotEmpty() }.getOrDefault(false)

    /**
     * A reified shortcut for the Class-taking find, so calls read canvas.find<StickerViewEdit>().
     */
    private inline fun <reified T : View> View.find(): List<T> = find(T::class.java)

    /**
     * Replays a drag on the shadow's listener in the order a real touch gives: start tracking, a
     * progress change flagged as from the user, stop tracking. Setting progress first keeps the
     * bar in step with what the listener is told. Idling the looper then runs whatever the
     * listener posted.
     */
    private fun SeekBar.drag(to: Int) {
        val listener = shadowOf(this).onSeekBarChangeListener
        listener.onStartTrackingTouch(this)
        progress = to
        listener.onProgressChanged(this, to, true)
        listener.onStopTrackingTouch(this)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun filterTapAndStrengthAreWhatTheRenderIsGiven() {
        val activity = open()
        activity.menu(NagivateType.FILTER)
        val panel = activity.shownPanel<AdjustFilterView>()

        // The tap goes through the adapter's click handling; the config must then hold that very
        // list item.
        panel.rv_bottom.tap(3, R.id.iv_filter)
        val chosen = panel.listFunction[3]
        val vm = activity.getViewModel()
        assertSame(chosen, vm.config.filter)

        panel.findViewById<SeekBar>(R.id.sb_strength).drag(40)
        assertEquals(40, vm.config.filter!!.progress)

        // The stored model of the edited photo renders with the LUT of the tapped item
        // ("Bleached" = inshot_3) at the dragged strength.
        val model = vm.bitmapManager.getModelAt(false, vm.selectedIndex)
        // The strength of 40 is stored unchanged on the model and reaches the lookup filter as an
        // intensity of 0.4, that is 40 divided by 100.
        assertEquals(3, model.filter!!.pos)
        assertEquals(40, model.filter!!.progress)
        val lut = CacheFilterBuilder(activity).buildFilters(model).filters.filterIsInstance<GPUImageLookupFilter>().single()
        // List position 3 pairs with index 2 of thumbResIds, one lower. Comparing a single pixel
        // is enough to tell which LUT image was loaded.
        val expected = BitmapFactory.decodeResource(activity.resources, FilterTools.thumbResIds[2])
        assertEquals(expected.getPixel(0, 0), lut.bitmap.getPixel(0, 0))
        // intensity is private in the lookup filter, so it is read by reflection.
        val intensity = GPUImageLookupFilter::class.java.getDeclaredField("intensity").apply { isAccessible = true }
        assertEquals(0.4f, intensity.getFloat(lut), 0.001f)
    }

    @Test fun adjustSliderTintAndDefault() {
        val activity = open()
        activity.menu(NagivateType.ADJUST)
        val panel = activity.shownPanel<AdjustView>()
        val vm = activity.getViewModel()

        // Items are found by adjustType rather than by position.
        panel.rv_bottom.tap(panel.listFunction.indexOfFirst { it.adjustType == FilterType.BRIGHTEN }, R.id.img_bottom)
        panel.findViewById<SeekBar>(R.id.sb_strength).drag(70)
        // A slider value of 70 is stored with no colour segment, shown back on the adjustable
        // view, and built into the chain as a brightness of 0.12.
        assertEquals(AdjustParams(70, null), vm.config.adjust!![FilterType.BRIGHTEN])
        assertEquals(70, panel.adjustableView.brightenValue)
        val group: GPUImageFilterGroup = CacheFilterBuilder(activity).buildFilters(vm.bitmapManager.getModelAt(false, vm.selectedIndex))
        val brightness = GPUImageBrightnessFilter::class.java.getDeclaredField("brightness").apply { isAccessible = true }
        assertEquals(0.12f, brightness.getFloat(group.filters.filterIsInstance<GPUImageBrightnessFilter>().single()), 0.001f)

        // Tint: the colour segment 2 of the highlight tab at the bar's 50.
        panel.rv_bottom.tap(panel.listFunction.indexOfFirst { it.adjustType == FilterType.TINTHL }, R.id.img_bottom)
        // Clicking the third child selects segment index 2. No drag happens, so the stored
        // strength is the bar's starting value.
        val segments = activity.shownPanel<SegmentedView>()
        segments.getChildAt(2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AdjustParams(50, 2), vm.config.adjust!![FilterType.TINTHL])

        // DEFAULT clears every adjustment and puts the values back.
        panel.rv_bottom.tap(panel.listFunction.indexOfFirst { it.adjustType == FilterType.DEFAULT }, R.id.img_bottom)
        // DEFAULT leaves an empty map rather than null, and the brightness shown goes back to 50.
        assertEquals(0, vm.config.adjust!!.size)
        assertEquals(50, panel.adjustableView.brightenValue)
    }

    @Test fun ratioTappedInTheListShapesTheCanvas() {
        val activity = open()
        activity.menu(NagivateType.RATIO)
        val panel = activity.shownPanel<RatioView>()
        // RATIO11 is looked up by type; height over width in the canvas's layout params must then
        // be within 0.06 of 1.
        panel.rv_bottom.tap(panel.listFunction.indexOfFirst { it.type == RatioType.RATIO11 }, R.id.imgRatio)
        val params = activity.findViewById<TVFreeStyle>(R.id.tv_freestyle).layoutParams
        assertEquals(1f, params.height.toFloat() / params.width, 0.06f)
    }

    /**
     * A fixed screen of 393 by 851 dp at xxhdpi gives the canvas a definite size for the centring
     * check.
     */
    @Config(qualifiers = "w393dp-h851dp-xxhdpi")
    @Test fun stickerFromACategoryAndFromTheGallery() {
        val activity = open()
        val canvas = activity.findViewById<TVFreeStyle>(R.id.tv_freestyle)
        // Counted before opening the panel; the waits below compare against this count.
        val before = canvas.find<StickerViewEdit>().size
        activity.menu(NagivateType.STICKER)
        val panel = activity.shownPanel<StickerView>()

        // The first real category ("1") is shown; its first sticker goes on the canvas.
        assertEquals(2, panel.listFunction.size)
        panel.rv_sticker.tap(0, R.id.image_view)
        idleUntil { canvas.find<StickerViewEdit>().size == before + 1 }
        // It starts at the canvas's centre.
        assertTrue(canvas.find<StickerViewEdit>().last().isCentredOn(canvas))

        // "Magic" (the second cell) picks a gallery photo, which becomes a sticker too.
        panel.rv_category.tap(1, R.id.img_category)
        // The Magic cell must start MultiselectorActivity for a result, and the recorded intent is
        // answered below.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MultiselectorActivity::class.java.name, pick.intent.component!!.className)
        // An 80 by 80 green PNG in the cache dir serves as the picked photo; its path goes back
        // under key_path.
        val photo = File(app.cacheDir, "magic.png").apply {
            outputStream().use {
                Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
                    .compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("key_path", photo.absolutePath))
        // The gallery photo must add a second sticker on top of the count taken before.
        idleUntil { canvas.find<StickerViewEdit>().size == before + 2 }
    }
}
