/*
 * Fits the text into the view's inner box by stepping its size down one pixel at a time, measuring
 * each size with a StaticLayout. It reruns whenever the view's size or text changes. The size only
 * ever goes down from its current value and is never raised again, even for a shorter text.
 */
package com.valdavio.sunwaylifestyle;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, not below the minimum size, until the text fits its bounds.
 */
public class AutoResizeTextView extends TextView {

    /**
     * Kept in pixels after conversion. Left unset it is 0, so the text may shrink to 0 px.
     */
    private float mMinTextSize;

    public AutoResizeTextView(Context context) {
        super(context);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The minimum in scaled pixels, as TextView.setTextSize(float) takes it.
     */
    public void setMinTextSize(float minTextSize) {
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, minTextSize,
                getResources().getDisplayMetrics());
    }

    /**
     * Does nothing until the view has a size; it runs again when the size or the text changes.
     */
    public void resizeText() {
        // Inner width and height leave out padding and compound drawables, which is the same box
        // the text is laid out in.
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width <= 0 || height <= 0 || getText().length() == 0) {
            return;
        }
        // A copy, so trying sizes never changes the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        float size = getTextSize();
        // Example: at 40 px with a 24 px minimum and a 100 px box, it measures 40, 39, 38 and so
        // on. It stops at the first size whose layout is at most 100 px tall, or at 24 px.
        while (size > mMinTextSize && getTextHeight(paint, size, width) > height) {
            size = Math.max(mMinTextSize, size - 1);
        }
        // Skipped when the size is unchanged, so no needless relayout is requested.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * Gives the height of the whole text wrapped at width with the view's line spacing, using the
     * paint copy from resizeText.
     */
    private int getTextHeight(TextPaint paint, float size, int width) {
        paint.setTextSize(size);
        return new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true).getHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText();
    }
}
