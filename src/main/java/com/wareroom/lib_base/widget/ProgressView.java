/*
 * A custom view that draws a 270-degree arc with centred text and animates by moving the arc's
 * start angle on every frame while spinning is set. startSpinning begins a loop in which each
 * onDraw schedules the next frame. Detaching from the window clears the flag, so the loop ends.
 */
package com.wareroom.lib_base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A spinning arc with a text (e.g. "42%") in its middle. */
public class ProgressView extends View {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private String text = "";
    private boolean spinning;
    private float angle;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#C49A62"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
        textPaint.setColor(Color.DKGRAY);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void startSpinning() {
        if (spinning) return;
        spinning = true;
        postInvalidateOnAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        spinning = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by the stroke width so the thick stroke is not clipped at the view
        // edge. It is centred in the largest square that fits.
        float inset = arcPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset, top = (getHeight() - size) / 2 + inset;
        oval.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawArc(oval, angle, 270, false, arcPaint);
        // Shifting by half of ascent plus descent centres the glyphs vertically rather than the
        // baseline.
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        if (spinning) {
            // At 6 degrees per frame, one full turn takes 60 frames; the modulo keeps the angle
            // between 0 and 359.
            angle = (angle + 6) % 360;
            postInvalidateOnAnimation();
        }
    }
}
