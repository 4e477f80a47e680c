/*
 * Draws one laid-out line of chapter text, centred horizontally in the view. Any selected range is
 * drawn in highlightColor and the rest in dimColor. bindLine supplies the line, its width and its
 * height, and clears the selection. setHighLight then turns an absolute selection into offsets
 * within the line. The view's height comes only from bindLine, so bindLine must run before the
 * view is measured or drawn.
 */
package com.alnedex.hmreader.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.config.ReaderConfig;

public class TextLineView extends View {
    private static final String TAG = TextLineView.class.getName();

    private TextChapter.LineInfo lineInfo;

    private int position;

    private int lineHeight;

    private int lineWidth;

    private int dimColor;

    private int highlightColor;

    /**
     * selectionStart and selectionEnd are offsets into this line's text; equal values mean no
     * selection is drawn.
     */
    private int selectionStart;

    private int selectionEnd;

    /**
     * Recomputed in every onDraw from the current view width and lineWidth.
     */
    private int leftOffset;

    private Paint paint;

    public TextLineView(Context context) {
        this(context, null);
    }

    public TextLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.dimColor = Color.parseColor("#50FFFFFF");
        this.highlightColor = Color.WHITE;
        paint = new Paint();
        // The text size is set once here; bindLine does not change it.
        paint.setTextSize(ReaderConfig.scaleSize(36));
        paint.setAntiAlias(true);
    }

    public void bindLine(TextChapter.LineInfo lineInfo, int lineWidth, int lineHeight) {
        this.lineInfo = lineInfo;
        this.lineHeight = lineHeight;
        this.lineWidth = lineWidth;
        this.selectionStart = this.selectionEnd = 0;
        requestLayout();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * selection holds an absolute start and end. The line's bounds are made comparable by adding
     * positionOffset. The branches cover these cases: the selection covers the whole line, lies
     * inside it, starts inside and runs past the end, ends inside, or does not overlap. For
     * example, line bounds 100..120 with selection [110,130] give offsets 10..20, and [90,105]
     * gives 0..5.
     */
    public void setHighLight(int[] selection) {
        int startPosition = lineInfo.startPosition + lineInfo.positionOffset;
        int endPosition = lineInfo.endPosition + lineInfo.positionOffset;
        if (selection[0] <= startPosition && selection[1] >= endPosition) {
            selectionStart = 0;
            selectionEnd = endPosition - startPosition;
        } else if (selection[0] >= startPosition && selection[1] <= endPosition) {
            selectionStart = selection[0] - startPosition;
            selectionEnd = selection[1] - startPosition;
        } else if (selection[0] >= startPosition && selection[0] < endPosition && selection[1] >= endPosition) {
            selectionStart = selection[0] - startPosition;
            selectionEnd = endPosition - startPosition;
        } else if (selection[1] > startPosition && selection[1] <= endPosition) {
            selectionStart = 0;
            selectionEnd = selection[1] - startPosition;
        } else {
            selectionStart = selectionEnd = 0;
        }

        invalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width follows the parent's spec. The height is always lineHeight, whatever the
        // height spec says.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), lineHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a view 1080 px wide with lineWidth 1000 gives leftOffset 40, and the line's
        // originX is added on top of that.
        leftOffset = (getWidth() - lineWidth) / 2;

        // The substring uses the positions without positionOffset, since those index content()
        // directly.
        String text = lineInfo.chapter.content().substring(lineInfo.startPosition, lineInfo.endPosition);
        if (text != null) {
            float x = leftOffset + lineInfo.originX;
            // The baseline sits lineHeight minus the font descent from the top, so the descenders
            // end at the view's bottom edge.
            float desc = lineHeight - paint.descent();
            // The segments are drawn left to right: a dimmed prefix if the selection starts after
            // 0, then the highlighted range, then a dimmed suffix. x advances by each drawn
            // segment's measured width.
            if (selectionStart != selectionEnd) {
                if (selectionStart > 0) {
                    paint.setColor(dimColor);
                    canvas.drawText(text, 0, selectionStart, leftOffset + lineInfo.originX, desc, paint);
                    x += paint.measureText(text, 0, selectionStart);
                }
                paint.setColor(highlightColor);
                canvas.drawText(text, selectionStart, selectionEnd, x, desc, paint);
                x += paint.measureText(text, selectionStart, selectionEnd);
                if (selectionEnd < lineInfo.endPosition - lineInfo.startPosition) {
                    paint.setColor(dimColor);
                    canvas.drawText(text, selectionEnd, text.length(), x, desc, paint);
                }
            } else {
                paint.setColor(dimColor);
                // With no selection, the whole line is drawn in dimColor straight from the content
                // range.
                canvas.drawText(lineInfo.chapter.content(), lineInfo.startPosition, lineInfo.endPosition, x, desc, paint);
            }
        }
    }
}
