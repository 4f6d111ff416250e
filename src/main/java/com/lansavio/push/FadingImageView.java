/*
 * Draws the image as usual, then, while the shadow is on, paints a vertical gradient over the
 * lower half, from transparent at the middle to opaque black at the bottom.
 */
package com.lansavio.push;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose lower half fades to black, so that text below it stays readable.
 */
public class FadingImageView extends ImageView {
    private final Paint mShadowPaint = new Paint();
    private boolean mShowShadow = true;

    public FadingImageView(Context context) {
        super(context);
    }

    public FadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Invalidates so that the next draw applies the new setting.
     */
    void showShadow(boolean showShadow) {
        mShowShadow = showShadow;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowShadow) {
            float top = getHeight() / 2f;
            // The gradient is built from the current height on each draw, so it follows a resize;
            // CLAMP keeps the end colors outside its span.
            mShadowPaint.setShader(new LinearGradient(0, top, 0, getHeight(), Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
            canvas.drawRect(0, top, getWidth(), getHeight(), mShadowPaint);
        }
    }
}
