/*
 * Builds the fixed option lists that the photo editor's menus show. These cover bottom and
 * secondary navigation bars per screen, adjust and filter tools, overlay and light-effect blends,
 * aspect ratios, face styles with their accessory parts, drawing tools, sticker categories,
 * colours and collage layouts. Everything sits in a companion object with no fields. Apart from
 * the border blend path, which hands off to FrameAssets, every builder creates a new list on each
 * call, so callers may change what they get back. List order is display order, and many lists put
 * a None, Cancel or Close entry at index 0. getStyleItems pulls part lists from getPartFaceItems,
 * and getBlendItemsByType routes a BlendType to one of the blend builders.
 */
package com.obvador.familyphoto.utils.frameassets

import android.content.Context
import android.content.res.TypedArray
import com.obvador.familyphoto.R
import com.obvador.familyphoto.data.model.brush.ColorState
import com.obvador.familyphoto.data.model.`object`.model.AdjustItem
import com.obvador.familyphoto.data.model.`object`.model.FilterType
import com.obvador.familyphoto.data.model.`object`.model.CollageLayout
import com.obvador.familyphoto.data.model.`object`.model.CutoutEffectModel
import com.obvador.familyphoto.data.model.`object`.model.DrawNavigateModel
import com.obvador.familyphoto.data.model.`object`.model.DrawNavigateType
import com.obvador.familyphoto.data.model.`object`.model.FaceAccessory
import com.obvador.familyphoto.data.model.`object`.model.FacePartModel
import com.obvador.familyphoto.data.model.`object`.model.FaceStyleModel
import com.obvador.familyphoto.data.model.`object`.model.MirrorOption
import com.obvador.familyphoto.data.model.`object`.model.NagivateType
import com.obvador.familyphoto.data.model.`object`.model.NavigateModel
import com.obvador.familyphoto.data.model.`object`.model.PersonType
import com.obvador.familyphoto.data.model.`object`.model.RatioModel
import com.obvador.familyphoto.data.model.`object`.model.RatioType
import com.obvador.familyphoto.data.model.`object`.model.SubNavigateModel
import com.obvador.familyphoto.data.model.`object`.model.SubNavigateType
import com.obvador.familyphoto.data.remote.response.CategorySticker
import com.obvador.familyphoto.ui.customview.adjust.draw.DrawUIType
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType
import com.library.photo.frame.customview.imagezoom.DirectionType
import com.library.photo.frame.filter.BlendItem
import com.library.photo.frame.filter.BlendType
import com.library.photo.frame.filter.FilterItem

/*
 * Chứa menu trong editor. Đa số là lấy mẫu tỉ lệ khung, màu, phụ kiện mặt.
 * Ai muốn tùy biến model ở đây, ví dụ như thêm bớt màu, đổi icon, đổi tên tiêu đề.
 */
class EditorMenus {
    /**
     * Callers reach these members through the class name without creating an instance. Since none
     * of them reads or writes any field, the calls can be made in any order and any number of
     * times.
     */
    companion object {
        /**
         * Builds the accessory parts offered for one person type; only getStyleItems calls it,
         * once per style. Men get five parts, women four and each kid type four. The when is the
         * returned value and has no else branch, so a new PersonType value must get a branch here
         * before the file compiles.
         */
        private fun getPartFaceItems(personType: PersonType): MutableList<FacePartModel> {
            return when (personType) {
                // List order sets display order. Hair comes first for both adult styles, while the
                // kid styles have no hair entry at all.
                PersonType.MEN ->
                    mutableListOf(
                        FacePartModel(
                            R.string.title_style_pf_hair,
                            R.drawable.ic_part_face_hair_two,
                            FaceAccessory.HAIR
                        ),
                        FacePartModel(
                            R.string.title_style_pf_mustache,
                            R.drawable.ic_part_face_mustache_two,
                            FaceAccessory.MUSTACHE
                        ),
                        FacePartModel(
                            R.string.title_style_pf_beard,
                            R.drawable.ic_part_face_beard_two,
                            FaceAccessory.BEARD
                        ),
                        FacePartModel(
                            R.string.title_style_pf_brows,
                            R.drawable.ic_part_face_brows_two,
                            FaceAccessory.BROWS
                        ),
                        FacePartModel(
                            R.string.title_style_pf_lens,
                            R.drawable.ic_part_face_lens_two,
                            FaceAccessory.LENS
                        )
                    )
                // Women lose mustache and beard and gain lips, placed between brows and lens,
                // which gives four entries.
                PersonType.WOMEN ->
                    mutableListOf(
                        FacePartModel(
                            R.string.title_style_pf_hair,
                            R.drawable.ic_part_face_hair_two,
                            FaceAccessory.HAIR
                        ),
                        FacePartModel(
                            R.string.title_style_pf_brows,
                            R.drawable.ic_part_face_brows_two,
                            FaceAccessory.BROWS
                        ),
                        FacePartModel(
                            R.string.title_style_pf_lips,
                            R.drawable.ic_part_face_lips_two,
                            FaceAccessory.LIP
                        ),
                        FacePartModel(
                            R.string.title_style_pf_lens,
                            R.drawable.ic_part_face_lens_two,
                            FaceAccessory.LENS
                        )
                    )
                // KIDGIRL and KIDBOY share one branch, so editing this list changes both kid
                // styles; split the branch to give them different parts. The list itself is still
                // built once per call.
                PersonType.KIDGIRL, PersonType.KIDBOY ->
                    mutableListOf(
                        FacePartModel(
                            R.string.title_style_pf_crown,
                            R.drawable.ic_part_face_crown_two,
                            FaceAccessory.CROWNS
                        ),
                        FacePartModel(
                            R.string.title_style_pf_glass,
                            R.drawable.ic_part_face_glass_two,
                            FaceAccessory.GLASS
                        ),
                        FacePartModel(
                            R.string.title_style_pf_jewel,
                            R.drawable.ic_part_face_jewel_two,
                            FaceAccessory.JEWEL
                        ),
                        FacePartModel(
                            R.string.title_style_pf_tattoo,
                            R.drawable.ic_part_face_tatoo_two,
                            FaceAccessory.TATTOO
                        )
                    )
            }
        }

        /**
         * Returns the adjust tool strip in display order: thirteen entries, starting with DEFAULT
         * and ending with GRAIN. Titles and icons are kept as resource ids rather than resolved
         * strings.
         */
        fun getAdjustItems(context: Context): MutableList<AdjustItem> {
            // The tint entry is typed FilterType.TINTHL, so code that handles a selection should
            // match on the type, not on the title text.
            return mutableListOf(
                AdjustItem(
                    R.string.title_adjust_default, R.drawable.ic_adjust_default_two,
                    FilterType.DEFAULT
                ),
                AdjustItem(
                    R.string.title_adjust_brighten, R.drawable.ic_adjust_brightness_two,
                    FilterType.BRIGHTEN
                ),
                AdjustItem(
                    R.string.title_adjust_contrast, R.drawable.ic_adjust_contrast_two,
                    FilterType.CONTRAST
                ),
                AdjustItem(
                    R.string.title_adjust_warm, R.drawable.ic_adjust_warm_two,
                    FilterType.WARM
                ),
                AdjustItem(
                    R.string.title_adjust_saturation, R.drawable.ic_adjust_saturation_two,
                    FilterType.SATURATION
                ),
                AdjustItem(
                    R.string.title_adjust_fade, R.drawable.ic_adjust_fade_two,
                    FilterType.FADE
                ),
                AdjustItem(
                    R.string.title_adjust_highlight, R.drawable.ic_adjust_highlight_two,
                    FilterType.HIGHLIGHT
                ),
                AdjustItem(
                    R.string.title_adjust_shadow, R.drawable.ic_adjust_shadow_two,
                    FilterType.SHADOW
                ),
                AdjustItem(
                    R.string.title_adjust_tint, R.drawable.ic_adjust_tint_two,
                    FilterType.TINTHL
                ),
                AdjustItem(
                    R.string.title_adjust_hue, R.drawable.ic_adjust_hue_two,
                    FilterType.HUE
                ),
                AdjustItem(
                    R.string.title_adjust_vignette, R.drawable.ic_adjust_vignette_two,
                    FilterType.VIGNETTE
                ),
                AdjustItem(
                    R.string.title_adjust_sharpen, R.drawable.ic_adjust_sharpen_two,
                    FilterType.SHARPEN
                ),
                AdjustItem(
                    R.string.title_adjust_grain,R.drawable.ic_adjust_grain_two,
                    FilterType.GRAIN
                )
            )
        }

        /**
         * Builds the bottom navigation bar for one screen. Titles are resolved through
         * context.getString at call time, so they follow that Context's resources, while icons are
         * passed as drawable names in strings rather than resource ids. A ScreenType with no
         * branch below gets an empty list back, not an error.
         */
        fun getNavigateItems(
            context: Context,
            screenType: ScreenType
        ): MutableList<NavigateModel> {
            // Starts empty, and exactly one branch appends its whole set, so the result holds only
            // the chosen screen's entries.
            val items: MutableList<NavigateModel> = ArrayList()
            // The trailing else lets this when accept any ScreenType. A new screen type therefore
            // compiles but yields an empty bar until a branch is written for it.
            when (screenType) {
                // Frame screen: six entries in the order frame, filter, blend, text, sticker,
                // adjust.
                ScreenType.FRAME -> {
                    items.addAll(
                        mutableListOf(
                            NavigateModel(
                                context.getString(R.string.title_navigate_frame),
                                "ic_bottom_frame_two", NagivateType.FRAME
                            ),
                            NavigateModel(
                                context.getString(R.string.title_navigate_filter),
                                "ic_bottom_filter_two", NagivateType.FILTER
                            ),
                            NavigateModel(
                                context.getString(R.string.title_navigate_blend),
                                "ic_bottom_blend_two", NagivateType.BLEND
                            ),
                            NavigateModel(
                                context.getString(R.string.title_navigate_text),
                                "ic_bottom_text_two", NagivateType.TEXT
                            ),
                            NavigateModel(
                                context.getString(R.string.title_navigate_sticker),
                                "ic_bottom_sticker_two", NagivateType.STICKER
                            ),
                            NavigateModel(
                                context.getString(R.string.title_navigate_adjust),
                                "ic_bottom_adjust_two", NagivateType.ADJUST
                            )
                        )
                    )
                }
                // Edit-photo screen has the longest bar, with nine entries. Its PHOTOMIX entry
                // reuses the blend icon name, so only the type, not the icon, tells it apart from
                // BLEND.
                ScreenType.EDITPHOTO -> {
                    items.addAll(
                        mutableListOf(
                            NavigateModel(
                                context.getString(R.string.title_navigate_filter),
                                "ic_bottom_filter_two", NagivateType.FILTER
                            ),
                            NavigateModel(
                                context.getString(R.string.title_navigate_photo_mix),
                                "ic_bottom_blend_two", NagivateType.PHOTOMIX
                            ),
                            NavigateModel(
                                context.getString(R.string.title_navigate_light_fx),
                                "ic_bottom_lightfx_two", NagivateType.LIGHTFX
                            ),
                            NavigateModel(
                                context.getString(R.string.title_navigate_text),
                                "ic_bottom_text_two", NagivateType.TEXT
                            ),
                            NavigateModel(
                                context.getString(R.string.title_navigate_sticker),
                                "ic_bottom_sticker_two", NagivateType.STICKER
                            ),
                            NavigateModel(
                                context.getString(R.string.title_navigate_adjust),
                                "ic_bottom_adjust_two", NagivateType.ADJUST
                            ),
                            NavigateModel(
                                context.getString(R.string.title_navigate_mirror),
                                "ic_bottom_mirror_two", NagivateType.MIRROR
                            ),
                            NavigateModel(
                                context.getString(R.string.title_navigate_draw),
                                "ic_bottom_draw_two", NagivateType.DRAW
                            ),
                            NavigateModel(
                                context.getString(R.string.title_navigate_background),
                                "ic_bottom_background_two", NagivateType.BACKGROUND
                            )
                        )
                    )
                }
                // Builds the same six entries, in the same order, as the CUTOUTEFFECT branch
                // below: background, filter, ratio, text, sticker, adjust. A change meant for both
                // screens must be made in both branches.
                ScreenType.FREESTYLE -> {
                    items.addAll(
                        mutableListOf(
                            NavigateModel(
                                context.getString(R.string.title_navigate_background),
                                "ic_bottom_background_two", NagivateType.BACKGROUND
                            ),
                            NavigateModel(
                                context.getString(R.string.title_navigate_filter),
                                "ic_bottom_filter_two", NagivateType.FILTER
                            ),
                            NavigateModel(
                                context.getString(R.string.title_ratio),
                                "ic_ratio", NagivateType.RATIO
                            ),
                            NavigateModel(
                                context.getString(R.string.title_navigate_text),
                                "ic_bottom_text_two", NagivateType.TEXT
                            ),
                            NavigateModel(
                                context.getString(R.string.title_navigate_sticker),
                                "ic_bottom_sticker_two", NagivateType.STICKER
                            ),
                            NavigateModel(
                                context.getString(R.string.title_navigate_adjust),
                                "ic_bottom_adjust_two", NagivateType.ADJUST
                            )
                        )
                    )
                }
                // Cutout-choose bar: cut, reset, undo, redo and eraser, five entries. The same
                // titles and icons reappear in the non-DRAW set of getDrawItems, which adds zoom
                // after cut and uses DrawNavigateType.
                ScreenType.CUTOUTCHOOSE -> {
                    items.addAll(
                        mutableListOf(
                            NavigateModel(
                                context.getString(R.string.title_navigate_cut),
                                "ic_bottom_cut_two", NagivateType.CUT
                            ),
                            NavigateModel(
                                context.getString(R.string.title_navigate_reset),
                                "ic_bottom_reset_two", NagivateType.RESET
                            ),
                            NavigateModel(
                                context.getString(R.string.title_navigate_undo),
                                "ic_bottom_undo_two", NagivateType.UNDO
                            ),
                            NavigateModel(
                                context.getString(R.string.title_navigate_redo),
                                "ic_bottom_redo_two", NagivateType.REDO
                            ),
                            NavigateModel(
                                context.getString(R.string.title_navigate_eraser),
                                "ic_bottom_eraser_two", NagivateType.ERASER
                            )
                        )
                    )
                }
                // Cutout screen: five entries in the order add photo, frame, style, background,
                // effect, with ADDPHOTO first.
                ScreenType.CUTOUT -> {
                    items.addAll(
                        mutableListOf(
                            NavigateModel(
                                context.getString(R.string.title_navigate_add_photo),
                                "ic_bottom_add_image_two", NagivateType.ADDPHOTO
                            ),
                            NavigateModel(
                                context.getString(R.string.title_navigate_frame),
                                "ic_bottom_frame_two", NagivateType.FRAME
                            ),
                            NavigateModel(
                                context.getString(R.string.title_navigate_style),
                                "ic_bottom_style_two", NagivateType.STYLE
                            ),
                            NavigateModel(
                                context.getString(R.string.title_navigate_background),
                                "ic_bottom_background_two", NagivateType.BACKGROUND
                            ),
                            NavigateModel(
                                context.getString(R.string.title_navigate_effect),
                                "ic_bottom_effect_two", NagivateType.EFFECT
                            )
                        )
                    )
                }
                // items is a val MutableList, so += resolves to plusAssign. That call adds every
                // element just as addAll does in the other branches.
                ScreenType.CUTOUTEFFECT -> {
                    items += mutableListOf(
                        NavigateModel(
                            context.getString(R.string.title_navigate_background),
                            "ic_bottom_background_two", NagivateType.BACKGROUND
                        ),
                        NavigateModel(
                            context.getString(R.string.title_navigate_filter),
                            "ic_bottom_filter_two", NagivateType.FILTER
                        ),
                        NavigateModel(
                            context.getString(R.string.title_ratio),
                            "ic_ratio", NagivateType.RATIO
                        ),
                        NavigateModel(
                            context.getString(R.string.title_navigate_text),
                            "ic_bottom_text_two", NagivateType.TEXT
                        ),
                        NavigateModel(
                            context.getString(R.string.title_navigate_sticker),
                            "ic_bottom_sticker_two", NagivateType.STICKER
                        ),
                        NavigateModel(
                            context.getString(R.string.title_navigate_adjust),
                            "ic_bottom_adjust_two", NagivateType.ADJUST
                        )
                    )
                }
                else -> {}
            }
            // The list is handed over as built, and the caller owns it from here.
            return items
        }

        /**
         * Effect options for the cutout editor: filter, border, bokeh, space. Unlike the
         * navigation bars, these take no Context and keep titles and icons as resource ids. They
         * reuse NagivateType, so FILTER here is the same value the navigation bars carry.
         */
        fun getCutoutEffectItems(): MutableList<CutoutEffectModel> {
            return mutableListOf(
                CutoutEffectModel(
                    R.string.title_navigate_filter,
                    R.drawable.ic_bottom_filter_two,
                    NagivateType.FILTER
                ),
                CutoutEffectModel(
                    R.string.title_cutout_effect_border,
                    R.drawable.ic_style_border_two,
                    NagivateType.BORDER
                ),
                CutoutEffectModel(
                    R.string.title_cutout_effect_bokeh,
                    R.drawable.ic_style_bokeh_two,
                    NagivateType.BOKEH
                ),
                CutoutEffectModel(
                    R.string.title_cutout_effect_space,
                    R.drawable.ic_style_space_two,
                    NagivateType.SPACE
                )
            )
        }

        /**
         * Builds the secondary bar for the frame or freestyle screen; every other ScreenType gets
         * an empty list through the else branch. Both sets start with CLOSE, so when the list is
         * not empty, index 0 is the dismiss entry.
         */
        fun getSubNavigateItems(
            context: Context,
            screenType: ScreenType
        ): MutableList<SubNavigateModel> {
            val items: MutableList<SubNavigateModel> = ArrayList()
            // Same shape as getNavigateItems: one branch per supported screen, and else leaves the
            // list empty.
            when (screenType) {
                // Frame set, nine entries: close, change, swap, horizon, vertical, filter, adjust,
                // rotate, delete.
                ScreenType.FRAME -> {
                    items.addAll(
                        mutableListOf(
                            SubNavigateModel(
                                context.getString(R.string.title_sub_navigate_dismiss),
                                "ic_bottom_close", SubNavigateType.CLOSE
                            ),
                            SubNavigateModel(
                                context.getString(R.string.title_sub_navigate_change),
                                "ic_sub_change_active", SubNavigateType.CHANGE
                            ),
                            SubNavigateModel(
                                context.getString(R.string.title_sub_navigate_swap),
                                "ic_sub_swap_active", SubNavigateType.SWAP
                            ),
                            SubNavigateModel(
                                context.getString(R.string.title_sub_navigate_horizon),
                                "ic_sub_horizon_active", SubNavigateType.HORIZON
                            ),
                            SubNavigateModel(
                                context.getString(R.string.title_sub_navigate_vertical),
                                "ic_sub_vertical_active", SubNavigateType.VERTICAL
                            ),
                            SubNavigateModel(
                                context.getString(R.string.title_navigate_filter),
                                "ic_bottom_filter_two", SubNavigateType.FILTER
                            ),
                            SubNavigateModel(
                                context.getString(R.string.title_navigate_adjust),
                                "ic_bottom_adjust_two", SubNavigateType.ADJUST
                            ),
                            SubNavigateModel(
                                context.getString(R.string.title_sub_navigate_rotate),
                                "ic_sub_rotate_active", SubNavigateType.ROTATE
                            ),
                            SubNavigateModel(
                                context.getString(R.string.txt_delete),
                                "ic_sub_delete_active", SubNavigateType.DELETE
                            )
                        )
                    )
                }
                // Freestyle set, seven entries. It has no swap, rotate or delete, and adds CUT
                // after adjust using the ic_crop_p icon name. Filter and adjust reuse the main
                // bar's title strings and icon names.
                ScreenType.FREESTYLE -> {
                    items.addAll(
                        mutableListOf(
                            SubNavigateModel(
                                context.getString(R.string.title_sub_navigate_dismiss),
                                "ic_bottom_close", SubNavigateType.CLOSE
                            ),
                            SubNavigateModel(
                                context.getString(R.string.title_sub_navigate_change),
                                "ic_sub_change_active", SubNavigateType.CHANGE
                            ),
                            SubNavigateModel(
                                context.getString(R.string.title_sub_navigate_horizon),
                                "ic_sub_horizon_active", SubNavigateType.HORIZON
                            ),
                            SubNavigateModel(
                                context.getString(R.string.title_sub_navigate_vertical),
                                "ic_sub_vertical_active", SubNavigateType.VERTICAL
                            ),
                            SubNavigateModel(
                                context.getString(R.string.title_navigate_filter),
                                "ic_bottom_filter_two", SubNavigateType.FILTER
                            ),
                            SubNavigateModel(
                                context.getString(R.string.title_navigate_adjust),
                                "ic_bottom_adjust_two", SubNavigateType.ADJUST
                            ),
                            SubNavigateModel(
                                context.getString(R.string.title_sub_navigate_cut),
                                "ic_crop_p", SubNavigateType.CUT
                            )
                        )
                    )
                }
                else -> {}
            }
            // Empty for any screen other than FRAME and FREESTYLE, so check isEmpty before reading
            // index 0.
            return items
        }

        /**
         * Picks the blend list for a type. LIGHTFX gets the light effects built below, BORDER
         * delegates to FrameAssets.getBlendFilters, and every other type, BLEND included, falls to
         * the overlay list. A new BlendType with its own assets needs its own branch, or it will
         * quietly get the overlays.
         */
        fun getBlendItemsByType(blendType: BlendType): List<BlendItem> {
            return when (blendType) {
                BlendType.LIGHTFX -> {
                    getLightFxBlendItems()
                }
                // Only this branch takes its list from outside this class.
                BlendType.BORDER -> {
                    FrameAssets.getBlendFilters()
                }
                else -> {
                    // Default branch: any BlendType not named above lands here.
                    getOverlayBlendItems()
                }
            }
        }

        /**
         * Builds thirteen items: a None entry at index 0, then overlay_01 through overlay_12 in
         * array order. For n from 1 to 12, index n maps to overlay n; for example, index 5 is
         * overlay_05. None carries 100 and each overlay 50, and all thirteen use BlendType.BLEND.
         */
        fun getOverlayBlendItems(): List<BlendItem> {
            val listBlend: ArrayList<BlendItem> = ArrayList()
            // The array fixes the overlay order. Adding a drawable here appends one more item at
            // the end with the same title and value.
            val listResId = intArrayOf(
                R.drawable.overlay_01,
                R.drawable.overlay_02,
                R.drawable.overlay_03,
                R.drawable.overlay_04,
                R.drawable.overlay_05,
                R.drawable.overlay_06,
                R.drawable.overlay_07,
                R.drawable.overlay_08,
                R.drawable.overlay_09,
                R.drawable.overlay_10,
                R.drawable.overlay_11,
                R.drawable.overlay_12
            )
            // The explicit index changes nothing on an empty list. What keeps None first is that
            // this add runs before the addAll below.
            listBlend.add(
                0, BlendItem(
                    "None",
                    R.drawable.ic_filter_none, 100, BlendType.BLEND
                )
            )
            // map walks the IntArray in order, so the items keep the array's order. Every overlay
            // gets the shared title Blend, so the drawable id is the only field here that tells
            // overlays apart.
            listBlend.addAll(listResId.map { BlendItem("Blend", it, 50, BlendType.BLEND) })
            return listBlend
        }

        /**
         * Builds twenty-six items: None at index 0, then twenty-five light effects. The array goes
         * from lightfx_18 straight to lightfx_20, so positions match file numbers only up to 18.
         * Index 18 is lightfx_18, index 19 is lightfx_20 and index 25 is lightfx_26.
         */
        fun getLightFxBlendItems(): List<BlendItem> {
            val listBlend: ArrayList<BlendItem> = ArrayList()
            // Order here is display order. An effect added to this array lands at the end, after
            // lightfx_26.
            val listResId = intArrayOf(
                R.drawable.lightfx_1,
                R.drawable.lightfx_2,
                R.drawable.lightfx_3,
                R.drawable.lightfx_4,
                R.drawable.lightfx_5,
                R.drawable.lightfx_6,
                R.drawable.lightfx_7,
                R.drawable.lightfx_8,
                R.drawable.lightfx_9,
                R.drawable.lightfx_10,
                R.drawable.lightfx_11,
                R.drawable.lightfx_12,
                R.drawable.lightfx_13,
                R.drawable.lightfx_14,
                R.drawable.lightfx_15,
                R.drawable.lightfx_16,
                R.drawable.lightfx_17,
                R.drawable.lightfx_18,
                R.drawable.lightfx_20,
                R.drawable.lightfx_21,
                R.drawable.lightfx_22,
                R.drawable.lightfx_23,
                R.drawable.lightfx_24,
                R.drawable.lightfx_25,
                R.drawable.lightfx_26,
            )
            // None keeps BlendType.BLEND and 100, while every entry after it is LIGHTFX with 50.
            // Within this list, the type alone separates the None entry from the effects.
            listBlend.add(
                0, BlendItem(
                    "None",
                    R.drawable.ic_filter_none,
                    100, BlendType.BLEND
                )
            )
            // Same mapping as the overlay list except for the LIGHTFX type; each effect is again
            // titled Blend.
            listBlend.addAll(listResId.map { BlendItem("Blend", it, 50, BlendType.LIGHTFX) })
            return listBlend
        }

        /**
         * Returns the four aspect-ratio choices: FREE first, then RATIO11, RATIO45 and RATIOSTOTY.
         * Titles are resolved now through the Context.
         */
        fun getRatioItems(context: Context): MutableList<RatioModel> {
            val listRatio: ArrayList<RatioModel> = ArrayList()
            return mutableListOf(
                RatioModel(
                    context.getString(R.string.title_ratio_free),
                    R.drawable.ic_ratio_free_two,
                    RatioType.FREE
                ),
                RatioModel(
                    context.getString(R.string.title_ratio_11),
                    R.drawable.ic_ratio_11_two,
                    RatioType.RATIO11
                ),
                RatioModel(
                    context.getString(R.string.title_ratio_45),
                    R.drawable.ic_ratio_45_two,
                    RatioType.RATIO45
                ),
                RatioModel(
                    context.getString(R.string.title_ratio_story),
                    R.drawable.ic_ratio_story_two,
                    RatioType.RATIOSTOTY
                )
            )
        }

        /**
         * Builds the four face styles, men, women, kid girl and kid boy, each paired with its part
         * list. getPartFaceItems runs once per style, so the two kid styles hold equal but
         * separate lists, and editing one leaves the other unchanged.
         */
        fun getStyleItems(): MutableList<FaceStyleModel> {
            return mutableListOf(
                FaceStyleModel(
                    R.string.title_style_men,
                    R.drawable.ic_style_men_two,
                    PersonType.MEN, getPartFaceItems(PersonType.MEN)
                ),
                FaceStyleModel(
                    R.string.title_style_women,
                    R.drawable.ic_style_women_two,
                    PersonType.WOMEN, getPartFaceItems(PersonType.WOMEN)
                ),
                FaceStyleModel(
                    R.string.title_style_kid_girl,
                    R.drawable.ic_style_kid_girl_two,
                    PersonType.KIDGIRL, getPartFaceItems(PersonType.KIDGIRL)
                ),
                FaceStyleModel(
                    R.string.title_style_kid_boy,
                    R.drawable.ic_style_kid_boy_two,
                    PersonType.KIDBOY, getPartFaceItems(PersonType.KIDBOY)
                )
            )
        }

        /**
         * Returns pen, color and eraser when drawUIType is DRAW. Any other value gets cut, zoom,
         * reset, undo, redo and eraser. Both sets contain DrawNavigateType.ERASER, so that type
         * alone doesn't say which set a selection came from.
         */
        fun getDrawItems(context: Context, drawUIType: DrawUIType): List<DrawNavigateModel> {
            // The early return makes the list below the default for every DrawUIType except DRAW,
            // including values added later.
            if (drawUIType == DrawUIType.DRAW) {
                return mutableListOf(
                    DrawNavigateModel(
                        context.getString(R.string.title_draw_pen),
                        R.drawable.ic_draw_pen_two, DrawNavigateType.PEN
                    ),
                    DrawNavigateModel(
                        context.getString(R.string.title_draw_color),
                        R.drawable.ic_draw_color_two, DrawNavigateType.COLOR
                    ),
                    DrawNavigateModel(
                        context.getString(R.string.title_draw_eraser),
                        R.drawable.ic_draw_eraser_two, DrawNavigateType.ERASER
                    )
                )
            }
            // Reuses the navigation bar's cut, reset, undo, redo and eraser strings and icons,
            // with zoom added after cut.
            return mutableListOf(
                DrawNavigateModel(
                    context.getString(R.string.title_navigate_cut),
                    R.drawable.ic_bottom_cut_two, DrawNavigateType.CUT
                ),
                DrawNavigateModel(
                    context.getString(R.string.title_navigate_zoom),
                    R.drawable.ic_bottom_zoom_two, DrawNavigateType.ZOOM
                ),
                DrawNavigateModel(
                    context.getString(R.string.title_navigate_reset),
                    R.drawable.ic_bottom_reset_two, DrawNavigateType.RESET
                ),
                DrawNavigateModel(
                    context.getString(R.string.title_navigate_undo),
                    R.drawable.ic_bottom_undo_two, DrawNavigateType.UNDO
                ),
                DrawNavigateModel(
                    context.getString(R.string.title_navigate_redo),
                    R.drawable.ic_bottom_redo_two, DrawNavigateType.REDO
                ),
                DrawNavigateModel(
                    context.getString(R.string.title_navigate_eraser),
                    R.drawable.ic_bottom_eraser_two, DrawNavigateType.ERASER
                )
            )
        }

        /**
         * Builds the sticker category strip: Cancel and Magic first, then categories 1 to 6, eight
         * entries in all. Each icon is a path under stickercategory/, and insertion order is
         * display order.
         */
        fun getStickerCategories(): MutableList<CategorySticker> {
            val categories: ArrayList<CategorySticker> = ArrayList()
            // Cancel and Magic both use id "-1", so the id can't tell them apart; use index 0 or
            // 1, or the title.
            categories.add(
                CategorySticker(
                    "-1",
                    "Cancel", -1,
                    "stickercategory/ic_cancel_white.webp", ""
                )
            )
            // Magic points at the add-image icon, not at a numbered category image.
            categories.add(
                CategorySticker(
                    "-1",
                    "Magic", -1,
                    "stickercategory/ic_add_image_white.webp", ""
                )
            )
            // From here the ids run "1" to "6", and each icon path ends in the same number; for
            // example, id "3" uses stickercategory/3.webp.
            categories.add(
                CategorySticker(
                    "1",
                    "Haloween", -1,
                    "stickercategory/1.webp", ""
                )
            )
            categories.add(
                CategorySticker(
                    "2",
                    "Cute", -1,
                    "stickercategory/2.webp", ""
                )
            )
            categories.add(
                CategorySticker(
                    "3",
                    "Ghost", -1,
                    "stickercategory/3.webp", ""
                )
            )
            // Ids 3 through 6 all carry the title Ghost, so titles are not unique; match
            // categories on id.
            categories.add(
                CategorySticker(
                    "4",
                    "Ghost", -1,
                    "stickercategory/4.webp", ""
                )
            )
            categories.add(
                CategorySticker(
                    "5",
                    "Ghost", -1,
                    "stickercategory/5.webp", ""
                )
            )
            categories.add(
                CategorySticker(
                    "6",
                    "Ghost", -1,
                    "stickercategory/6.webp", ""
                )
            )
            return categories
        }

        /**
         * Reads the palette from the colors_array resource in array order and wraps each value in
         * a ColorState, giving one item per array entry.
         */
        fun getColorItems(context: Context): MutableList<ColorState> {
            val colorStates: ArrayList<ColorState> = ArrayList()
            // A TypedArray from obtainTypedArray must be recycled once reading is finished, as
            // done below.
            val typedArray: TypedArray = context.resources.obtainTypedArray(R.array.colors_array)
            val length: Int = typedArray.length()
            // With a zero length the loop would not run anyway, so this check only skips the loop;
            // recycle still runs in both cases.
            if (length > 0) {
                for (index in 0 until length) {
                    // getColor returns the default 0 when an entry has no value. Such an entry
                    // becomes ColorState(0), which is transparent black as an ARGB int, rather
                    // than raising an error.
                    val color = typedArray.getColor(index, 0)
                    colorStates.add(ColorState(color))
                }
            }
            // Must come after the last getColor, because the TypedArray can't be read once it is
            // recycled.
            typedArray.recycle()
            return colorStates.toMutableList()
        }

        /**
         * Six library filters with None first. The third argument counts 0 to 5 and matches each
         * item's position, and every item gets 70. The library FilterType is written with its full
         * package because the imported FilterType names the app's adjust model type.
         */
        fun getFilterItems(): MutableList<FilterItem> {
            val items: ArrayList<FilterItem> = ArrayList()
            // None sits at index 0 with number 0 and the NORMAL type.
            items.add(
                FilterItem(
                    "None",
                    "ic_filter_none",
                    0,
                    70,
                    com.library.photo.frame.filter.FilterType.NORMAL
                )
            )
            items.add(
                FilterItem(
                    "Contrast",
                    "ic_pm_contrast",
                    1,
                    70,
                    com.library.photo.frame.filter.FilterType.CONTRAST
                )
            )
            items.add(
                FilterItem(
                    "Gamma",
                    "ic_pm_gamma",
                    2,
                    70,
                    com.library.photo.frame.filter.FilterType.GAMMA
                )
            )
            items.add(
                FilterItem(
                    "Hue",
                    "ic_pm_hue",
                    3, 70,
                    com.library.photo.frame.filter.FilterType.HUE
                )
            )
            // The entry titled Invert is typed LUMINANCE, so its title and type differ in name;
            // code that matches on either must keep that pairing.
            items.add(
                FilterItem(
                    "Invert",
                    "ic_pm_invert",
                    4,
                    70,
                    com.library.photo.frame.filter.FilterType.LUMINANCE
                )
            )
            items.add(
                FilterItem(
                    "Sepia",
                    "ic_pm_sepia",
                    5,
                    70,
                    com.library.photo.frame.filter.FilterType.SEPIA
                )
            )
            return items
        }

        /**
         * "None" comes first with CollageLayout.NONE and DirectionType.DEFAULT. Titles "1"–"6"
         * match the list positions and the ic_collage_2_n icons.
         */
        fun getCollageItems(): MutableList<MirrorOption> {
            // Each LR layout pairs with HORIZONTAL and each TB layout with VERTICAL, and a new
            // layout should keep that pairing. The list interleaves the two families as LR1, LR2,
            // TB1, TB2, LR3, LR4.
            return mutableListOf(
                MirrorOption(
                    "None",
                    R.drawable.ic_filter_none,
                    CollageLayout.NONE, DirectionType.DEFAULT
                ),
                MirrorOption(
                    "1",
                    R.drawable.ic_collage_2_1,
                    CollageLayout.LR1, DirectionType.HORIZONTAL
                ),
                MirrorOption(
                    "2",
                    R.drawable.ic_collage_2_2,
                    CollageLayout.LR2, DirectionType.HORIZONTAL
                ),
                MirrorOption(
                    "3",
                    R.drawable.ic_collage_2_3,
                    CollageLayout.TB1, DirectionType.VERTICAL
                ),
                MirrorOption(
                    "4",
                    R.drawable.ic_collage_2_4,
                    CollageLayout.TB2, DirectionType.VERTICAL
                ),
                MirrorOption(
                    "5",
                    R.drawable.ic_collage_2_5,
                    CollageLayout.LR3, DirectionType.HORIZONTAL
                ),
                MirrorOption(
                    "6",
                    R.drawable.ic_collage_2_6,
                    CollageLayout.LR4, DirectionType.HORIZONTAL
                )
            )
        }
    }
}
