/*
 * Draws a filled rectangle cursor at the left padding edge of a text view and toggles it on a
 * timer so it blinks. Attributes set the width, height, color and interval once at construction.
 * Attaching to a window starts a runnable that reposts itself, flips cursorVisible and redraws;
 * detaching removes it. onDraw paints the rectangle only while cursorVisible is true, and the
 * setters change the fields and request a redraw.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import cc.norsavio.viewlib.R;

public class BlinkingCursorTextView extends AppCompatTextView {
    public Paint cursorPaint;

    public float cursorWidth;

    public float cursorHeight;

    public int cursorColor;

    public boolean cursorVisible = true;

    public long blinkInterval = 500;

    public BlinkingCursorTextView(Context context) {
        super(context);
        this.applyAttributes(null);
    }

    public BlinkingCursorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyAttributes(attrs);
    }

    public BlinkingCursorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.applyAttributes(attrs);
    }

    public final void applyAttributes(AttributeSet attributeSet) {
        // Without attributes the theme gives each value its default below, so the cursor paint is
        // always created.
        Context context = this.getContext();

        // When an attribute is missing the defaults are a 5 px width, the current text size as
        // height, R.color.titleBlack as color and a 500 ms interval; getDimension yields pixels.
        TypedArray attrs = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.BlinkingCursorTextView, 0, 0);

        try {
            this.cursorWidth = attrs.getDimension(R.styleable.BlinkingCursorTextView_cursorWidth, 5f);
            this.cursorHeight = attrs.getDimension(R.styleable.BlinkingCursorTextView_cursorHeight, this.getTextSize());

            this.cursorColor = attrs.getColor(R.styleable.BlinkingCursorTextView_cursorColor, ContextCompat.getColor(context, R.color.titleBlack));

            this.blinkInterval = attrs.getInt(R.styleable.BlinkingCursorTextView_blinkInterval, 500);

            this.cursorPaint = new Paint();
            this.cursorPaint.setColor(this.cursorColor);
        } finally {
            // Recycling in finally returns the array even if one of the reads throws.
            attrs.recycle();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first toggle comes one interval after attaching; cursorVisible starts true, so the
        // cursor is shown until then.
        this.postDelayed(this.blinkRunnable, this.blinkInterval);
    }
    
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the callback ends the self-reposting loop, so toggling and redraw requests stop
        // while the view is detached.
        this.removeCallbacks(this.blinkRunnable);
    }

    public Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            cursorVisible = !cursorVisible;
            invalidate();
            // Reposting itself keeps the blink going; the delay is read on each run, so a changed
            // interval applies from the next toggle on.
            postDelayed(this, blinkInterval);
        }
    };

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.cursorVisible && null != this.cursorPaint) {
            float startX = this.getPaddingLeft();
            // Centers the cursor vertically: a 100 px tall view with a 40 px cursor gives a top of
            // 30 and a bottom of 70.
            float startY = (this.getHeight() - this.cursorHeight) / 2;
            float endX = startX + this.cursorWidth;
            float endY = startY + this.cursorHeight;

            canvas.drawRect(startX, startY, endX, endY, this.cursorPaint);
        }
    }

    public void setBlinkInterval(long interval) {
        // Only toggles scheduled after this use the new value; the one already posted keeps the
        // old delay.
        this.blinkInterval = interval;
        this.invalidate();
    }

    public void setCursorColor(int color) {
        // Only the paint changes; the cursorColor field keeps the value read from the attributes.
        this.cursorPaint.setColor(color);
        this.invalidate(); // 重新绘制以应用新的颜色
    }


    /**
     * The value is taken as pixels, as the attribute is.
     */
    public void setCursorHeight(int height) {
        this.cursorHeight = height;
        this.invalidate(); // 重新绘制以应用新的高度
    }

    public void setCursorWidth(int width) {
        this.cursorWidth = width;
        this.invalidate(); // 重新绘制以应用新的宽度
    }
}
