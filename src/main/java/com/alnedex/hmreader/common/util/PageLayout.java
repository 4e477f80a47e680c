/*
 * Lays out chapter text into pages of lines and draws one page onto a canvas, using a single
 * shared instance that holds screen size, page padding, one shared Paint and the width of one
 * reference glyph. init must run before updateTextSize, setTypeface or drawPage, since they use
 * the Paint it creates. paginate walks the chapter paragraph by paragraph and fills PageInfo line
 * slots with character ranges and positions. drawPage reads those ranges back, draws them with the
 * shared Paint, and can instead draw a pay-chapter prompt, a blank-chapter message, or an extra
 * view bitmap below the text. The line-count helpers use the same line spacing as paginate.
 */
package com.alnedex.hmreader.common.util;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.ViewUtils;
import com.iflytek.sunflower.FlowerCollector;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.core.AppContext;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapter.LineInfo;
import com.alnedex.hmreader.app.bean.TextChapter.PageInfo;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.config.ReaderConfig;

import java.util.LinkedList;
import java.util.List;

public class PageLayout {
    /**
     * Created on the first getInstance call and then returned by every later call.
     */
    private static PageLayout instance;

    private int screenWidth;
    private int screenHeight;
    private float paddingHorizontal;
    private float paddingVertical;
    private Paint paint;
    /**
     * Width of one "汉" glyph, rounded up, at the shared paint's current size and typeface;
     * drawPage uses it to spot lines that are almost full.
     */
    private int charWidth;

    public static PageLayout getInstance() {
        if (instance == null) {
            instance = new PageLayout();
        }
        return instance;
    }

    private PageLayout() {
    }

    public void init(Resources resources) {
        // After one run with a positive vertical padding, later calls return at once, so the
        // screen size and padding read the first time stay in use.
        if (paddingVertical > 0 && paint != null)
            return;

        paddingVertical = resources.getDimension(R.dimen.book_page_padding_vertical);
        paddingHorizontal = resources.getDimension(R.dimen.book_page_padding_horizontal);
        DisplayMetrics metrics = resources.getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        paint = new Paint();
        paint.setAntiAlias(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Letter spacing is set only on Lollipop and later; older devices lay out text without
            // it.
            paint.setLetterSpacing(0.05f);
        }
        updateTextSize(ReaderConfig.getFontSize());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void updateTextSize(int sizeIndex) {
        // The size index is turned into pixels by ReaderConfig.scaleSize, and charWidth is
        // measured again because the glyph width depends on the size.
        paint.setTextSize(ReaderConfig.scaleSize(sizeIndex));

        float widths[] = new float[1];
        paint.getTextWidths("汉", widths);
        charWidth = (int) Math.ceil(widths[0]);
    }

    public Paint getTextPaint() {
        return paint;
    }

    public void setTypeface(Typeface typeface) {
        // A new typeface changes glyph widths, so charWidth is measured again, as in
        // updateTextSize.
        paint.setTypeface(typeface);

        float widths[] = new float[1];
        paint.getTextWidths("汉", widths);
        charWidth = (int) Math.ceil(widths[0]);
    }

    public List<PageInfo> paginate(TextChapter chapter, int[] endPositionsOfParagraph, int textSize) {
        // Works on a copy of the shared paint, so this size change leaves the shared paint
        // untouched while keeping its typeface and letter spacing.
        Paint paint = new Paint(this.paint);
        paint.setTextSize(ReaderConfig.scaleSize(textSize));
        return paginate(chapter, endPositionsOfParagraph, paint);
    }

    public List<PageInfo> paginate(TextChapter chapter, int[] endPositionsOfParagraph) {
        return paginate(chapter, endPositionsOfParagraph, paint);
    }

    /**
     * 分页
     *
     * @param endPositionsOfParagraph 段落索引数组
     */
    public List<PageInfo> paginate(TextChapter chapter, int[] endPositionsOfParagraph, Paint paint) {

        String text = chapter.content();

        int layoutWidth = (int) (screenWidth - paddingHorizontal * 2);
        int layoutHeight = (int) (screenHeight - paddingVertical * 2);

        if (AppContext.isBottomAdEnabled()) {
            // When the bottom ad is on, 60dp is kept free at the bottom of the layout.
            layoutHeight -= CommonUtils.dp2px(HMApp.getApp(), 60);
        }

        float textSize = paint == null ? 0 : paint.getTextSize();
        // The first baseline sits one text height down, and line and paragraph gaps follow the
        // size: at 40px the gap is 24, each line moves 64 and a paragraph end moves 88.
        int originY = (int) textSize;
        int lineGap = (int) (textSize * 0.6);
        int paragraphGap = lineGap * 2;

        float widths[] = new float[1];
        (paint == null ? this.paint : paint).getTextWidths("汉", widths);
        // This width comes from the paint passed in, or the shared paint when none is given. The
        // first-line indent is two such glyphs: 41 gives 82.
        int charWidth = (int) Math.ceil(widths[0]);
        int originX = (int) (charWidth * 2);

        List<PageInfo> pages = new LinkedList<>();
        PageInfo currentPage = new PageInfo(chapter);
        pages.add(currentPage);

        LineInfo currentLine = new LineInfo();
        currentLine.chapter = chapter;

        int currentWidth = originX;
        int currentLineIndex = 0;

        // Real per-character widths for the whole chapter; when the paint is null they all stay 0.
        float charsWidth[] = new float[text.length()];
        if (paint != null) {
            paint.getTextWidths(text, 0, text.length(), charsWidth);
        }

        int paragraphStartIndex = 0;
        // Each entry is the exclusive end offset of a paragraph, in ascending order;
        // paragraphStartIndex keeps the previous end.
        for (int endPosition : endPositionsOfParagraph) {

            currentLine.originX = currentWidth;
            currentLine.originY = originY;


            // 遍历当前段落的每个字的宽度
            for (int i = 0; i < endPosition - paragraphStartIndex; i++) {

                // The break test uses the fixed glyph width, not the next character's width. A
                // character from punctionCharString is never moved to the start of a new line, so
                // it stays on the current line even past the layout width.
                if (currentWidth + charWidth > layoutWidth && !punctionCharString.contains(String.valueOf(text.charAt(paragraphStartIndex + i)))) {
                    // 当前行已放不下当前字，换行
                    currentLine.width = currentWidth;
                    currentLine.endPosition = paragraphStartIndex + i;
                    currentPage.lines[currentLineIndex++] = currentLine;

                    // The compound assignment adds a float to an int baseline and drops the
                    // fraction.
                    originY += textSize + lineGap;
                    //再次，进入判断，判断所换行是否超出窗口
                    if (originY > layoutHeight) {
                        // The page ends at the character that would start the overflowing line,
                        // and that line moves to the first baseline of the new page.
                        currentPage.endPosition = paragraphStartIndex + i;
                        currentPage = new PageInfo(chapter);
                        pages.add(currentPage);
                        currentPage.startPosition = paragraphStartIndex + i;

                        currentLineIndex = 0;
                        originY = (int) textSize;
                    }
                    currentLine = new LineInfo();
                    currentLine.chapter = chapter;
                    currentLine.startPosition = paragraphStartIndex + i;
                    // Wrapped lines start at x 0; only a paragraph's first line carries the
                    // two-glyph indent.
                    currentLine.originX = 0;
                    currentLine.originY = originY;
                    currentWidth = 0;
                }

                // Width grows by the character's real width, not by charWidth.
                currentWidth += charsWidth[paragraphStartIndex + i];
            }

            currentLine.endPosition = endPosition;
            // A paragraph's last line ends exactly at the paragraph end.
            currentPage.lines[currentLineIndex++] = currentLine;

            // 段与段之间留出一定的距离
            originY += textSize + paragraphGap;

            if (originY > layoutHeight){
                currentPage.endPosition = endPosition;
                // No new page opens when the paragraph ends the text, so no empty page trails the
                // chapter.
                if (endPosition < text.length()){

                    currentPage = new PageInfo(chapter);
                    pages.add(currentPage);
                    currentPage.startPosition = endPosition;

                    currentLineIndex = 0;
                    originY = (int) textSize;
                }
            }

            // 行末换行，宽度为上一字
            currentLine.width = currentWidth;
            // The next paragraph's first line starts at the indent and at the baseline already
            // moved by the paragraph gap.
            currentLine = new LineInfo();
            currentLine.chapter = chapter;
            currentLine.startPosition = endPosition;
            currentWidth = currentLine.originX = originX;
            currentLine.originY = originY;

            paragraphStartIndex = endPosition;
        }

        // The last page ends where the last paragraph ends; with no paragraphs it stays a single
        // page ending at 0.
        currentPage.endPosition = paragraphStartIndex;


        return pages;
    }

    /**
     * 画当前页
     */
    public void drawPage(Book book, PageInfo currentPage, Canvas canvas, Bitmap bgBitmap, View overlayView) {

        // Nothing is drawn, not even the background, when the book, the page or the background
        // bitmap is null.
        if (currentPage == null || book == null || bgBitmap == null)
            return;

        canvas.drawBitmap(bgBitmap, null, new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), null);

        int layoutWidth = (int) (canvas.getWidth() - paddingHorizontal * 2);

        // 计算接近满行的行的平均宽度
        int totalLineWidth = 0;
        int count = 0;
        for (LineInfo line : currentPage.lines) {

            if (line == null)
                break;

            // Counts lines that are shorter than the layout width but could not take one more
            // glyph, so short last lines of paragraphs do not pull the average down.
            if (line.width < layoutWidth && line.width + charWidth > layoutWidth) {
                totalLineWidth += line.width;
                count++;
            }
        }

        int originX = 0;
        if (count > 0) {
            int avgLineWidth = totalLineWidth / count;
            // Centers the average full line on the canvas: canvas 1080 and average 1000 give x 40.
            // With no near-full line the horizontal padding is used.
            originX = (int) (canvas.getWidth() - avgLineWidth) / 2;
        } else {
            try {
                originX = (int) paddingHorizontal;
            } catch (Exception ex) {
                ex.printStackTrace();
                originX = 32;
            }
        }

        Logging.d("xxx", "current text size: " + paint.getTextSize());

        // The theme's text color is set on the shared paint, so it also applies to later uses of
        // that paint.
        paint.setColor(ReaderConfig.getTheme().getTextColor());

        try {
            int screenHeight = CommonUtils.getScreenHeight(HMApp.getApp());
            int screenWidth = CommonUtils.getScreenWidth(HMApp.getApp());
            // Sizes are scaled from a 750-wide design: on a 1080-wide screen the prompt is 40px
            // and the button label 43px.
            int payTextSize = screenWidth * 28 / 750;
            int buySelectedTextSize = screenWidth * 30 / 750;

            Paint buyPaint = new Paint();
            buyPaint.setColor(paint.getColor());
            buyPaint.setTextSize(payTextSize);
            buyPaint.setAntiAlias(true);

            // A pay chapter shows a centered prompt, a rounded button outline below it and a label
            // inside, then returns, so no chapter text is drawn.
            if (TextChapter.isPayChapter(book, currentPage.chapter)) {
                // 付费试读提示
                String text1 = HMApp.getApp().getString(R.string.pay_read_text_sign);
                canvas.drawText(text1, ((float) (screenWidth - buyPaint.measureText(text1))) / 2, screenHeight / 2, buyPaint);

                // 画框
                // 整本购买选中框
                // 按钮的高度为44dp
                int selectHeight = CommonUtils.dp2px(HMApp.getApp(), 44);
                // 按钮宽度为200
                int selectWidth = CommonUtils.dp2px(HMApp.getApp(), 200);

                int textMarginTop = CommonUtils.dp2px(HMApp.getApp(), 20);

                int round = CommonUtils.dp2px(HMApp.getApp(), 22);
                // 按钮的左上角
                float startX = (screenWidth - selectWidth) / 2;
                float startY = screenHeight / 2 + textMarginTop;
                // 整本购买画框
                buyPaint.setColor(HMApp.getApp().getResources().getColor(R.color.anchor_red));
                buyPaint.setStyle(Paint.Style.STROKE);
                buyPaint.setStrokeWidth(CommonUtils.dp2px(HMApp.getApp(), 1));
                buyPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                canvas.drawRoundRect(new RectF(startX, startY, startX + selectWidth, startY + selectHeight), round, round, buyPaint);
                // 重置画笔
                buyPaint.setStyle(Paint.Style.FILL);
                buyPaint.setStrokeWidth(0);

                String text2 = HMApp.getApp().getString(R.string.pay_buy_all_book);
                String text3 = HMApp.getApp().getString(R.string.pay_buy_one_chapter);
                buyPaint.setColor(HMApp.getApp().getResources().getColor(R.color.anchor_red));
                buyPaint.setTextSize(buySelectedTextSize);
                // Charge mode "2" labels the button for buying the whole book; any other value
                // labels it for one chapter. The baseline is placed half the button height plus
                // half the text size below the button top.
                if ("2".equals(book.getChargeMode())) {
                    // 整本购买
                    canvas.drawText(text2, ((float) (screenWidth - buyPaint.measureText(text2))) / 2, screenHeight / 2 + textMarginTop + selectHeight / 2 + buySelectedTextSize / 2, buyPaint);
                } else {
                    // 章节购买
                    canvas.drawText(text3, ((float) (screenWidth - buyPaint.measureText(text3))) / 2, screenHeight / 2 + textMarginTop + selectHeight / 2 + buySelectedTextSize / 2, buyPaint);
                }
                return;
            } else if (currentPage.chapter != null && StringUtils.isBlank(currentPage.chapter.content())) {
                String text = HMApp.getApp().getString(R.string.blank_Chapter);
                canvas.drawText(text, ((float) (screenWidth - buyPaint.measureText(text))) / 2, screenHeight / 2, buyPaint);
                return;
            }

            float lastLineY = 0;
            for (LineInfo line : currentPage.lines) {

                if (line == null)
                    break;

                // Page positions from paginate are moved by the centering offset and the top
                // padding.
                int x = (int) (line.originX + originX);
                int y = (int) (line.originY + paddingVertical);

                // Draws only the character range start to end of the chapter content for this
                // line.
                canvas.drawText(currentPage.chapter.content(), line.startPosition, line.endPosition, x, y, paint);

                lastLineY = y;
            }

            if (overlayView != null) {
                Bitmap bitmap = ViewUtils.getViewBitmap(overlayView);
                if (bitmap == null)
                    return;

                Logging.d("xxx", "bitmap size " + bitmap.getWidth() + "*" + bitmap.getHeight());

                // 广告底部距离屏幕底部为padding
                String str = FlowerCollector.getOnlineParams(overlayView.getContext(), "book_last_page_ad_align_bottom");
                // Boolean.parseBoolean gives false for null or for any text other than "true", so
                // by default the bitmap goes under the text.
                boolean adAlignBottom = Boolean.parseBoolean(str);
                Logging.d("djtang", "book_last_page_ad_align_bottom : " + adAlignBottom);
                // The bitmap's top is either just under the last drawn line, using the font's
                // bottom plus the horizontal padding as the gap, or high enough for its bottom to
                // sit the vertical padding above the screen bottom.
                int top = (int) (!adAlignBottom ? (lastLineY + ReaderConfig.getTextPaint().getFontMetrics().bottom + paddingHorizontal) : (this.screenHeight - paddingVertical - bitmap.getHeight()));
                // Centers the bitmap within the padded layout width.
                canvas.drawBitmap(bitmap, (int) (paddingHorizontal + (layoutWidth - bitmap.getWidth()) / 2), top, null);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getAverageLineWidth(List<LineInfo> lines, int charWidth) {
        int layoutWidth = (int) (screenWidth - paddingHorizontal * 2);

        int total = 0;
        int count = 0;
        for (LineInfo info : lines) {

            // Indented lines start paragraphs and are skipped; a list with no near-full line gives
            // the full layout width.
            if (info.originX > 0)
                continue;

            if (info.width < layoutWidth && info.width + charWidth > layoutWidth) {
                count++;
                total += info.width;
            }
        }

        return count == 0 ? layoutWidth : total / count;
    }

    /**
     * Lines of one page at this text size, with the line gap paginate uses: the first baseline at
     * one text height, then one text height plus 0.6 of it per line.
     */
    private int linesPerPage(int textSize) {
        float size = ReaderConfig.scaleSize(textSize);
        int layoutHeight = (int) (screenHeight - paddingVertical * 2);
        // Does not subtract the ad area or the paragraph gaps. At size 40 and layout height 1800:
        // step 64, (1800 - 40) / 64 + 1 = 28 lines.
        int step = (int) size + (int) (size * 0.6);
        return step <= 0 ? 1 : Math.max(1, (layoutHeight - (int) size) / step + 1);
    }

    /**
     * The row, within one page of lines at this text size, that sits in the middle; the lyric list
     * keeps the spoken line there.
     */
    public int firstLineIndex(int textSize) {
        // With 28 lines per page this is row 14.
        return linesPerPage(textSize) / 2;
    }

    /**
     * The last row of one page of lines at this text size.
     */
    public int lastLineIndex(int textSize) {
        return linesPerPage(textSize) - 1;
    }

    /**
     * The line shown in the middle row when the list starts: the middle row itself, or the last
     * line of a list shorter than that.
     */
    public int centerLineIndex(List<LineInfo> lines, int middleRow) {
        // A list of 5 lines with middle row 14 gives 4; an empty list gives 0.
        return Math.max(0, Math.min(middleRow, lines.size() - 1));
    }

    public int getTextSize(int sizeIndex) {
        return ReaderConfig.scaleSize(sizeIndex);
    }

    /**
     * Gives the same value as getTextSize for the same index.
     */
    public int getScaledTextSize(int sizeIndex) {
        return ReaderConfig.scaleSize(sizeIndex);
    }

    // 行首不允许出现的标点符号
    private static String punctionCharString = ")）>》]】}!！.。”;；:：,，?？、|…";
}
