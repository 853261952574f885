/*
 * A Robolectric test of the text editor inside the freestyle editor. It uses shared freestyle
 * helpers to open on one red photo, find canvas stickers, save and read colours. The test opens
 * the text fragment from the menu, sets text, font, colour and shadow through its controls, then
 * checks the sticker's text item, its position and that its ink appears in the saved picture. It
 * then reopens the same sticker for editing. Fixed screen qualifiers keep canvas size and density
 * the same on every run, and the centring and pixel checks rely on that.
 */
package com.obvador.familyphoto.ui.screen.font

import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import androidx.viewpager.widget.ViewPager
import com.obvador.familyphoto.R
import com.obvador.familyphoto.data.model.`object`.model.NagivateType
import com.obvador.familyphoto.ui.customview.StickerViewEdit
import com.obvador.familyphoto.ui.customview.template.TVFreeStyle
import com.obvador.familyphoto.ui.screen.freestyle.FreeStyleActivity
import com.obvador.familyphoto.ui.screen.freestyle.isCentredOn
import com.obvador.familyphoto.ui.screen.freestyle.find
import com.obvador.familyphoto.ui.screen.freestyle.idleUntil
import com.obvador.familyphoto.ui.screen.freestyle.menu
import com.obvador.familyphoto.ui.screen.freestyle.openFreestyle
import com.obvador.familyphoto.ui.screen.freestyle.photo
import com.obvador.familyphoto.ui.screen.freestyle.save
import com.obvador.familyphoto.ui.screen.freestyle.colours
import com.obvador.familyphoto.utils.BindingAdapters
import com.rtugeek.android.colorseekbar.ColorSeekBar
import java.io.File
import java.time.Duration
import kotlin.math.abs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The freestyle editor's Text: type, pick font, colour and shadow, Done puts it on the canvas; edit it again. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w393dp-h851dp-xxhdpi")
class TextFragmentTest {
    /**
     * Clears the last recorded tap so the first guarded click in each test is not dropped.
     */
    @Before fun setUp() { BindingAdapters.lastClickTime = 0 }

    @After fun tearDown() { stopKoin() }

    private fun open(): FreeStyleActivity = openFreestyle(listOf(photo("text0", Color.RED))).get()

    /**
     * Waits until the TextFragment under its tag is resumed and not being removed. The removal
     * check keeps an editor still closing after a previous Done from being taken for the new one,
     * which matters on the second call.
     */
    private fun FreeStyleActivity.editor(): TextFragment {
        var fragment: TextFragment? = null
        idleUntil {
            (supportFragmentManager.findFragmentByTag(TextFragment.tag) as TextFragment?)
                ?.takeIf { it.isResumed && !it.isRemoving }?.also { fragment = it } != null
        }
        // The editor asks for the keyboard 100 ms after it resumes; the user types after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return fragment!!
    }

    @Test fun addTextWithFontColourShadowThenEditIt() {
        val activity = open()
        val canvas = activity.findViewById<TVFreeStyle>(R.id.tv_freestyle)
        val before = canvas.find(StickerViewEdit::class.java).size
        activity.menu(NagivateType.TEXT)
        val editor = activity.editor()
        val view = editor.requireView()

        // Done with no text: the code's message, and the editor stays.
        view.findViewById<View>(R.id.ivDone).performClick()
        assertEquals(activity.getString(R.string.msg_text_failed), ShadowToast.getTextOfLatestToast())

        // The idle runs tasks posted by the text change before the next control is used.
        view.findViewById<EditText>(R.id.edt_content).setText("Hello")
        shadowOf(Looper.getMainLooper()).idle()
        view.findViewById<View>(R.id.ivFontStyle).performClick()
        val pager = view.findViewById<ViewPager>(R.id.text_font_view_pager)
        // The font pager's buttons appear only after looper work, so button_font_1 is awaited
        // before the click.
        idleUntil { pager.findViewById<View>(R.id.button_font_1) != null }
        pager.findViewById<View>(R.id.button_font_1).performClick()
        view.findViewById<View>(R.id.ivColor).performClick()
        // Colour bar position 30 and shadow offset 80 are the values asserted later as
        // colorSeekbar and colorShadowSeekbarOffset.
        view.findViewById<ColorSeekBar>(R.id.text_seek_bar_color).setColorBarPosition(30)
        view.findViewById<View>(R.id.ivShadow).performClick()
        view.findViewById<SeekBar>(R.id.text_seek_bar_shadow_offset).progress = 80
        shadowOf(Looper.getMainLooper()).idle()

        view.findViewById<View>(R.id.ivDone).performClick()
        // Waits for exactly one more StickerViewEdit than before, so stickers already on the
        // canvas are not counted.
        idleUntil { canvas.find(StickerViewEdit::class.java).size == before + 1 }
        // single fails if more than one sticker carries a text item.
        val sticker = canvas.find(StickerViewEdit::class.java).single { it.textItem != null }
        assertEquals("Hello", sticker.textItem!!.text)
        // button_font_1 selects entry 1 of AdCounter.fonts, stored with the "fonts/" asset prefix.
        assertEquals("fonts/" + com.obvador.familyphoto.AdCounter.fonts[1], sticker.textItem!!.font)
        assertEquals(30, sticker.textItem!!.colorSeekbar)
        assertEquals(80, sticker.textItem!!.colorShadowSeekbarOffset)
        // Done also leaves a MY_TEXT folder in external storage.
        assertTrue(File(Environment.getExternalStorageDirectory(), "MY_TEXT").isDirectory)
        // It starts at the canvas's centre, and its ink is in the saved picture.
        assertTrue(sticker.isCentredOn(canvas))
        val text = sticker.stickerBitmap
        // Collects every pixel of the sticker's bitmap, keeps nearly opaque ones (alpha above
        // 240), and takes the most frequent colour as the text's ink, so faint edge pixels do not
        // decide it.
        val ink = (0 until text.width).flatMap { x -> (0 until text.height).map { y -> text.getPixel(x, y) } }
            .filter { Color.alpha(it) > 240 }.groupingBy { it }.eachCount().maxByOrNull { it.value }!!.key
        // The saved picture passes if any of its colours lies within 7 of the ink on each of red,
        // green and blue.
        assertTrue(activity.save().colours().any { c ->
            listOf(Color::red, Color::green, Color::blue).all { abs(it(c) - it(ink)) < 8 }
        })

        // The sticker's edit handle opens the editor again with its text; Done replaces it in place.
        sticker.operationListener!!.onEdit(sticker)
        val again = activity.editor()
        val edit = again.requireView().findViewById<EditText>(R.id.edt_content)
        assertEquals("Hello", edit.text.toString())
        edit.setText("Bye")
        shadowOf(Looper.getMainLooper()).idle()
        again.requireView().findViewById<View>(R.id.ivDone).performClick()
        // The same sticker object takes the new text, and a count still at before + 1 shows the
        // edit replaced it rather than adding another.
        idleUntil { sticker.textItem!!.text == "Bye" }
        assertEquals(before + 1, canvas.find(StickerViewEdit::class.java).size)
    }
}
