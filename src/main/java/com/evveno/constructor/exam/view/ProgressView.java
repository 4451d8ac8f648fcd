/*
 * Draws a bar that fills part of the view from its left edge. setProgress sets the filled part as
 * a percentage of the width, and setColor sets its colour.
 */
package com.evveno.constructor.exam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View {
    private Paint mPaint;
    private int mWidth;
    private int mHeight;
    private int progress;
    public ProgressView(Context context) {
        this(context, null);

    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(10);
        mPaint.setColor(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar is mWidth*progress/100 pixels wide, so a width of 400 and progress 25 give a
        // 100-pixel bar; mWidth and mHeight stay 0 until onSizeChanged runs, so nothing shows
        // before layout.
        canvas.drawRect(0,0,mWidth*progress/100.0F,mHeight,mPaint);
        super.onDraw(canvas);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        mWidth = w;
        mHeight = h;
        super.onSizeChanged(w, h, oldW, oldH);

    }

    public void setColor(int color) {
        // This does not call invalidate, so the new colour appears on the next redraw, such as the
        // one setProgress requests.
        mPaint.setColor(color);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
