/*
 * A seek bar drawn and driven vertically, with zero at the bottom. The measure and size callbacks
 * swap width and height so the base class lays out a horizontal bar, onDraw rotates that drawing
 * upright, and onTouchEvent maps the vertical touch position to progress.
 */
package com.mt.sensablecare.patient;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VerticalSeekBar extends AppCompatSeekBar {

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas c) {
        // Rotating by -90 degrees and shifting by the height puts the horizontal bar's start at
        // the bottom edge.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base class measures with the specs swapped, then the result is flipped back so the
        // view takes the vertical size.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return (isClickable() || isLongClickable());
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                // DOWN and UP fall through to MOVE on purpose, so a tap also sets progress;
                // pressed is true on DOWN and false on UP.
                setPressed(MotionEvent.ACTION_UP != event.getAction());
            case MotionEvent.ACTION_MOVE:
                int p = getPaddingLeft();
                int height = getHeight() - p - getPaddingRight();
                int max = getMax();
                // Left padding acts as the bottom inset because of the rotation. Example: height
                // 200, no padding, max 100 and a touch at y 50 give 100 * 150 / 200 = 75; results
                // are clamped to 0..max.
                int newValue = Math.min(max, Math.max(0, (int)(max * (getHeight() - event.getY() - p) / height)));
                setProgress(newValue);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                setPressed(false);
                break;

            default:
        }
        return true;
    }

    @Override
    public synchronized void setProgress(int progress) {
        if (progress != getProgress()) {
            super.setProgress(progress);
            // Re-running the size handling with swapped sizes makes the base class place the thumb
            // again for the new value in the rotated frame.
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        }
    }
}
