/*
 * Builds a three-level picker: a grid of face styles, the face parts of the selected style, and
 * the stickers for the selected style and part, with a banner ad below. setupPanel must be called
 * once with the host activity. It assigns the three selection listeners, preselects the first
 * style and its first part, loads their stickers and attaches the adapters. Tapping a style swaps
 * the part list and hides the stickers, tapping a part reloads and shows the stickers, and a
 * tapped sticker is passed to stickerCallbackMain, which the host must set first.
 */
package com.obvador.familyphoto.ui.customview.adjust

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import unnamed.setGone
import unnamed.setVisible
import com.obvador.familyphoto.R
import com.obvador.familyphoto.ui.customview.adjust.listener.StickerListener
import com.obvador.familyphoto.data.model.`object`.model.FacePartModel
import com.obvador.familyphoto.data.model.`object`.model.FaceStyleModel
import com.obvador.familyphoto.data.model.`object`.model.TitledIcon
import com.obvador.familyphoto.data.model.`object`.model.PersonType
import com.obvador.familyphoto.data.remote.response.MoreSticker
import com.obvador.familyphoto.ui.customview.bottombar.adapter.ColorStyleAdapter
import com.obvador.familyphoto.ui.customview.bottombar.adapter.StickerAdapter
import com.obvador.familyphoto.ui.customview.bottombar.adapter.StyleAdapter
import com.obvador.familyphoto.ui.customview.adjust.listener.PartFaceSelectListener
import com.obvador.familyphoto.ui.customview.adjust.listener.StyleSelectListener
import com.obvador.familyphoto.ui.screen.frame.listener.ResponseListener
import com.obvador.familyphoto.ui.widgets.pensdk.views.HorizontalListView
import com.obvador.familyphoto.utils.ads.AdHelper
import com.obvador.familyphoto.utils.frameassets.EditorMenus
import com.obvador.familyphoto.utils.frameassets.FrameAssets

class StylePanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * The three adapters are lazy and take their listener on first access, so setupPanel has to
     * assign the callbacks before it first touches an adapter when it sets the items.
     */
    private val styleAdapter: StyleAdapter by lazy { StyleAdapter(context, styleCallback) }
    private val pfAdapter: ColorStyleAdapter by lazy { ColorStyleAdapter(context, partFaceCallback) }
    private val stickerAdapter: StickerAdapter by lazy { StickerAdapter(context, stickerCallback) }
    lateinit var styleCallback: StyleSelectListener
    lateinit var partFaceCallback: PartFaceSelectListener
    lateinit var stickerCallback: StickerListener
    /**
     * Receives each tapped sticker; it is read only when a sticker is selected, so it must be set
     * before the user can tap one.
     */
    lateinit var stickerCallbackMain: ResponseListener
    lateinit var listFunction: List<FaceStyleModel>
    lateinit var listSticker: List<MoreSticker>
    var currentStyle: FaceStyleModel? = null
    var currentPf: FacePartModel? = null
    var mAdBanner: AdView? = null

    private val controlsContainer: ViewGroup =
        LayoutInflater.from(context).inflate(R.layout.layout_custom_style, this, false) as ViewGroup

    init {
        addView(controlsContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    val rv_human: RecyclerView by lazy { controlsContainer.findViewById<RecyclerView>(R.id.rv_human) }
    val rv_pf: HorizontalListView by lazy { controlsContainer.findViewById<HorizontalListView>(R.id.lv_part_face) }

    fun setupPanel(activity: Activity) {
        listFunction = EditorMenus.getStyleItems()

        rv_human.layoutManager = GridLayoutManager(context, 4)
        // The part list starts at five columns whatever the first style's type; the column count
        // follows the style type only after a style is tapped.
        rv_pf.layoutManager = GridLayoutManager(context, 5)


        findViewById<RecyclerView>(R.id.rv_style).layoutManager = GridLayoutManager(context, 3)

        styleCallback = object : StyleSelectListener {
            override fun onStyleSelected(styleModel: FaceStyleModel) {
                currentStyle = styleModel
                // Men styles lay out their face parts in five columns, all others in four
                rv_pf.layoutManager =
                    if (currentStyle?.styleType == PersonType.MEN)
                        GridLayoutManager(context, 5)
                    else
                        GridLayoutManager(context, 4)
                // Resets the adapter's selected position to -1 because the part list now belongs
                // to a different style.
                pfAdapter.selectedPosition = -1
                pfAdapter.items = currentStyle?.faceParts as MutableList<TitledIcon>
                pfAdapter.notifyDataSetChanged()
                findViewById<RecyclerView>(R.id.rv_style).setGone()
            }

        }
        stickerCallback = object : StickerListener {
            override fun onStickerSelected(moreSticker: MoreSticker) {
                stickerCallbackMain.onResponse(moreSticker)
            }
        }
        partFaceCallback = object : PartFaceSelectListener {
            override fun onItemSelected(itemSelectableModel: TitledIcon) {
                findViewById<RecyclerView>(R.id.rv_style).setVisible()
                // The cast throws if the adapter hands over a TitledIcon that is not a
                // FacePartModel.
                currentPf = itemSelectableModel as FacePartModel
                // Stickers are reloaded from the app assets for the current style and part pair,
                // replacing the previous list in the adapter.
                if (currentStyle != null && currentPf != null) {
                    listSticker = FrameAssets.loadStyleStickers(
                        context.assets,
                        currentStyle!!,
                        currentPf!!
                    )
                    stickerAdapter.items = listSticker
                    stickerAdapter.notifyDataSetChanged()
                }
            }
        }
        // Preselects the first style; this throws if getStyleItems returns no styles, and the next
        // step likewise needs that style to have at least one face part.
        currentStyle = listFunction[0]
        if (currentStyle != null) {
            currentPf = currentStyle!!.faceParts[0]
            if (currentPf != null) {
                listSticker = FrameAssets.loadStyleStickers(
                    context.assets,
                    currentStyle!!,
                    currentPf!!
                )
            }
        }
        // Reads listSticker, which the step above has to have set; otherwise reading the lateinit
        // property throws.
        pfAdapter.items = listFunction[0].faceParts
        styleAdapter.items = listFunction
        stickerAdapter.items = listSticker
        rv_human.adapter = styleAdapter
        rv_pf.adapter = pfAdapter
        findViewById<RecyclerView>(R.id.rv_style).adapter = stickerAdapter
        styleAdapter.notifyDataSetChanged()
        pfAdapter.notifyDataSetChanged()
        stickerAdapter.notifyDataSetChanged()
        // The banner is loaded into the ad_view_style container, and its AdView is kept in
        // mAdBanner.
        mAdBanner =
            AdHelper.loadBanner(
                activity,
                findViewById<FrameLayout>(R.id.ad_view_style)
            )


    }

}
