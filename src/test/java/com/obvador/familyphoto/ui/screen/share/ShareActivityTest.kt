package com.obvador.familyphoto.ui.screen.share

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.widget.ImageView
import com.obvador.familyphoto.MainApplication
import com.obvador.familyphoto.R
import com.obvador.familyphoto.utils.BindingAdapters
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** An editor's Save hands the picture to ShareActivity through MainApplication: it is written as PNG and can be shared. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareActivityTest {
    @After fun tearDown() { stopKoin() }

    private fun idleUntil(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    @Test fun savesThePictureUnderImagePathAndSharesIt() {
        BindingAdapters.lastClickTime = 0
        MainApplication.sInstance.bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val activity = Robolectric.buildActivity(ShareActivity::class.java).setup().get()
        val preview = activity.findViewById<ImageView>(R.id.imgPreview)
        idleUntil { preview.drawable != null }

        val dir = File(Environment.getExternalStorageDirectory(), activity.getString(R.string.image_path))
        val png = dir.listFiles { f -> f.name.endsWith(".png") }!!.single()
        val saved = BitmapFactory.decodeFile(png.path)
        assertEquals(60, saved.width)
        assertEquals(Color.RED, saved.getPixel(10, 10))

        activity.findViewById<android.view.View>(R.id.iv_share_other).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(Uri.fromFile(png), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }
}
