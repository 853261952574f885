/*
 * A sticker picker panel with a horizontal category list above a six-column sticker grid. setup
 * must be called first: it stores the activity, builds both adapters, preselects the category at
 * index 2 and loads that category's stickers from the app assets. Choosing a category reloads
 * listFunction from assets and places it in the sticker adapter. Choosing a sticker, pressing more
 * or dismissing is passed on to stickerCallbackMain, which must be assigned before those events
 * arrive.
 */
package com.obvador.familyphoto.ui.customview.adjust

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.BaseActivity
import com.obvador.familyphoto.data.remote.response.CategorySticker
import com.obvador.familyphoto.data.remote.response.MoreSticker
import com.obvador.familyphoto.ui.customview.adjust.listener.CategoryListener
import com.obvador.familyphoto.ui.customview.adjust.listener.StickerListener
import com.obvador.familyphoto.ui.customview.bottombar.adapter.CategoryStickerAdapter
import com.obvador.familyphoto.ui.customview.bottombar.adapter.StickerAdapter
import com.obvador.familyphoto.ui.screen.frame.listener.ResponseListener
import com.obvador.familyphoto.ui.widgets.pensdk.views.HorizontalListView
import com.obvador.familyphoto.utils.frameassets.EditorMenus
import com.obvador.familyphoto.utils.frameassets.FrameAssets

class StickerView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    // Set only when a category is chosen through the callback. The category preselected in setup
    // is not recorded here, so the value stays null until the first choice.
    var currentCategory: CategorySticker? = null
    // Its asset manager is where every sticker list is loaded from, in setup and on each category
    // change.
    lateinit var activity: BaseActivity<*, *>
    private lateinit var categoryStickerAdapter: CategoryStickerAdapter
    private lateinit var stickerAdapter: StickerAdapter
    lateinit var stickerCallbackMain: ResponseListener

    // Holds the stickers of the shown category. Each category change assigns a new list instead of
    // changing the old one.
    lateinit var listFunction: List<MoreSticker>
    lateinit var listCategory: List<CategorySticker>

    // Inflated with attachToRoot false and then added once in init with match-parent size.
    private val controlsContainer: ViewGroup by lazy {
        LayoutInflater.from(context).inflate(R.layout.layout_custom_sticker, this, false) as ViewGroup
    }

    val rv_sticker: RecyclerView by lazy {
        controlsContainer.findViewById(R.id.rv_sticker)
    }
    val rv_category: HorizontalListView by lazy {
        controlsContainer.findViewById(R.id.rv_category)
    }

    // Lazy so the adapter built in setup gets this one listener instance. Its handlers use
    // activity and stickerAdapter, which exist only after setup has run.
    val categoryCallback: CategoryListener by lazy {
        object : CategoryListener {
            override fun onCategorySelected(categorySticker: CategorySticker) {
                currentCategory = categorySticker
                // A null category id is passed on as an empty string, so the load is not skipped.
                listFunction = FrameAssets.loadStickers(activity.assets, categorySticker.id ?: "")
                // The whole list is replaced and the grid fully redrawn; no per-item updates are
                // made.
                stickerAdapter.items = listFunction
                stickerAdapter.notifyDataSetChanged()

            }

            override fun onMoreClicked() {
                stickerCallbackMain.onRefresh()
            }

            override fun onDismiss() {
                stickerCallbackMain.onDismiss()

            }
        }
    }
    private val stickerCallback: StickerListener by lazy {
        object : StickerListener {
            override fun onStickerSelected(moreSticker: MoreSticker) {
                stickerCallbackMain.onResponse(moreSticker)
            }
        }
    }

    init {
        this.addView(controlsContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    // Calling setup again builds new adapters and reloads both lists, replacing the earlier ones.
    @SuppressLint("NotifyDataSetChanged")
    fun setup(activity: BaseActivity<*, *>) {
        this.activity = activity
        listCategory = EditorMenus.getStickerCategories()

        categoryStickerAdapter = CategoryStickerAdapter(context, categoryCallback)
        categoryStickerAdapter.items = listCategory
        rv_category.adapter = categoryStickerAdapter
        rv_category.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

        // The third category is selected initially
        categoryStickerAdapter.selectedPosition = 2
        categoryStickerAdapter.notifyDataSetChanged()

        // Needs at least three categories; with fewer, reading index 2 throws
        // IndexOutOfBoundsException.
        listFunction = FrameAssets.loadStickers(activity.assets, listCategory[2].id ?: "")

        // The sticker adapter is created only here, so a category callback that runs before setup
        // fails on the uninitialized stickerAdapter.
        stickerAdapter = StickerAdapter(context, stickerCallback)
        rv_sticker.layoutManager = GridLayoutManager(context, 6)
        rv_sticker.adapter = stickerAdapter
        stickerAdapter.items = listFunction
        stickerAdapter.notifyDataSetChanged()
    }
}
