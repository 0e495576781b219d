/*
 * Draws a color swatch as a filled circle. A faint outline is added when the fill is near white, a
 * diagonal line when isEnabled is set, and an outer ring in borderColor when isSelected is set.
 * Colors and flags come from XML attributes in the two- and three-argument constructors, or from
 * the setters, each of which requests a redraw. isNearWhite decides both the outline and whether
 * the border defaults to the fill color or to 0xfff7ce04.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cc.norsavio.viewlib.R;

public class ColorCircleShapView extends View {

    public int paintColor = 0xff181818;

    public int borderColor = 0xfff7ce04;

    public boolean isSelected = false;

    public boolean isEnabled = false;

    /**
     * Without attributes the field initializers stay: fill 0xff181818, border 0xfff7ce04, and
     * neither flag set.
     */
    public ColorCircleShapView(Context context) {
        super(context);
    }

    public ColorCircleShapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyAttributes(context, attrs);
    }

    public ColorCircleShapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.applyAttributes(context, attrs);
    }

    public final void applyAttributes(final Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ColorCircleShapView);
        this.paintColor = ta.getColor(R.styleable.ColorCircleShapView_paintColor, this.paintColor);
        // Without a border attribute, a near-white fill keeps the default border and any other
        // fill gets a border of its own color.
        this.borderColor = ta.getColor(R.styleable.ColorCircleShapView_borderColor, this.isNearWhite(this.paintColor) ? 0xfff7ce04 : this.paintColor);
        this.isSelected = ta.getBoolean(R.styleable.ColorCircleShapView_isSelected, this.isSelected);
        // The TypedArray here is recycled after reading.
        this.isEnabled = ta.getBoolean(R.styleable.ColorCircleShapView_isEnabled, this.isEnabled);
        ta.recycle();
    }

    /**
     * Returns true when each of red, green and blue lies in 0xf7..0xff (247 to 255); alpha is
     * ignored. For example 0xfff8f9fa is near white, but 0xfff8f0ff is not because its green is
     * 240.
     */
    public final boolean isNearWhite(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        String minColor = "#f7f7f7";
        String maxColor = "#ffffff";
        int redMin = Color.red(Color.parseColor(minColor));
        int greenMin = Color.green(Color.parseColor(minColor));
        int blueMin = Color.blue(Color.parseColor(minColor));
        int redMax = Color.red(Color.parseColor(maxColor));
        int greenMax = Color.green(Color.parseColor(maxColor));
        int blueMax = Color.blue(Color.parseColor(maxColor));
        return (red >= redMin && red <= redMax) && (green >= greenMin && green <= greenMax) && (blue >= blueMin && blue <= blueMax);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(this.paintColor);
        paint.setStyle(Paint.Style.FILL);

        // The radius is half the smaller side, so the circles fit a non-square view: 100 by 80
        // gives 40.
        float radius = (this.getMeasuredWidth() > this.getMeasuredHeight() ? this.getMeasuredHeight() : this.getMeasuredWidth()) / 2f;

        // The fill is inset 9 px from that radius, leaving room for the selection ring at radius -
        // 2. Center coordinates use integer division, so odd sizes round down.
        canvas.drawCircle(this.getMeasuredWidth() / 2, this.getMeasuredHeight() / 2, radius - 9, paint);

        if (this.isNearWhite(this.paintColor)) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(2f);
            // A 2 px translucent stroke is drawn just outside the fill edge.
            paint.setColor(Color.parseColor("#0B000000"));
            paint.setStyle(Paint.Style.STROKE);

            canvas.drawCircle(this.getMeasuredWidth() / 2, this.getMeasuredHeight() / 2, radius - 8.5f, paint);
        }

        if (this.isEnabled) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(2.5f);
            paint.setColor(Color.parseColor("#C0FF3300"));
            paint.setStyle(Paint.Style.FILL);

            // 根据勾股定理求的 第一象限一个坐标点 以对角线的坐标点
            Float val = Float.valueOf((radius - 9) * (radius - 9) / 2 + "");
            val = Float.valueOf(Math.sqrt(val) + "");
            canvas.drawLine(this.getMeasuredWidth() / 2 - val + 0.3f, this.getMeasuredHeight() / 2 - val, this.getMeasuredWidth() / 2 + val, this.getMeasuredHeight() / 2 + val, paint);
        }

        if (this.isSelected) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(2.5f);
            paint.setColor(this.borderColor);
            paint.setStyle(Paint.Style.STROKE);

            // The 2.5 px ring at radius - 2 lies outside the inset fill, so it shows as a separate
            // border.
            canvas.drawCircle(this.getMeasuredWidth() / 2, this.getMeasuredHeight() / 2, radius - 2, paint);
        }

        super.onDraw(canvas);
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        this.postInvalidate();
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
        this.invalidate();
    }

    public void setPaintColor(int color) {
        this.paintColor = color;
        // The border follows the fill only while it still equals 0xfff7ce04. From the default
        // border, setPaintColor(red) gives a red border, and a later setPaintColor(blue) leaves it
        // red.
        if (this.borderColor == 0xfff7ce04) this.borderColor = this.isNearWhite(color) ? this.borderColor : color;
        this.postInvalidate();
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        this.invalidate();
    }
}
