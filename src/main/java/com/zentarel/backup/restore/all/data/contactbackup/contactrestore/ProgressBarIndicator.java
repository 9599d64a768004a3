/*
 * Custom view drawing a progress ring. The owner sets the two colours and calls setValue as work
 * advances. Each call clamps the value and redraws, and onDraw sizes the stroke and the ring from
 * the view's current width and height.
 */
package com.zentarel.backup.restore.all.data.contactbackup.contactrestore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A determinate progress ring: the track in the background colour and, from the top clockwise, an
 * arc of value x 360 degrees in the foreground colour. The value runs from 0 to 1.
 */
public class ProgressBarIndicator extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float value = 0;

    public ProgressBarIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        foregroundPaint.setStyle(Paint.Style.STROKE);
        foregroundPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setValue(float value) {
        // Out-of-range values are clamped: 1.4 draws a full ring and -0.2 draws none.
        this.value = Math.max(0, Math.min(1, value));
        invalidate();
    }


    public void setForegroundColor(int color) {
        foregroundPaint.setColor(color);
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is one twelfth of the shorter side, so a 120 by 120 view draws a 10-pixel
        // ring.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        backgroundPaint.setStrokeWidth(stroke);
        foregroundPaint.setStrokeWidth(stroke);
        // The oval is inset by a full stroke width on every side, which keeps the rounded ends
        // inside the view.
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(bounds, 0, 360, false, backgroundPaint);
        // The arc starts at -90 degrees, the top, and sweeps clockwise. A value of 0.25 fills the
        // quarter from top to right.
        canvas.drawArc(bounds, -90, value * 360, false, foregroundPaint);
    }
}
