/*
 * Supplies the editor's built-in catalogue. Fixed frame layouts, border blend items and a colour
 * palette are built from literals. Cutout frames and stickers are listed at call time from asset
 * folders through an AssetManager. Every function sits on the companion, keeps no state and
 * returns a newly built list, so callers may change results freely. For the asset-backed lists,
 * dropping a file into the folder adds an entry with no code change.
 */
package com.obvador.familyphoto.utils.frameassets

import android.content.res.AssetManager
import com.obvador.familyphoto.R
import com.obvador.familyphoto.data.model.`object`.model.FaceAccessory
import com.obvador.familyphoto.data.model.`object`.model.FacePartModel
import com.obvador.familyphoto.data.model.`object`.model.FaceStyleModel
import com.obvador.familyphoto.data.model.`object`.model.PersonType
import com.obvador.familyphoto.data.remote.response.DataCoordinates
import com.obvador.familyphoto.data.remote.response.MoreFrame
import com.obvador.familyphoto.data.remote.response.MoreSticker
import com.library.photo.frame.filter.BlendItem
import com.library.photo.frame.filter.BlendType

class FrameAssets {
    companion object {
        fun getFrameList(): MutableList<MoreFrame> {
            // Each DataCoordinates holds four comma-separated number pairs joined by '-' plus one
            // pair; in frame 4, 188.5-232.5 is the midpoint of 52-125,325-125,52-340,325-340, that
            // is (52+325)/2 and (125+340)/2.
            return mutableListOf(
                MoreFrame("1", "local_1.webp",
                    "file:///android_asset/thumb/local_1.webp", "file:///android_asset/temp/local_1.webp", 1, null, 1),

                MoreFrame("2", "local_1_1.webp",
                    "file:///android_asset/thumb/local_1_1.webp", "file:///android_asset/temp/local_1_1.webp", 1, null, 1),

                MoreFrame("3", "local_1_2.webp",
                    "file:///android_asset/thumb/local_1_2.webp", "file:///android_asset/temp/local_1_2.webp", 1, null, 1),

                MoreFrame("4", "local_2.webp",
                    "file:///android_asset/thumb/local_2.webp", "file:///android_asset/temp/local_2.webp",  2, listOf(
                        DataCoordinates("52-125,325-125,52-340,325-340", "188.5-232.5"), DataCoordinates("61-378,315-378,61-571,315-571", "188-474.5")), 1),
                MoreFrame("5", "local_2_1.webp",
                    "file:///android_asset/thumb/local_2_1.webp", "file:///android_asset/temp/local_2_1.webp", 2, listOf(
                        DataCoordinates("53-36,371-36,53-284,371-284", "212-160"), DataCoordinates("30-323,345-323,30-591,345-591", "187.5-457")), 1),
                MoreFrame("6", "local_2_2.webp",
                    "file:///android_asset/thumb/local_2_2.webp", "file:///android_asset/temp/local_2_2.webp",  2, listOf(
                        DataCoordinates("63-25,325-25,63-276,325-276", "194-150.5"), DataCoordinates("37-290,366-290,37-598,366-598", "201.5-444")), 1),

                MoreFrame("7", "local_3.webp",
                    "file:///android_asset/thumb/local_3.webp", "file:///android_asset/temp/local_3.webp",  3, listOf(
                        DataCoordinates("23-35,167-35,23-177,167-177", "95-106"), DataCoordinates("101-197,302-197,101-401,302-401", "201.5-299"), DataCoordinates("232-421,373-421,232-563,373-563", "302.5-492")), 1),
                MoreFrame("8", "local_3_1.webp",
                    "file:///android_asset/thumb/local_3_1.webp", "file:///android_asset/temp/local_3_1.webp",  3, listOf(
                        DataCoordinates("84-55,316-55,84-292,316-292", "200-173.5"), DataCoordinates("21-310,188-310,21-480,188-480", "104.5-395"), DataCoordinates("210-312,377-312,210-479,377-479", "293.5-395.5")), 1),
                MoreFrame("9", "local_3_2.webp",
                    "file:///android_asset/thumb/local_3_2.webp", "file:///android_asset/temp/local_3_2.webp",  3, listOf(
                        DataCoordinates("220-11,378-11,220-166,378-166", "299-88.5"), DataCoordinates("221-181,377-181,221-334,377-334", "299-257.5"), DataCoordinates("225-347,378-347,225-501,378-501", "301.5-424")), 1),

                MoreFrame("10", "local_4.webp",
                    "file:///android_asset/thumb/local_4.webp", "file:///android_asset/temp/local_4.webp",  4, listOf(
                        DataCoordinates("7-18,291-18,7-133,291-133", "149-75.5"), DataCoordinates("15-182,195-182,15-379,195-379", "105-280.5"), DataCoordinates("226-176,379-176,226-470,379-470", "302.5-323"), DataCoordinates("12-429,196-429,12-544,196-544", "104-486.5")), 1),
                MoreFrame("11", "local_4_1.webp",
                    "file:///android_asset/thumb/local_4_1.webp", "file:///android_asset/temp/local_4_1.webp",  4, listOf(
                        DataCoordinates("25-30,192-30,25-202,192-202", "108.5-116"), DataCoordinates("206-31,373-31,206-201,373-201", "289.5-116"), DataCoordinates("25-212,193-212,25-385,193-385", "109-298.5"), DataCoordinates("206-213,374-213,206-385,374-385", "290-299")), 1),
                MoreFrame("12", "local_4_2.webp",
                    "file:///android_asset/thumb/local_4_2.webp", "file:///android_asset/temp/local_4_2.webp",  4, listOf(
                        DataCoordinates("30-74,188-74,30-231,188-231", "109-152.5"), DataCoordinates("211-75,366-75,211-232,366-232", "288.5-153.5"), DataCoordinates("32-247,188-247,32-402,188-402", "110-324.5"), DataCoordinates("209-247,366-247,209-403,366-403", "287.5-325")), 1),

                MoreFrame("13", "local_5.webp",
                    "file:///android_asset/thumb/local_5.webp", "file:///android_asset/temp/local_5.webp",  5, listOf(
                        DataCoordinates("39-59,188-59,39-207,188-207", "113.5-133"), DataCoordinates("251-60,355-60,251-160,355-160", "303-110"), DataCoordinates("93-194,302-194,93-407,302-407", "197.5-300.5"), DataCoordinates("213-401,363-401,213-550,363-550", "288-475.5"), DataCoordinates("44-446,143-446,44-544,143-544", "93.5-495")), 1),
                MoreFrame("14", "local_5_1.webp",
                    "file:///android_asset/thumb/local_5_1.webp", "file:///android_asset/temp/local_5_1.webp",  5, listOf(
                        DataCoordinates("78-157,183-157,78-235,183-235", "130.5-196"), DataCoordinates("235-121,318-121,235-233,318-233", "276.5-177"), DataCoordinates("38-272,109-272,38-339,109-339", "73.5-305.5"), DataCoordinates("142-274,216-274,142-373,216-373", "179-323.5"), DataCoordinates("255-283,347-283,255-370,347-370", "301-326.5")), 1),
                MoreFrame("15", "local_5_2.webp",
                    "file:///android_asset/thumb/local_5_2.webp", "file:///android_asset/temp/local_5_2.webp",  5, listOf(
                        DataCoordinates("33-86,227-86,33-297,227-297", "130-191.5"), DataCoordinates("245-88,366-88,245-182,366-182", "305.5-135"), DataCoordinates("247-201,365-201,247-295,365-295", "306-248"), DataCoordinates("32-317,150-317,32-523,150-523", "91-420"), DataCoordinates("170-316,367-316,170-521,367-521", "268.5-418.5")), 1),
            )
        }

        /**
         * Builds eleven items, all with 100 and BlendType.BORDER: "None" at index 0, then index n
         * holds cutout_border_n.
         */
        fun getBlendFilters(): List<BlendItem> {
            val list = ArrayList<BlendItem>()

            val borders = intArrayOf(
                R.drawable.cutout_border_1,
                R.drawable.cutout_border_2,
                R.drawable.cutout_border_3,
                R.drawable.cutout_border_4,
                R.drawable.cutout_border_5,
                R.drawable.cutout_border_6,
                R.drawable.cutout_border_7,
                R.drawable.cutout_border_8,
                R.drawable.cutout_border_9,
                R.drawable.cutout_border_10
            )


            list.add(BlendItem("None", R.drawable.ic_filter_none, 100, BlendType.BORDER))

            for (i in borders) list.add(BlendItem("Border", i, 100, BlendType.BORDER))

            return list
        }

        /**
         * Resolves an asset folder from person type and face part and wraps each file in it as a
         * MoreSticker whose thumbnail and full path are the same.
         */
        fun loadStyleStickers(
            asset: AssetManager,
            styleModel: FaceStyleModel,
            partFaceModel: FacePartModel
        ): ArrayList<MoreSticker> {
            val mList = ArrayList<MoreSticker>()
            // Both when blocks are exhaustive expressions over enums, so adding a PersonType or
            // FaceAccessory constant won't compile until it is mapped here.
            val typePath = when (styleModel.styleType) {
                PersonType.MEN -> "men/"
                PersonType.WOMEN -> "women/"
                PersonType.KIDBOY -> "kidboy/"
                PersonType.KIDGIRL -> "kidgirl/"
            }

            val facePart = when (partFaceModel.partFaceType) {
                FaceAccessory.CROWNS -> "${typePath}crown"
                FaceAccessory.GLASS -> "${typePath}glass"
                FaceAccessory.JEWEL -> "${typePath}jewel"
                FaceAccessory.TATTOO -> "${typePath}tattoo"
                // Lens alone ignores typePath, giving style/lens, whereas WOMEN with HAIR gives
                // style/women/hair.
                FaceAccessory.LENS -> "lens"
                FaceAccessory.BEARD -> "${typePath}beard"
                FaceAccessory.BROWS -> "${typePath}brows"
                FaceAccessory.HAIR -> "${typePath}hair"
                FaceAccessory.MUSTACHE -> "${typePath}mustache"
                FaceAccessory.LIP -> "${typePath}lip"
            }

            val styleFolders = "style/$facePart"

            // A null listing is skipped and the method returns an empty list.
            asset.list(styleFolders)?.let { list ->
                for (item in list) {
                    val filePath = "$styleFolders/$item"
                    val moreSticker = MoreSticker(
                        facePart,
                        item,
                        filePath,
                        filePath,
                        true
                    )
                    mList.add(moreSticker)
                }
            }

            return mList
        }


        /**
         * The id is each file's position in the AssetManager.list result plus one. The thumbnail
         * is a URL under framecutoutthumb with the same file name, so each cutout needs a matching
         * thumbnail file; the other two paths stay asset-relative.
         */
        fun loadCutoutFrames(asset: AssetManager): ArrayList<MoreFrame> {
            val list = ArrayList<MoreFrame>()

            // File names carry the photo count between the first and last '_'
            asset.list("framecutout")?.forEachIndexed { key, value ->
                val idxStart = value.indexOfFirst { it == '_' }
                val idxEnd = value.indexOfLast { it == '_' }
                // For frame_3_a.webp the first '_' is at 5 and the last at 7, giving "3". A single
                // '_' yields an empty string and none yields substring(0, -1); both throw, ending
                // the whole listing.
                val countString = value.substring(idxStart + 1, idxEnd)
                val count = countString.toInt()

                list.add(MoreFrame(
                    "${key + 1}",
                    "framecutout/$value",
                    "file:///android_asset/framecutoutthumb/$value",
                    "framecutout/$value",
                    count,
                    null,
                    1
                ))
            }
            return list
        }

        /**
         * Eight triples with components from 0 to 255, the first all zero.
         */
        fun getColorPalette(): ArrayList<FloatArray> {
            return arrayListOf(
                floatArrayOf(0f, 0f, 0f),
                floatArrayOf(239f, 95f, 95f),
                floatArrayOf(217f, 179f, 120f),
                floatArrayOf(230f, 217f, 112f),
                floatArrayOf(138f, 212f, 112f),
                floatArrayOf(104f, 189f, 202f),
                floatArrayOf(0f, 114f, 188f),
                floatArrayOf(194f, 109f, 218f),
            )
        }

        /**
         * Makes one MoreSticker per file in sticker/<categoryID>. The second and fourth arguments
         * point to stickerthumb/<categoryID>/<same name>, so each sticker needs a same-named
         * thumbnail.
         */
        fun loadStickers(asset: AssetManager, categoryID: String): ArrayList<MoreSticker> {
            val mList = ArrayList<MoreSticker>()
            // No filtering is done, so every name in the folder, including subfolders, becomes a
            // sticker.
            asset.list("sticker/$categoryID")?.let {
                it.forEach { name ->
                    mList.add(
                        MoreSticker(
                            categoryID,
                            "stickerthumb/$categoryID/$name",
                            "sticker/$categoryID/$name",
                            "stickerthumb/$categoryID/$name",
                            true
                        )
                    )
                }
            }
            return mList
        }
    }
}
