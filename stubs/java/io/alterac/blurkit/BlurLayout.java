/*
 * Stand-in for io.alterac.blurkit.BlurLayout (blurkit), which no package registry serves.
 * It does not blur: it is a plain FrameLayout that draws an almost opaque veil over whatever lies
 * under it and over its own children, so the records behind it cannot be read.
 */
package io.alterac.blurkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BlurLayout extends FrameLayout {

    private static final int VEIL_COLOR = Color.argb(235, 240, 240, 240);

    public BlurLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.drawColor(VEIL_COLOR);
    }
}
