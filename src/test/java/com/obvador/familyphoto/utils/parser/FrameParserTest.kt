/*
 * Checks how FrameParser turns frame coordinates into SubFrameItem slots. The cases are server
 * frames, saved frames with missing or empty data, and saved JSON in the same list form as the
 * server's.
 */
package com.obvador.familyphoto.utils.parser

import android.app.Application
import com.obvador.familyphoto.data.model.Frame
import com.obvador.familyphoto.data.model.SubFrameItem
import com.obvador.familyphoto.data.remote.response.DataCoordinates
import com.obvador.familyphoto.data.remote.response.MoreFrame
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FrameParserTest {
    private val parser = FrameParser(RuntimeEnvironment.getApplication())

    @Test fun moreFrameCoordinatesBecomeSlotPercentages() {
        val frame = MoreFrame(id = "1", dataCoordinates = listOf(DataCoordinates("40-60, 240-60, 40-360", "140-210")), isDownload = 0)
        // Both coordinate expectations in this file fit a 400 by 600 area: offsets 40 and 60 give
        // 10, and spans 200 and 300 give 50.
        assertEquals(listOf(SubFrameItem(50f, 10f, 10f, 50f)), parser.parseMoreFrame(frame).listSubFrame)
    }

    @Test fun frameWithoutCoordinatesGetsOneInsetSlot() {
        // Null, an empty string and an empty JSON array all fall back to the same single inset
        // slot.
        for (data in listOf(null, "", "[]")) {
            val frame = Frame(urlThumb = "thumb", dataCoordinate = data)
            assertEquals(listOf(SubFrameItem(99f, 1f, 1f, 99f)), parser.parseFrame(frame).listSubFrame)
        }
    }

    @Test fun savedFrameJsonIsParsedLikeTheServerList() {
        val frame = Frame(urlThumb = "thumb", dataCoordinate = """[{"data":"0-0, 200-0, 0-300"},{"data":"200-300, 400-300, 200-600"}]""")
        assertEquals(
            listOf(SubFrameItem(50f, 0f, 0f, 50f), SubFrameItem(50f, 50f, 50f, 50f)),
            parser.parseFrame(frame).listSubFrame
        )
    }
}
