/*
 * Draws an album tile by inflating a layout with a number label and filling that label from the
 * albumCustomNumber attribute. On each draw it paints a rounded border, a small badge and the
 * label's number, all sized in dp scaled by density. It then calls the superclass so the inflated
 * children appear on top.
 */
package com.obvador.familyphoto.ui.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.obvador.familyphoto.R
import com.obvador.familyphoto.ViewIds

class DynamicCustomAlbumView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var paint: Paint? = null
    private var textSize: Float = 0f

    init {
        init(attrs)
        textSize = 10f
    }

    private fun init(attrs: AttributeSet?) {

        View.inflate(context, R.layout.item_album_custom, this)

        val styleable = context.obtainStyledAttributes(attrs, R.styleable.AlbumCustomView)

        try {
            val itemNumber = styleable.getString(R.styleable.AlbumCustomView_albumCustomNumber)
            val displayMetrics = context.resources.displayMetrics
            textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, textSize, displayMetrics
            )

            paint = Paint(Paint.ANTI_ALIAS_FLAG)

            // ViewGroups skip their own draw by default and only draw their children, so clearing
            // this flag is what makes the overridden draw run.
            setWillNotDraw(false)
            val textView = findViewById<TextView>(ViewIds.number_item)
            textView.text = itemNumber
        } finally {
            styleable.recycle()
        }
    }

    //Full center
    fun drawCenteredText(text: String?, rectF: RectF, canvas: Canvas, paint: Paint) {
        val x: Float
        val y: Float
        val align = paint.textAlign

        // Picks the x for drawText so the text's middle lands on the rect's centre. Left-aligned
        // text starts at x, so x moves back by half the measured width; right-aligned text ends at
        // x, so x moves forward by half.
        when (align) {
            Paint.Align.LEFT -> x = rectF.centerX() - paint.measureText(text) / 2
            Paint.Align.CENTER -> x = rectF.centerX()
            Paint.Align.RIGHT -> x = rectF.centerX() + paint.measureText(text) / 2
            else -> x = rectF.centerX() + paint.measureText(text) / 2
        }
        val fontMetrics = paint.fontMetrics
        val topToBaseLine = Math.abs(fontMetrics.ascent)
        val bottomToBaseLine = Math.abs(fontMetrics.descent)
        // Puts the middle of the ascent-to-descent span on the centre line. For example, ascent
        // -20, descent 6 and centerY 100 give a baseline of 107, so the glyphs span 87 to 113.
        y = rectF.centerY() + (topToBaseLine - bottomToBaseLine) / 2.0f

        canvas.drawText(text!!, x, y, paint)
    }

    override fun draw(canvas: Canvas) {
        // One paint is reused for the border, the badge fill and the badge outline, so each step
        // resets colour, style and stroke width before it draws.
        if (paint != null) {
            paint!!.color = ContextCompat.getColor(context, R.color.color_album_detail)
            paint!!.style = Paint.Style.STROKE
            paint!!.strokeWidth = 3.0f * context.resources.displayMetrics.density

            val imageBound = canvas.clipBounds

            // The border is inset 4dp from the left and top edges and from the clip bounds' right
            // and bottom edges. At density 2 on a 200 by 100 clip, this gives 8,8 to 192,92 with a
            // 6px stroke and 6px corners.
            val rectF = RectF(4.0f * context.resources.displayMetrics.density,
                4.0f * context.resources.displayMetrics.density,
                imageBound.right.toFloat() - 4.0f * context.resources.displayMetrics.density,
                imageBound.bottom.toFloat() - 4.0f * context.resources.displayMetrics.density)

            canvas.drawRoundRect(
                rectF,
                3.0f * context.resources.displayMetrics.density,
                3.0f * context.resources.displayMetrics.density,
                paint!!
            )

            paint!!.color = ContextCompat
                .getColor(context, R.color.color_album_text_bg)

            paint!!.style = Paint.Style.FILL
            paint!!.strokeWidth = 1.0f * context.resources.displayMetrics.density

            val leftArrow = 10.0f * context.resources.displayMetrics.density
            val topArrow = imageBound.bottom.toFloat() - 30.0f * context.resources.displayMetrics.density
            val rightArrow = 30.0f * context.resources.displayMetrics.density
            val bottomArrow = imageBound.bottom.toFloat() - 10.0f * context.resources.displayMetrics.density
            // The badge is a 20dp square set 10dp in from the left and 10dp up from the bottom. At
            // density 2 with a bottom of 100, it spans 20,40 to 60,80.
            val rectF2 = RectF(leftArrow, topArrow, rightArrow, bottomArrow)
            canvas.drawRoundRect(
                rectF2,
                3.0f * context.resources.displayMetrics.density,
                3.0f * context.resources.displayMetrics.density,
                paint!!
            )

            paint!!.color = ContextCompat
                .getColor(context, R.color.white_background)

            paint!!.style = Paint.Style.STROKE
            paint!!.strokeWidth = 2.0f * context.resources.displayMetrics.density

            canvas.drawRoundRect(
                RectF(leftArrow, topArrow, rightArrow, bottomArrow),
                3.0f * context.resources.displayMetrics.density,
                3.0f * context.resources.displayMetrics.density,
                paint!!
            )

            // A fresh left-aligned paint is used for the number, so drawCenteredText shifts it
            // back by half its width.
            val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
            strokePaint.textSize = resources.getDimension(R.dimen.sp_10)
            strokePaint.color = Color.WHITE
            strokePaint.textAlign = Paint.Align.LEFT

            drawCenteredText(
                findViewById<TextView>(ViewIds.number_item).text.toString(),
                rectF2,
                canvas,
                strokePaint
            )
        }

        // Called last so the inflated children draw over the border and the badge.
        super.draw(canvas)
    }
}
