/*
 * Draws a round progress indicator whose state comes only from three setters, each of which stores
 * its value and calls invalidate so that the next onDraw repaints. onDraw works out all its
 * geometry from the current view size on every pass. It reuses one Paint and one RectF, so it
 * resets the paint's style, colour and text size before each shape or text it draws.
 */
package com.iflytek.lab.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.iflytek.lab.R;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.StringUtils;

/**
 * A round download progress: a ring filled clockwise to the progress (0-100), the percentage in
 * its centre and the file size under it. The ring is in the theme colour while the status is
 * STATUS_DOWNLOADING, grey otherwise.
 */
public class RoundProgressBar extends View {

    public static final int STATUS_DOWNLOADING = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int progress;
    private int status = STATUS_DOWNLOADING;
    private String fileSize;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // Clamps to 0-100 so the arc sweep in onDraw never goes past a full circle; for example
        // 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setStatus(int status) {
        this.status = status;
        invalidate();
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = CommonUtils.dp2px(getContext(), 2);
        // The radius is the half of the shorter side less one stroke width, so the stroke drawn on
        // the ring's edge stays inside the view; a 100-px-wide view with a 6-px stroke gives 50 -
        // 6 = 44.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        ring.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0x33000000);
        canvas.drawOval(ring, paint);
        paint.setColor(status == STATUS_DOWNLOADING ? getResources().getColor(R.color.theme_color) : Color.GRAY);
        // Starts at -90 degrees, the top, and sweeps clockwise; progress 25 gives 25 * 360 / 100f
        // = 90 degrees, a quarter ring.
        canvas.drawArc(ring, -90, progress * 360 / 100f, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(radius / 2);
        boolean withSize = !StringUtils.isBlank(fileSize);
        // Without a size line the percentage moves down by radius / 6 toward the middle; with one
        // it stays at cy and the size goes below at cy + radius / 2.
        canvas.drawText(progress + "%", cx, withSize ? cy : cy + radius / 6, paint);
        if (withSize) {
            paint.setTextSize(radius / 3);
            canvas.drawText(fileSize, cx, cy + radius / 2, paint);
        }
    }
}
