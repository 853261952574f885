/*
 * Turns frame layout JSON into FrameRes objects that hold sub-rectangles in percent of the frame.
 * Each array element has a "data" string of "x-y" corner points separated by commas, given in a
 * 400 by 600 space. Each element becomes one SubFrameItem, built with height, left, top and width
 * in that argument order. parseMoreFrame first turns its model list back into JSON with Gson,
 * while parseFrame reads the JSON text stored on Frame. When there are no coordinates, each method
 * yields a single rectangle covering nearly the whole frame.
 */
package com.obvador.familyphoto.utils.parser

import android.content.Context

import com.google.gson.Gson
import com.obvador.familyphoto.data.model.Frame
import com.obvador.familyphoto.data.model.PointXY
import com.obvador.familyphoto.data.model.SubFrameItem
import com.obvador.familyphoto.data.model.frame.FrameRes
import com.obvador.familyphoto.data.remote.response.DataCoordinates
import com.obvador.familyphoto.data.remote.response.MoreFrame

import org.json.JSONArray
import org.json.JSONObject

class FrameParser(mContext: Context) {

    fun parseMoreFrame(moreFrame: MoreFrame): FrameRes {
        val b1 = FrameRes()
        var tempFrame: SubFrameItem

        // With no coordinates, one rectangle at 0,0 spans 99.9999 percent in both directions.
        if (moreFrame.dataCoordinates == null || moreFrame.dataCoordinates!!.isEmpty()) {
            b1.listSubFrame = mutableListOf<SubFrameItem>().apply {
                add( SubFrameItem(99.9999f,0f, 0f, 99.9999f))
            }
        } else {
            // Round-tripping through Gson lets model objects use the same JSON path as parseFrame.
            // This relies on Gson writing the points under the key "data".
            val geson = Gson().toJson(moreFrame.dataCoordinates)

            val jsonArray = JSONArray(geson)
            val listSubRect1 = ArrayList<SubFrameItem>()

            JsonUtils.forEachObject(jsonArray) { subPoint ->
                val dataCoordinates = parseDataCoordinates(subPoint)
                // A string such as "40-60, 240-60, 40-360" splits into three trimmed pairs, one
                // per point.
                val split = dataCoordinates.data?.split(",")?.map { it.trim() }
                val pointList = ArrayList<PointXY>()
                if (split != null) {
                    val iterator = split.iterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        // Only the first two parts of each pair are read. A pair with no "-"
                        // throws IndexOutOfBoundsException, a non-numeric part throws
                        // NumberFormatException, and both propagate to the caller.
                        val coordinate = next.split("-").map { it.trim() }
                        val point1 = PointXY(
                            coordinate[0].toFloat(), coordinate[1].toFloat()
                        )
                        pointList.add(point1)
                    }
                }
                //Frame size
                val frameW1 = 400f
                val frameH1 = 600f
                // Needs at least three points: point 0 is the top-left, point 1 gives the right
                // edge and point 2 gives the bottom edge. Further points are ignored, and fewer
                // than three throws. For "40-60, 240-60, 40-360", w=(240-40)/400=0.5,
                // h=(360-60)/600=0.5, x=0.1 and y=0.1, which gives SubFrameItem(50, 10, 10, 50).
                val w1 =
                    (pointList[1].pointX - pointList[0].pointX) / frameW1
                val h1 =
                    (pointList[2].pointY - pointList[0].pointY) / frameH1
                val x1 = pointList[0].pointX / frameW1
                val y1 = pointList[0].pointY / frameH1

                tempFrame = SubFrameItem(
                    h1 * 100, x1 * 100, y1 * 100, w1 * 100
                )
                listSubRect1.add(tempFrame)
            }
            b1.listSubFrame = listSubRect1
        }

        return b1
    }

    fun parseFrame(frame: Frame): FrameRes {
        val b1 = FrameRes()

        val listSubRect1 = mutableListOf<SubFrameItem>()
        // Null, empty or the literal "[]" gives one rectangle inset by 1 percent at the left and
        // top and 99 percent in size.
        if (frame.dataCoordinate == null || frame.dataCoordinate!!.isEmpty() || frame.dataCoordinate == "[]") {
            //mat tranh
            listSubRect1.add(
                SubFrameItem(
                    99f,
                    1f,
                    1f,
                    99f
                )
            )
            b1.listSubFrame = listSubRect1
        } else {
            var tempFrame: SubFrameItem
            // Malformed text makes JSONArray throw JSONException out of this method.
            val jsonArray = JSONArray(frame.dataCoordinate.toString())
            JsonUtils.forEachObject(jsonArray) { subPoint ->
                val dataCoordinates = parseDataCoordinates(subPoint)
                val split = dataCoordinates.data?.split(",")?.map { it.trim() }
                val pointList = ArrayList<PointXY>()

                if (split != null) {
                    val iterator = split.iterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        val coordinate = next.split("-").map { it.trim() }
                        val point1 = PointXY(
                            coordinate[0].toFloat(), coordinate[1].toFloat()
                        )
                        pointList.add(point1)
                    }
                }
                //Frame size
                val frameW1 = 400f
                val frameH1 = 600f
                // Same point-to-percent conversion as in parseMoreFrame, with the same three-point
                // requirement.
                val w1 =
                    (pointList[1].pointX - pointList[0].pointX) / frameW1
                val h1 =
                    (pointList[2].pointY - pointList[0].pointY) / frameH1
                val x1 = pointList[0].pointX / frameW1
                val y1 = pointList[0].pointY / frameH1
                tempFrame = SubFrameItem(
                    h1 * 100, x1 * 100, y1 * 100, w1 * 100
                )
                listSubRect1.add(tempFrame)
            }
            b1.listSubFrame = listSubRect1
        }
        return b1
    }

    /**
     * A missing or null key gives null. A null "data" leaves the point list empty, so the later
     * index reads throw.
     */
    fun parseDataCoordinates(obj: JSONObject): DataCoordinates {
        return DataCoordinates(
            JsonUtils.getValueAsString(obj, "data"),
            JsonUtils.getValueAsString(obj, "center")
        )
    }
}
