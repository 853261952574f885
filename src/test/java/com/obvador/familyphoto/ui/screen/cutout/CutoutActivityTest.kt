/*
 * Robolectric tests that drive CutoutActivity through its menu and panel callbacks rather than
 * real touches, then check the views those callbacks fill. Each test builds the activity from
 * intent extras: the cut type and, for bundled scenes, a scene index. The held bitmap on
 * MainApplication carries a cut person in and the saved picture out. Every step that loads an
 * image is followed by a wait on the view it changes, using a polling helper that advances the
 * main looper clock. Koin is stopped after each test so the next setup can start it again.
 */
package com.obvador.familyphoto.ui.screen.cutout

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.FrameLayout
import android.widget.ImageView
import com.library.photo.frame.collage.model.EmptyImageSource
import com.obvador.familyphoto.MainApplication
import com.obvador.familyphoto.R
import com.obvador.familyphoto.data.model.`object`.model.NagivateType
import com.obvador.familyphoto.data.model.`object`.model.NavigateModel
import com.obvador.familyphoto.image.cutout.CutoutType
import com.obvador.familyphoto.ui.customview.adjust.FrameCustomView
import com.obvador.familyphoto.ui.customview.adjust.StylePanel
import com.obvador.familyphoto.ui.customview.template.TVCutout
import com.obvador.familyphoto.ui.screen.blurbg.BackgroundFragment
import com.obvador.familyphoto.ui.screen.freestyle.drawnOnTheMainThreadDuring
import com.obvador.familyphoto.ui.screen.multiselector.MultiselectorActivity
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType
import com.obvador.familyphoto.ui.screen.share.ShareActivity
import com.obvador.familyphoto.utils.BindingAdapters
import com.obvador.familyphoto.utils.frameassets.EditorMenus
import com.obvador.familyphoto.utils.frameassets.FrameAssets
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import org.robolectric.shadows.ShadowToast

/** Jobs 3 and 5: more persons, another scene, a styled face, a background; Save needs enough persons. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CutoutActivityTest {
    @After fun tearDown() = stopKoin()

    /**
     * Polls up to 250 times. Each miss sleeps 20 ms of real time, which lets work on other threads
     * progress, and then advances the main looper by 50 ms, running tasks due by then. That is 250
     * × 20 ms = 5 s of sleeping and 12.5 s of looper time before the final assertTrue reports a
     * timeout.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(250) { if (condition()) return; Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        assertTrue("condition not met in time", condition())
    }

    /**
     * Builds a 40 × 60 ARGB bitmap of one colour to serve as a cut person; a single colour keeps
     * pixel and identity checks simple.
     */
    private fun person(color: Int) = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /**
     * The cut type always travels under key_cutout_type, and key_index_background is added only
     * when index is non-null, so CUT_INSIDE and CUT_OUTSIDE runs carry no scene index. setup()
     * takes the activity through create, start and resume and makes it visible.
     */
    private fun open(type: CutoutType, index: Int? = null): CutoutActivity {
        val intent = Intent().putExtra("key_cutout_type", type)
        index?.let { intent.putExtra("key_index_background", it) }
        return Robolectric.buildActivity(CutoutActivity::class.java, intent).setup().get()
    }

    /**
     * Feeds the bottom-menu listener a NavigateModel carrying just the type, in place of tapping a
     * menu item.
     */
    private fun tap(activity: CutoutActivity, type: NagivateType) =
        activity.onTextChanged(NavigateModel("", null, type))

    @Test fun personsSceneStyleAndBackgroundAreEdited() {
        // Scene index 1 of the bundled scenes; the wait below holds until that scene's image is on
        // iv_background.
        val activity = open(CutoutType.CUT_LOCAL, 1)
        val scene = activity.findViewById<ImageView>(R.id.iv_background)
        waitFor { scene.drawable != null }
        val persons = activity.findViewById<FrameLayout>(R.id.fv_sticker)

        // Add another person: the gallery picker in CUTOUTADDIMAGE mode, then the cut comes back.
        tap(activity, NagivateType.ADDPHOTO)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MultiselectorActivity::class.java.name, pick.intent.component!!.className)
        assertEquals(ScreenType.CUTOUTADDIMAGE, pick.intent.getSerializableExtra("SCREEN_TYPE"))
        // The new person goes into the held bitmap before the result is delivered, because the
        // result intent itself carries no data.
        MainApplication.sInstance.bitmap = person(Color.BLUE)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent())
        // fv_sticker starts empty on a bundled scene, so one child means the blue person was
        // placed.
        waitFor { persons.childCount == 1 }

        // Another scene from the scene strip.
        tap(activity, NagivateType.FRAME)
        waitFor { activity.findViewById<FrameLayout>(R.id.container_bottom).childCount == 1 }
        val strip = activity.findViewById<FrameLayout>(R.id.container_bottom).getChildAt(0) as FrameCustomView
        // Kept so the wait below can look for a different drawable object; the identity check sees
        // a replacement even if it looks alike.
        val before = scene.drawable
        // Takes the third cutout scene from the bundled assets and hands it to the strip's
        // callback as a downloaded frame.
        strip.frameCallbackMain.onFrameDownloaded(FrameAssets.loadCutoutFrames(activity.assets)[2])
        waitFor { scene.drawable !== before }

        // A kid's face gets a crown.
        tap(activity, NagivateType.STYLE)
        val full = activity.findViewById<FrameLayout>(R.id.container_full_without_toolbar)
        waitFor { full.childCount == 1 }
        val panel = full.getChildAt(0) as StylePanel
        // Finds the kid-boy style by its title resource; first throws if the list lacks it, which
        // fails the test early.
        val kid = EditorMenus.getStyleItems().first { it.titleResId == R.string.title_style_kid_boy }
        // The order is style, then a face part of that style, then the panel's first sticker. One
        // child in fv_sticker_style shows the sticker landed on the face.
        panel.styleCallback.onStyleSelected(kid)
        panel.partFaceCallback.onItemSelected(kid.faceParts[0])
        panel.stickerCallback.onStickerSelected(panel.listSticker[0])
        waitFor { activity.findViewById<FrameLayout>(R.id.fv_sticker_style).childCount == 1 }

        // A plain colour background from the background panel.
        tap(activity, NagivateType.BACKGROUND)
        // The background panel is a fragment found by tag, so the wait is on the fragment manager
        // rather than on a container's child count.
        waitFor { activity.supportFragmentManager.findFragmentByTag("BottomLayoutBackgroundFragment") != null }
        val backgrounds = activity.supportFragmentManager.findFragmentByTag("BottomLayoutBackgroundFragment") as BackgroundFragment
        // An EmptyImageSource with only a colour set represents a plain colour background. The
        // assertion below reads it back at once, without a wait.
        backgrounds.callback!!.onBackgroundSelected(EmptyImageSource().apply { color = Color.YELLOW })
        val bg = activity.findViewById<ImageView>(R.id.img_bg)
        assertEquals(Color.YELLOW, (bg.background as ColorDrawable).color)
    }

    @Test fun outsideShowsTheCutAlone() {
        val cut = person(Color.GREEN)
        // The same bitmap instance is held before opening, so assertSame below proves the activity
        // shows it as given rather than a redrawn copy.
        MainApplication.instance.bitmap = cut
        val activity = open(CutoutType.CUT_OUTSIDE)
        val shown = activity.findViewById<ImageView>(R.id.iv_background)
        waitFor { shown.drawable != null }
        assertSame(cut, (shown.drawable as BitmapDrawable).bitmap)
        // With CUT_OUTSIDE the cut is the whole picture, so no person sticker is placed.
        assertEquals(0, activity.findViewById<FrameLayout>(R.id.fv_sticker).childCount)
    }

    @Test fun saveNeedsEveryPersonThenSharesTheScene() {
        // Moves the last recorded tap far into the past so the first save click passes the tap
        // guard.
        BindingAdapters.lastClickTime = -10_000
        // The first scene needs one person; none is placed yet.
        val empty = open(CutoutType.CUT_LOCAL, 0)
        waitFor { empty.findViewById<ImageView>(R.id.iv_background).drawable != null }
        shadowOf(empty).clickMenuItem(R.id.action_save)
        assertEquals(empty.getString(R.string.require_face), ShadowToast.getTextOfLatestToast())

        // Inside: the cut person on the first scene.
        BindingAdapters.lastClickTime = -10_000
        MainApplication.instance.bitmap = person(Color.RED)
        // CUT_INSIDE places the held red person on the first scene without a picker, so one child
        // in fv_sticker is expected.
        val activity = open(CutoutType.CUT_INSIDE)
        waitFor { activity.findViewById<FrameLayout>(R.id.fv_sticker).childCount == 1 }
        // The save draws the on-screen view on the main thread only.
        activity.findViewById<TVCutout>(R.id.tv_cutout).drawnOnTheMainThreadDuring {
            shadowOf(activity).clickMenuItem(R.id.action_save)
            waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        }
        assertEquals(ShareActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The save replaces the held bitmap with the drawn scene. Its width matching tv_cutout's
        // width shows the on-screen view was drawn at its own size.
        val shared = MainApplication.instance.bitmap!!
        assertEquals(activity.findViewById<android.view.View>(R.id.tv_cutout).width, shared.width)
    }
}
