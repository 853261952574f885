/*
 * Lets the user type a text overlay and style it, then saves it as an image. Typed text is trimmed
 * and mirrored into a preview view. A tab strip switches between the keyboard, font, colour and
 * shadow panels, and their controls restyle both the edit field and the preview. Those edits are
 * recorded on workingItem, a copy of originalItem. initData loads originalItem from the arguments
 * or builds a default, and initView wires the listeners and seeds the controls from it. On done,
 * commitText draws the preview into a bitmap and saves it as a PNG. It then copies the working
 * style onto originalItem and hands the file path and item to textCallback.
 */
package com.obvador.familyphoto.ui.screen.font

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.textfield.TextInputEditText
import com.obvador.familyphoto.AdCounter
import com.obvador.familyphoto.R
import com.obvador.familyphoto.data.model.TextItem
import com.obvador.familyphoto.databinding.TextFragmentBinding
import com.obvador.familyphoto.base.BaseActivity
import com.obvador.familyphoto.base.BaseViewModelFragment
import com.obvador.familyphoto.base.listener.TextCallback
import com.obvador.familyphoto.ui.customview.SegmentedView
import com.obvador.familyphoto.ui.customview.TextViewCustom
import com.obvador.familyphoto.utils.KeyboardHeightPopup
import com.obvador.familyphoto.utils.MediaUtils
import com.rtugeek.android.colorseekbar.ColorSeekBar
import app.bitmap.util.BitmapUtils
import lib.toast.util.ToastUtils
import me.relex.circleindicator.CircleIndicator
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File
import java.io.FileOutputStream
import kotlin.math.min

class TextFragment : BaseViewModelFragment<TextFragmentBinding, FontViewModel>(),
    SegmentedView.OnSelectListener, SeekBar.OnSeekBarChangeListener,
    ColorSeekBar.OnColorChangeListener,
    FontPagerAdapter.OnFontClickListener {

    /**
     * Colour last picked on the text colour bar. Only its RGB channels are used, and alpha comes
     * from textAlpha. It starts at 0, so moving the alpha seekbar before any colour pick gives
     * black at that alpha.
     */
    private var currentColor = 0

    /**
     * Alpha from 0 to 255 that is combined with the current RGB whenever the text colour is
     * rebuilt. It is derived from the alpha seekbar as min(50 + progress * 2, 255).
     */
    private var textAlpha = 255

    /**
     * Tag of the last clicked font button. It is handed to the font adapter as the selected index
     * each time the font tab opens, with -1 when null.
     */
    private var fontIndex: Int? = -1

    /**
     * Must be assigned, through setCallback or directly, before a commit reaches onTextCommitted;
     * otherwise reading this lateinit property throws.
     */
    lateinit var textCallback: TextCallback

    /**
     * True only when the arguments carried no item and initData built a default one. The flag is
     * passed through to the callback on commit.
     */
    private var isNewItem = false

    /**
     * Set only after saveBitmap writes the PNG successfully; commitText calls back only when it is
     * non-null.
     */
    private var imagePath: String? = null

    /**
     * Item being edited. On commit it receives the trimmed text and the style gathered on
     * workingItem.
     */
    var originalItem: TextItem? = null
        private set

    /**
     * Copy of originalItem made in initData. Font, colour and shadow changes are written here
     * until commit copies them onto originalItem.
     */
    var workingItem: TextItem? = null
        private set

    /**
     * Edit field text with leading and trailing characters up to ' ' removed. Tabs 1 to 3 refuse
     * to open while it is empty, and commit stores it as the item text.
     */
    var trimmedText = ""

    /**
     * Untrimmed edit field text, kept so the key listener can tell when the field is truly empty.
     */
    var rawText = ""

    /**
     * Created in initData, shown once and then dismissed after its first usable height report.
     */
    private var keyboardHelper: KeyboardHeightPopup? = null


    override fun getLayoutId(): Int = R.layout.fragment_add_text

    /**
     * Resolved through Koin the first time it is read.
     */
    override val viewModel: FontViewModel by lazy {
        getViewModel<FontViewModel>(null)
    }

    companion object {
        val tag: String = "TextFragment"

        /**
         * Stores the item, which may be null, under the same key that initData reads back. Null
         * leads initData to build a default item.
         */
        fun newInstance(item: TextItem?): TextFragment {
            val fragment = TextFragment()
            fragment.let {
                val args = Bundle()
                args.putParcelable("bundle-text_item", item)
                it.arguments = args
            }
            return fragment
        }
    }

    /**
     * Two values arrive here: the button tag is kept in fontIndex for re-highlighting, while index
     * picks the asset name. The asset path is "fonts/" plus AdCounter.fonts[index], so index must
     * lie inside that list. The typeface is applied to both the edit field and the preview, and
     * the path is recorded on workingItem.
     */
    override fun onFontClick(index: Int, itemView: Button?) {
        fontIndex = itemView?.tag as Int
        Typeface.createFromAsset(
            activity?.assets,
            ("fonts/" + AdCounter.fonts[index])
        ).also {
            Log.d("MILO", "fonts/" + AdCounter.fonts[index])
            view?.findViewById<TextInputEditText>(R.id.edt_content)?.typeface = it
            view?.findViewById<TextViewCustom>(R.id.txt_content)?.typeface = it
            workingItem?.font = "fonts/" + AdCounter.fonts[index]
        }
    }

    /**
     * Tab 0 is the keyboard, 1 is font, 2 is colour and 3 is shadow. Every branch marks one
     * ImageButton as selected with the header background, and it shows at most one menu panel.
     * Tabs 1 to 3 first hide the keyboard and open only when trimmedText is non-empty; otherwise
     * they show a failure toast. Tab 0 toggles the keyboard and makes the edit field focusable
     * again, which commitText turns off.
     */
    override fun onTabSelected(index: Int) {
        if (0 == index) {
            toggleKeyboard()
            view?.findViewById<ImageButton>(R.id.ivColor)!!.isSelected = false
            view?.findViewById<ImageButton>(R.id.ivKeyboard)!!.isSelected = true
            view?.findViewById<ImageButton>(R.id.ivFontStyle)!!.isSelected = false
            view?.findViewById<ImageButton>(R.id.ivShadow)!!.isSelected = false
            view?.findViewById<View>(R.id.text_menu_color_view)!!.visibility = View.GONE
            view?.findViewById<View>(R.id.text_menu_font_view)!!.visibility = View.GONE
            view?.findViewById<View>(R.id.text_menu_shadow_view)!!.visibility = View.GONE
            view?.findViewById<ImageButton>(R.id.ivColor)!!
                .setBackgroundColor(ResourcesCompat.getColor(resources, R.color.tranparent, null))
            view?.findViewById<ImageButton>(R.id.ivKeyboard)!!
                .setBackgroundColor(ResourcesCompat.getColor(resources, R.color.bg_style_header, null))
            view?.findViewById<ImageButton>(R.id.ivFontStyle)!!
                .setBackgroundColor(ResourcesCompat.getColor(resources, R.color.tranparent, null))
            view?.findViewById<ImageButton>(R.id.ivShadow)!!
                .setBackgroundColor(ResourcesCompat.getColor(resources, R.color.tranparent, null))
            // Focus has to be made available again here because commitText turns off
            // isFocusableInTouchMode on the edit field.
            view?.findViewById<TextInputEditText>(R.id.edt_content)!!.isSelected = true
            view?.findViewById<TextInputEditText>(R.id.edt_content)!!.isFocusableInTouchMode = true
            view?.findViewById<TextInputEditText>(R.id.edt_content)!!.requestFocus()
        } else if (2 == index) {
            // Chọn màu
            if (trimmedText.isNotEmpty()) {
                hideKeyboard()
                view?.findViewById<ImageButton>(R.id.ivColor)!!.isSelected = true
                view?.findViewById<ImageButton>(R.id.ivKeyboard)!!.isSelected = false
                view?.findViewById<ImageButton>(R.id.ivFontStyle)!!.isSelected = false
                view?.findViewById<ImageButton>(R.id.ivShadow)!!.isSelected = false
                view?.findViewById<View>(R.id.text_menu_color_view)!!.visibility =
                    View.VISIBLE
                view?.findViewById<View>(R.id.text_menu_font_view)!!.visibility = View.GONE
                view?.findViewById<View>(R.id.text_menu_shadow_view)!!.visibility =
                    View.GONE
                view?.findViewById<ImageButton>(R.id.ivColor)!!
                    .setBackgroundColor(ResourcesCompat.getColor(resources, R.color.bg_style_header, null))
                view?.findViewById<ImageButton>(R.id.ivKeyboard)!!
                    .setBackgroundColor(ResourcesCompat.getColor(resources, R.color.tranparent, null))
                view?.findViewById<ImageButton>(R.id.ivFontStyle)!!
                    .setBackgroundColor(ResourcesCompat.getColor(resources, R.color.tranparent, null))
                view?.findViewById<ImageButton>(R.id.ivShadow)!!
                    .setBackgroundColor(ResourcesCompat.getColor(resources, R.color.tranparent, null))
            } else {
                Toast.makeText(activity, getString(R.string.msg_text_failed), Toast.LENGTH_SHORT)
                    .show()
            }
        } else if (1 == index) {
            if (trimmedText.isNotEmpty()) {
                hideKeyboard()
                view?.findViewById<ImageButton>(R.id.ivKeyboard)!!.isSelected = false
                view?.findViewById<ImageButton>(R.id.ivColor)!!.isSelected = false
                view?.findViewById<ImageButton>(R.id.ivFontStyle)!!.isSelected = true
                view?.findViewById<ImageButton>(R.id.ivShadow)!!.isSelected = false
                view?.findViewById<View>(R.id.text_menu_color_view)!!.visibility =
                    View.GONE
                view?.findViewById<View>(R.id.text_menu_font_view)!!.visibility =
                    View.VISIBLE
                view?.findViewById<View>(R.id.text_menu_shadow_view)!!.visibility =
                    View.GONE
                view?.findViewById<ImageButton>(R.id.ivColor)!!
                    .setBackgroundColor(ResourcesCompat.getColor(resources, R.color.tranparent, null))
                view?.findViewById<ImageButton>(R.id.ivKeyboard)!!
                    .setBackgroundColor(ResourcesCompat.getColor(resources, R.color.tranparent, null))
                view?.findViewById<ImageButton>(R.id.ivFontStyle)!!
                    .setBackgroundColor(ResourcesCompat.getColor(resources, R.color.bg_style_header, null))
                view?.findViewById<ImageButton>(R.id.ivShadow)!!
                    .setBackgroundColor(ResourcesCompat.getColor(resources, R.color.tranparent, null))
                // A fresh adapter is built each time the font tab opens, with fontIndex
                // preselected. The indicator is then re-bound to the pager.
                val adapter = FontPagerAdapter(context, this)
                adapter.setSelectedIndex(fontIndex ?: -1)
                view?.findViewById<ViewPager>(R.id.text_font_view_pager)!!.adapter = adapter
                val indicator = view?.findViewById<CircleIndicator>(R.id.circleIndicator)
                indicator!!.setViewPager(view?.findViewById<ViewPager>(R.id.text_font_view_pager))
            } else {
                Toast.makeText(activity, getString(R.string.msg_text_failed), Toast.LENGTH_SHORT)
                    .show()
            }
        } else if (3 == index) {
            // Đổ bóng
            if (trimmedText.isNotEmpty()) {
                hideKeyboard()
                view?.findViewById<ImageButton>(R.id.ivKeyboard)!!.isSelected = false
                view?.findViewById<ImageButton>(R.id.ivColor)!!.isSelected = false
                view?.findViewById<ImageButton>(R.id.ivFontStyle)!!.isSelected = false
                view?.findViewById<ImageButton>(R.id.ivShadow)!!.isSelected = true
                view?.findViewById<View>(R.id.text_menu_color_view)!!.visibility =
                    View.GONE
                view?.findViewById<View>(R.id.text_menu_font_view)!!.visibility = View.GONE
                view?.findViewById<View>(R.id.text_menu_shadow_view)!!.visibility =
                    View.VISIBLE
                view?.findViewById<ImageButton>(R.id.ivColor)!!
                    .setBackgroundColor(ResourcesCompat.getColor(resources, R.color.tranparent, null))
                view?.findViewById<ImageButton>(R.id.ivKeyboard)!!
                    .setBackgroundColor(ResourcesCompat.getColor(resources, R.color.tranparent, null))
                view?.findViewById<ImageButton>(R.id.ivFontStyle)!!
                    .setBackgroundColor(ResourcesCompat.getColor(resources, R.color.tranparent, null))
                view?.findViewById<ImageButton>(R.id.ivShadow)!!
                    .setBackgroundColor(ResourcesCompat.getColor(resources, R.color.bg_style_header, null))
            } else {
                Toast.makeText(activity, getString(R.string.msg_text_failed), Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * @return the alpha
     */
    fun getAlpha(): Int {
        return textAlpha
    }

    /**
     * @param alpha the alpha to set
     */
    fun setAlpha(alpha: Int) {
        // Only stores the value; the text colour changes only when a colour is next rebuilt.
        this.textAlpha = alpha
    }

    fun setCallback(textCallback: TextCallback) {
        this.textCallback = textCallback
    }

    /**
     * Stores the picked colour and bar position on workingItem, then reapplies it with the current
     * alpha so a colour change keeps the transparency. For example, red with textAlpha 150 becomes
     * argb(150, 255, 0, 0).
     */
    override fun onColorChangeListener(position: Int, value: Int, color: Int) {
        currentColor = color
        workingItem?.run {
            this.color = color
            this.colorSeekbar = position
        }

        val newColor = Color.argb(
            textAlpha,
            Color.red(color),
            Color.green(color),
            Color.blue(color)
        )

        view?.findViewById<TextInputEditText>(R.id.edt_content)?.setTextColor(newColor)
        view?.findViewById<TextViewCustom>(R.id.txt_content)?.setTextColor(newColor)
    }

    /**
     * Left empty; keyboard height is handled by the listener set in initData.
     */
    fun onKeyboardHeightChanged(height: Int) {}

    /**
     * The keyboard is hidden before the fragment is popped so it is not left open over the
     * previous screen.
     */
    fun closeTextEditor() {
        hideKeyboard()
        (activity as BaseActivity<*, *>).popFragment()
    }

    /**
     * The direction is from workingItem into the given item. Colour, font, shadow and their
     * seekbar positions are copied, but text and size are not. Nothing happens if either item is
     * null.
     */
    fun copyStyleFrom(style: TextItem?) {
        workingItem?.let {
            style?.run {
                this.color = it.color
                this.colorSeekbar = it.colorSeekbar
                this.font = it.font
                this.colorShadowSeekbarOffset = it.colorShadowSeekbarOffset
                this.colorSeekbarOffset = it.colorSeekbarOffset
                this.colorShadow = it.colorShadow
                this.colorShadowSeekbar = it.colorShadowSeekbar

            }
        }
    }

    /**
     * Hiding needs the focused view's window token, so nothing happens when no view has focus.
     */
    private fun hideKeyboard() {
        if (activity?.currentFocus != null) {
            val inputManager =
                activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(
                activity?.currentFocus?.windowToken,
                0
            )
        }
    }

    /**
     * The steps run in order: drop the keyboard and focus, and reject empty text with a toast.
     * Next, render the preview view into an ARGB bitmap at its laid-out size and save it. If
     * saving set imagePath, the fragment is popped, originalItem gets the trimmed text and working
     * style, and the callback receives path, item and isNewItem. If MediaUtils.checkFreeStorage
     * returns false, nothing is saved and the editor stays open.
     */
    private fun commitText() {
        hideKeyboard()
        val editText = view?.findViewById<TextInputEditText>(R.id.edt_content)
        editText!!.clearFocus()
        editText.isSelected = false
        editText.isFocusableInTouchMode = false
        var text = editText.text.toString()

        // Trim leading and trailing whitespace
        var first = 0
        var last = text.length - 1
        var firstTrimmed = false
        while (first <= last) {
            val c = text[if (!firstTrimmed) first else last]
            val isSpace = c <= ' '

            if (!firstTrimmed) {
                if (!isSpace) firstTrimmed = true else first += 1
            } else {
                if (!isSpace) break else last -= 1
            }
        }
        // When the text is empty or all blank, first is last + 1, so the subSequence is empty
        // instead of failing.
        text = text.subSequence(first, last + 1).toString()
        if (TextUtils.isEmpty(text)) {
            context?.let {
                ToastUtils.makeText(
                    it,
                    resources.getString(R.string.msg_text_failed),
                    Toast.LENGTH_SHORT
                ).show()

            }
            return
        }

        if (MediaUtils.checkFreeStorage(
                requireContext()
            )
        ) {
            val width = view?.findViewById<TextViewCustom>(R.id.txt_content)?.width
            val height = view?.findViewById<TextViewCustom>(R.id.txt_content)?.height

            val bitmap = width?.let {
                Bitmap.createBitmap(
                    it, height!!,
                    Bitmap.Config.ARGB_8888
                )
            }
            // The preview, not the edit field, is drawn, so the image carries the trimmed text
            // with the chosen font, colour, alpha and shadow.
            val canvas = Canvas(bitmap!!)
            view?.findViewById<TextViewCustom>(R.id.txt_content)!!.draw(canvas)
            saveBitmap(bitmap)
            if (imagePath != null) {
                (activity as BaseActivity<*, *>).popFragment()
                // The text comes from trimmedText, which the watcher keeps equal to the local
                // trimmed text checked above.
                originalItem?.text = trimmedText

                copyStyleFrom(originalItem)
                originalItem?.let { textCallback.onTextCommitted(imagePath!!, it, isNewItem) }
            }
        }
    }

    /**
     * The drawn bitmap goes through BitmapUtils.cropToContent before saving. The file is written
     * to MY_TEXT under the external storage root, named TEXT_ plus the current millisecond time.
     * On any exception its message is toasted and imagePath keeps its previous value.
     */
    private fun saveBitmap(bitmap: Bitmap) {
        val bitmap = BitmapUtils.cropToContent(bitmap)
        val file = File(Environment.getExternalStorageDirectory().toString() + "/MY_TEXT/")
        file.mkdirs() // Making the directory
        val imageFile = File(
            file,
            "TEXT_" + System.currentTimeMillis() + ".png"
        ) // Name the file by current time
        if (imageFile.exists()) {
            imageFile.delete() // Deleting the file if it exists
        }
        try {
            val stream = FileOutputStream(imageFile)

            bitmap.compress(Bitmap.CompressFormat.PNG, 90 /*ignored for PNG*/, stream)
            stream.flush()
            stream.close()
            imagePath = imageFile.path
        } catch (e: Exception) {
            Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * This toggles, so if the keyboard is already showing the call hides it.
     */
    private fun toggleKeyboard() {
        val inputMethodManager =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1)
    }

    /**
     * Focus is requested first because showSoftInput acts on the focused view.
     */
    private fun showKeyboard(editText: AppCompatEditText) {
        editText.requestFocus()
        val inputManager =
            editText.context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }


    /**
     * The keyboard is hidden at destroy, stop, pause and detach so it does not outlive the editor.
     */
    override fun onDestroy() {
        super.onDestroy()
        hideKeyboard()
    }

    override fun onDetach() {
        super.onDetach()
        hideKeyboard()
        // The window is also told to keep the keyboard hidden, so it does not reopen when the
        // screen returns. onResume switches the mode back to visible.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * On the alpha seekbar, progress p gives alpha min(50 + 2p, 255): 0 gives 50, 50 gives 150,
     * and 103 or more gives 255. This applies only while the edit field has text, and the raw
     * progress is stored. On the shadow seekbar, the blur radius is progress / 4, so 100 gives
     * 25f. The offset is fixed at -6,-6 and the colour is workingItem.colorShadow.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        when (seekBar.id) {
            R.id.seekbar_affect -> {
                //Alpha
                val affectEdt = view?.findViewById<TextInputEditText>(R.id.edt_content)
                if (!TextUtils.isEmpty(affectEdt?.text.toString())) {
                    textAlpha = min(50 + progress * 2, 255)
                    val newColor = Color.argb(
                        textAlpha,
                        Color.red(currentColor),
                        Color.green(currentColor),
                        Color.blue(currentColor)
                    )

                    view?.findViewById<TextInputEditText>(R.id.edt_content)?.setTextColor(newColor)
                    view?.findViewById<TextViewCustom>(R.id.txt_content)?.setTextColor(newColor)
                    workingItem?.colorSeekbarOffset = progress
                }
            }
            R.id.text_seek_bar_shadow_offset -> {
                //Shadow
                workingItem?.let {
                    val shadowColor = it.colorShadow
                    val offset = progress.toFloat() / 4
                    view?.findViewById<TextInputEditText>(R.id.edt_content)
                        ?.setShadowLayer(offset, -6.0f, -6.0f, shadowColor)
                    view?.findViewById<TextViewCustom>(R.id.txt_content)
                        ?.setShadowLayer(offset, -6.0f, -6.0f, shadowColor)
                    workingItem?.colorShadowSeekbarOffset = progress
                }
            }
        }
    }

    /**
     * When the keyboard tab is current, its button is clicked again and the window mode is set to
     * visible. The keyboard is requested 100 ms later through the edit field's queue, after the
     * field is back in place.
     */
    override fun onResume() {
        super.onResume()
        if (view?.findViewById<SegmentedView>(R.id.segmentViewText)!!.selectTab == 0) {
            view?.findViewById<ImageButton>(R.id.ivKeyboard)!!.performClick()
            activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            view?.findViewById<TextInputEditText>(R.id.edt_content)!!.postDelayed({
                showKeyboard(view?.findViewById<TextInputEditText>(R.id.edt_content)!!)
            }, 100)
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStop() {
        super.onStop()
        hideKeyboard()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {

    }

    /**
     * The watcher keeps rawText, trimmedText and the preview in step with the edit field. The
     * controls are seeded from originalItem, falling back to 100 for both seekbars when it is
     * null. Before the done and back buttons are wired, the starting shadow and text colour are
     * applied to both views.
     */
    override fun initView() {
        view?.findViewById<TextInputEditText>(R.id.edt_content)
            ?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence, start: Int, count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(
                    s: CharSequence, start: Int, before: Int,
                    count: Int
                ) {

                }

                // Trimming uses the same rule as commitText, so the preview never shows leading or
                // trailing blanks.
                override fun afterTextChanged(s: Editable) {
                    rawText = s.toString()
                    var untrimmed = s.toString()

                    // Cut leading and trailing whitespace
                    var first = 0
                    var last = untrimmed.length - 1
                    var firstTrimmed = false
                    while (first <= last) {
                        val c = untrimmed[if (!firstTrimmed) first else last]
                        val isSpace = c <= ' '

                        if (!firstTrimmed) {
                            if (!isSpace) firstTrimmed = true else first += 1
                        } else {
                            if (!isSpace) break else last -= 1
                        }
                    }

                    untrimmed = untrimmed.subSequence(first, last + 1).toString()
                    view?.findViewById<TextViewCustom>(R.id.txt_content)!!.text = untrimmed
                    trimmedText = untrimmed
                }
            })

        view?.findViewById<TextInputEditText>(R.id.edt_content)!!
            .setOnKeyListener(object : View.OnKeyListener {
                override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                    // Returning true consumes a delete key press only when the field is already
                    // empty; otherwise the edit field handles the key.
                    return keyCode == KeyEvent.KEYCODE_DEL && rawText.isEmpty()
                }
            })

        view?.findViewById<SegmentedView>(R.id.segmentViewText)?.setSegmentedViewOnSelect(this)
        view?.findViewById<ColorSeekBar>(R.id.text_seek_bar_color)!!.setOnColorChangeListener(this)
        view?.findViewById<AppCompatSeekBar>(R.id.seekbar_affect)!!.setOnSeekBarChangeListener(this)
        view?.findViewById<AppCompatSeekBar>(R.id.seekbar_affect)!!
            .setProgress(originalItem?.colorSeekbarOffset ?: 100)

        // The shadow radius is read from the offset seekbar at the moment of the pick, so colour
        // and radius stay consistent. The alpha argument is not used.
        view?.findViewById<ColorSeekBar>(R.id.text_seek_bar_shadow_color)!!
            .setOnColorChangeListener { position, alpha, color ->
                workingItem?.let { workingItem?.colorShadow = color }
                workingItem?.let { workingItem?.colorShadowSeekbar = position }
                val offset: Float =
                    view?.findViewById<AppCompatSeekBar>(R.id.text_seek_bar_shadow_offset)!!.progress.toFloat() / 4
                view?.findViewById<TextInputEditText>(R.id.edt_content)
                    ?.setShadowLayer(offset, -6.0f, -6.0f, color)
                view?.findViewById<TextViewCustom>(R.id.txt_content)!!
                    .setShadowLayer(offset, -6.0f, -6.0f, color)
            }

        view?.findViewById<AppCompatSeekBar>(R.id.text_seek_bar_shadow_offset)!!
            .setOnSeekBarChangeListener(this)
        view?.findViewById<AppCompatSeekBar>(R.id.text_seek_bar_shadow_offset)!!
            .setProgress(originalItem?.colorShadowSeekbarOffset ?: 100)
        // Applies the starting shadow, using the offset progress set just above and the working
        // shadow colour.
        workingItem?.let {
            val offset: Float =
                view?.findViewById<AppCompatSeekBar>(R.id.text_seek_bar_shadow_offset)!!.progress.toFloat() / 4
            view?.findViewById<TextInputEditText>(R.id.edt_content)
                ?.setShadowLayer(offset, -6.0f, -6.0f, it.colorShadow)
            view?.findViewById<TextViewCustom>(R.id.txt_content)
                ?.setShadowLayer(offset, -6.0f, -6.0f, it.colorShadow)
        }
        // The starting text alpha uses the same formula as the seekbar. The stored offset 100
        // gives min(250, 255) = 250, which is combined with the item's colour, or 0 when it has
        // none.
        originalItem?.let {
            it.colorSeekbarOffset?.let { offset ->
                setAlpha(min(50 + offset * 2, 255))
                val textAlpha = getAlpha()
                val newColor = Color.argb(
                    textAlpha,
                    Color.red(originalItem?.color ?: 0),
                    Color.green(originalItem?.color ?: 0),
                    Color.blue(originalItem?.color ?: 0)
                )
                view?.findViewById<TextInputEditText>(R.id.edt_content)?.setTextColor(newColor)
                view?.findViewById<TextViewCustom>(R.id.txt_content)?.setTextColor(newColor)

            }
        }

        view?.findViewById<FrameLayout>(R.id.ivDone)!!.setOnClickListener {
            commitText()
        }
        view?.findViewById<FrameLayout>(R.id.ivBackText)!!.setOnClickListener {
            closeTextEditor()
        }
    }

    /**
     * Reads the item from the arguments. If none is there, a default item is built with white text
     * and shadow, size 30 and the first font. The second apply is chained onto TextItem() rather
     * than onto the elvis result, so isNewItem becomes true only for that default.
     */
    override fun initData() {

        originalItem = arguments?.getParcelable<TextItem>("bundle-text_item")
            ?: TextItem().apply {
                this.text = ""
                this.textSize = 30f
                this.font = "fonts/" + AdCounter.fonts[0]
                this.color = Color.WHITE
                this.colorSeekbarOffset = 100
                this.colorSeekbar = 0
                this.colorShadow = Color.WHITE
                this.colorShadowSeekbar = 0
                this.colorShadowSeekbarOffset = 50
            }.apply {
                originalItem = this
                isNewItem = true
            }

        // The copy lets style edits be dropped when the editor is closed without committing.
        workingItem = originalItem?.copy()


        // Both colour bars use 100 positions and the same colour seeds. Each starts at the item's
        // stored position, or 10 without an item.
        view?.findViewById<ColorSeekBar>(R.id.text_seek_bar_color)!!.setMaxPosition(100)
        view?.findViewById<ColorSeekBar>(R.id.text_seek_bar_color)!!.setColorSeeds(R.array.ingr_color_arr)
        view?.findViewById<ColorSeekBar>(R.id.text_seek_bar_color)!!
            .setColorBarPosition(originalItem?.colorSeekbar ?: 10)
        view?.findViewById<ColorSeekBar>(R.id.text_seek_bar_color)!!.setBarHeight(90F)
        view?.findViewById<ColorSeekBar>(R.id.text_seek_bar_color)!!.setBarRadius(1)
        view?.findViewById<ColorSeekBar>(R.id.text_seek_bar_color)!!.setThumbHeight(60f)
        view?.findViewById<ColorSeekBar>(R.id.text_seek_bar_color)!!.setBarMargin(10F)


        view?.findViewById<ColorSeekBar>(R.id.text_seek_bar_shadow_color)!!.setMaxPosition(100)
        view?.findViewById<ColorSeekBar>(R.id.text_seek_bar_shadow_color)!!
            .setColorSeeds(R.array.ingr_color_arr)
        view?.findViewById<ColorSeekBar>(R.id.text_seek_bar_shadow_color)!!
            .setColorBarPosition(originalItem?.colorShadowSeekbar ?: 10)
        view?.findViewById<ColorSeekBar>(R.id.text_seek_bar_shadow_color)!!.setBarHeight(90F)
        view?.findViewById<ColorSeekBar>(R.id.text_seek_bar_shadow_color)!!.setBarRadius(1)
        view?.findViewById<ColorSeekBar>(R.id.text_seek_bar_shadow_color)!!.setThumbHeight(60f)
        view?.findViewById<ColorSeekBar>(R.id.text_seek_bar_shadow_color)!!.setBarMargin(10F)

        view?.findViewById<TextInputEditText>(R.id.edt_content)
            ?.setTextSize(originalItem?.textSize ?: 30f)

        view?.findViewById<TextViewCustom>(R.id.txt_content)!!
            .setTextSize(originalItem?.textSize ?: 30f)

        view?.findViewById<TextInputEditText>(R.id.edt_content)!!.setText(originalItem?.text ?: "")
        view?.findViewById<TextViewCustom>(R.id.txt_content)!!.setText(originalItem?.text ?: "")
        trimmedText = originalItem?.text ?: ""
        rawText = originalItem?.text ?: ""

        // The stored font is an asset path such as the one onFontClick records.
        view?.findViewById<TextInputEditText>(R.id.edt_content)!!.typeface =
            Typeface.createFromAsset(activity?.assets, originalItem?.font)
        view?.findViewById<TextViewCustom>(R.id.txt_content)!!.typeface =
            Typeface.createFromAsset(activity?.assets, originalItem?.font)

        // Opens the keyboard tab at start. The extra toggle is posted so it runs after the
        // container has been laid out.
        view?.findViewById<ImageButton>(R.id.ivKeyboard)!!.performClick()

        keyboardHelper = KeyboardHeightPopup(requireActivity())

        view?.findViewById<ConstraintLayout>(R.id.container)!!.post {
            toggleKeyboard()

        }

        keyboardHelper?.show()

        // When the flag is true and the keyboard height is within 50 px of the menu height, the
        // menu is resized to match. For example, a 700 px menu with a 720 px keyboard becomes 720,
        // while an 800 px keyboard leaves it unchanged. The helper is then dismissed, so this
        // happens only once.
        keyboardHelper?.setListener(object : KeyboardHeightPopup.KeyboardListener {
            override fun onKeyboardChanged(height: Int, orientation: Boolean) {
                if (orientation) {
                    val layoutParams =
                        view?.findViewById<RelativeLayout>(R.id.text_menu_content_view)?.layoutParams
                    val previousHeight: Int = layoutParams!!.height
                    // Snap the menu to the keyboard height when they are close
                    if (height - 50 <= previousHeight && height + 50 >= previousHeight) {
                        layoutParams.height = height
                    }
                    view?.findViewById<RelativeLayout>(R.id.text_menu_content_view)!!.layoutParams =
                        layoutParams
                    keyboardHelper?.dismissAndClear()
                }
            }
        })

    }


}
