/*
 * Custom view that draws a filled color swatch circle sized to the smaller of its measured width
 * and height, with an optional faint outline for near-white colors, a crossed-out look and a
 * selection ring. Its state is three public fields, paintSelectColor, selected and cross, which
 * XML attributes, setState, setSelected and setPaintColor change before asking for a redraw.
 * onDraw reads that state on every pass and paints fill, outline, cross and ring in that order, so
 * the order of the blocks decides what overlaps what.
 */
package cc.norsavio.slidelib.view;

import app.util.DensityUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import cc.norsavio.slidelib.R;

public class CircleShapView extends View {
    /**
     * Writing these public fields directly requests no redraw; only the setters call invalidate or
     * postInvalidate.
     */
    public int paintSelectColor = Color.BLACK;
    public boolean selected = false;

    public boolean cross = false;

    /**
     * Code-only constructor: initAttrs is skipped, so the field defaults stand (black, not
     * selected, not crossed).
     */
    public CircleShapView(Context context) {
        super(context);
    }

    public CircleShapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public CircleShapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
    }

    /**
     * Reads paintSelectColor and isSelected from XML, keeping the field defaults when absent. The
     * TypedArray is recycled afterwards.
     */
    public final void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleShapView);
        paintSelectColor = typedArray.getColor(R.styleable.CircleShapView_paintSelectColor, paintSelectColor);
        selected = typedArray.getBoolean(R.styleable.CircleShapView_isSelected, selected);
        typedArray.recycle();
    }

    // True when the paint color is close to white
    public final boolean isLightColor() {
        int red = Color.red(paintSelectColor);
        int green = Color.green(paintSelectColor);
        int blue = Color.blue(paintSelectColor);
        // Alpha is ignored and each channel must lie within 246..255; for 0xFFF5F5F5 each channel
        // gives 255-245=10, which is not below 10, so that color counts as not light.
        int threshold = 10;
        return Math.abs(255 - red) < threshold && Math.abs(255 - green) < threshold && Math.abs(255 - blue) < threshold;

    }

    /**
     * Sets both flags and schedules one redraw; invalidate must be called on the UI thread.
     */
    public void setState(boolean selected, boolean isCross) {
        this.selected = selected;
        this.cross = isCross;
        invalidate();
    }

    public int getPaintSelectColor() {
        return paintSelectColor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // When crossed, the fill uses a fixed color literal instead of paintSelectColor.
        paint.setColor(cross ? Color.parseColor("#fcfcfc") : paintSelectColor);
        paint.setStyle(Paint.Style.FILL);
        // The shorter side sets the radius: a 100x60 view gets radius 30, the fill is drawn at 21
        // (30-9), and the ring later at 28.
        int minSize = getMeasuredWidth() > getMeasuredHeight() ? getMeasuredHeight() : getMeasuredWidth();
        float radius = minSize / 2f;
        // Centers use int division, so a 101-pixel width gives a center x of 50.
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, radius - 9f, paint);
        // Only this width is converted from dp; every other offset and width here is in raw
        // pixels.
        float strokeWidth = DensityUtils.dp2px(getContext(), 1.2f);
        // The faint stroke at radius-11 sits just inside the fill edge at radius-9, keeping a
        // near-white swatch visible.
        if (isLightColor()) {
            Paint darkPaint = new Paint();
            darkPaint.setAntiAlias(true);
            darkPaint.setStrokeWidth(3);
            darkPaint.setColor(Color.parseColor("#20000000"));
            darkPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, radius - 11, darkPaint);
        }
        if (cross) {
            Paint darkPaint = new Paint();
            darkPaint.setAntiAlias(true);
            darkPaint.setStrokeWidth(strokeWidth);
            darkPaint.setColor(Color.parseColor("#C0000000"));
            darkPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, radius - 11.5f, darkPaint);

            Paint crossPaint = new Paint();
            crossPaint.setAntiAlias(true);
            crossPaint.setStrokeWidth(strokeWidth);
            crossPaint.setColor(Color.parseColor("#C0FF3300"));
            crossPaint.setStyle(Paint.Style.FILL);
            // Offset of a point at 45 degrees on the fill circle, r divided by the square root of
            // 2; with r=21 it is about 14.85.
            Float cos45 = Float.valueOf(Math.sqrt((radius - 9f) * (radius - 9f) / 2.0) + "");
            // Only one diagonal is drawn, top-left to bottom-right, with its start x nudged by 0.3
            // pixels.
            canvas.drawLine(getMeasuredWidth() / 2 - cos45 + 0.3f, getMeasuredHeight() / 2 - cos45, getMeasuredWidth() / 2 + cos45, getMeasuredHeight() / 2 + cos45, crossPaint);
        }
        if (selected) {
            Paint selectedPaint = new Paint();
            selectedPaint.setAntiAlias(true);
            // Ring width is 3 for near-white colors and 2.5 otherwise; near-white rings use a
            // color resource instead of the swatch color.
            float selectSize = 3f;
            if (!isLightColor()) {
                selectSize = 2.5f;
            }
            selectedPaint.setStrokeWidth(selectSize);
            selectedPaint.setColor(isLightColor() ? ContextCompat.getColor(getContext(), R.color.select_tool_icon_color) : paintSelectColor);
            selectedPaint.setStyle(Paint.Style.STROKE);
            // At radius-2 the ring lies outside the fill at radius-9, so it surrounds the swatch
            // without covering it.
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, radius - 2f, selectedPaint);
        }
        super.onDraw(canvas);
    }

    /**
     * Redraws through postInvalidate, so it can be called from a thread other than the UI thread;
     * selected and cross are left unchanged.
     */
    public void setPaintColor(int paintColor) {

        this.paintSelectColor = paintColor;
        //重新绘制自己
        postInvalidate();
    }

    /**
     * Does not call super, so View's own selected state is left as it was; onDraw reads only this
     * field.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

}
