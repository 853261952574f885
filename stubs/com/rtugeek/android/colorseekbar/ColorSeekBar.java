// Small working stand-in for com.rtugeek.android:colorseekbar (ColorSeekBar), which no registry serves here:
// a horizontal bar of colour seeds; dragging picks a position 0..maxPosition and the colour interpolated there.
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A reduced imitation with no alpha bar; the library's other setters and its XML attributes are
 * absent.
 */
public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        /** position on the bar, alpha of the colour, the colour. */
        void onColorChangeListener(int colorBarPosition, int alpha, int color);
    }

    private int[] colorSeeds = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE};
    private int maxPosition = 100;
    private int position = 0;
    private float barHeight = 10f;
    private float barRadius = 0f;
    private float thumbHeight = 30f;
    private float barMargin = 5f;
    private OnColorChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorSeekBar(Context context) {
        super(context);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        // attrs reaches only View, so the library's layout attributes, such as colour seeds or max
        // position, have no effect here and must be set in code.
        super(context, attrs);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxPosition(int maxPosition) {
        this.maxPosition = Math.max(1, maxPosition);
        invalidate();
    }

    /** Colour seeds from an array resource of colours. */
    public void setColorSeeds(int resId) {
        TypedArray array = getContext().getResources().obtainTypedArray(resId);
        int[] seeds = new int[array.length()];
        for (int i = 0; i < seeds.length; i++) seeds[i] = array.getColor(i, Color.BLACK);
        array.recycle();
        if (seeds.length > 0) colorSeeds = seeds;
        invalidate();
    }

    /** Moves the thumb and reports the colour there. */
    public void setColorBarPosition(int position) {
        this.position = Math.max(0, Math.min(maxPosition, position));
        invalidate();
        if (listener != null) listener.onColorChangeListener(this.position, Color.alpha(getColor()), getColor());
    }

    public int getColorBarPosition() {
        return position;
    }

    public void setBarHeight(float barHeight) { this.barHeight = barHeight; requestLayout(); }

    public void setBarRadius(int barRadius) { this.barRadius = barRadius; invalidate(); }

    public void setThumbHeight(float thumbHeight) { this.thumbHeight = thumbHeight; requestLayout(); }

    public void setBarMargin(float barMargin) { this.barMargin = barMargin; requestLayout(); }

    /** The colour at the current position, interpolated between the two nearest seeds. */
    public int getColor() {
        if (colorSeeds.length == 1) return colorSeeds[0];
        float f = (float) position / maxPosition * (colorSeeds.length - 1);
        int i = Math.min((int) f, colorSeeds.length - 2);
        float t = f - i;
        int a = colorSeeds[i], b = colorSeeds[i + 1];
        return Color.argb(
                Math.round(Color.alpha(a) + (Color.alpha(b) - Color.alpha(a)) * t),
                Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (Math.max(barHeight, thumbHeight) + 2 * barMargin);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    private RectF barRect() {
        float left = getPaddingLeft() + thumbHeight / 2, right = getWidth() - getPaddingRight() - thumbHeight / 2;
        float cy = getHeight() / 2f;
        return new RectF(left, cy - barHeight / 2, Math.max(left, right), cy + barHeight / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF bar = barRect();
        paint.setShader(new LinearGradient(bar.left, 0, bar.right, 0, colorSeeds, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(bar, barRadius, barRadius, paint);
        paint.setShader(null);
        paint.setColor(getColor());
        float x = bar.left + bar.width() * position / maxPosition;
        canvas.drawCircle(x, bar.centerY(), thumbHeight / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                RectF bar = barRect();
                float frac = bar.width() <= 0 ? 0 : (event.getX() - bar.left) / bar.width();
                setColorBarPosition(Math.round(Math.max(0f, Math.min(1f, frac)) * maxPosition));
                return true;
        }
        return super.onTouchEvent(event);
    }
}
