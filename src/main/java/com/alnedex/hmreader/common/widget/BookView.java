/*
 * Renders a book's pages and animates page turns in four styles: curl, slide, horizontal cover and
 * vertical cover. Touch events pass through onTouchEvent to per-style move and up handlers, which
 * lock a direction, call prepareFlipPages to paint the current and target pages into two offscreen
 * bitmaps, advance the chapter and page index, and start a Scroller. computeScroll copies each
 * scroller step into touchPos, and onDraw paints the frame from it. Chapters arrive from a
 * ChapterProvider through onChapterLoaded into a small id-keyed cache. updateScreenSize must
 * create the bitmaps before any drawing, and a provider and book should be set before openChapter.
 */
package com.alnedex.hmreader.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.ReadTheme;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.core.AppContext;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.config.ReaderConfig;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.alnedex.hmreader.common.util.PageLayout;
import com.alnedex.hmreader.common.util.UserSession;

import java.io.File;

/**
 * Implements ChapterLoadListener so the view itself can be handed to ChapterProvider.loadChapter;
 * its onChapterLoaded forwards each delivered chapter to addChapter.
 */
public class BookView extends View implements ChapterLoadListener {
    /**
     * Values accepted by setFlipMode; onDraw dispatches on them to the matching draw method, and
     * any other value leaves the frame undrawn.
     */
    public static final int FLIP_TYPE_CURL = 0;
    public static final int FLIP_TYPE_SLIDE = 1;
    public static final int FLIP_TYPE_COVER_HORIZONTAL = 2;
    public static final int FLIP_TYPE_COVER_VERTICAL = 3;

    /**
     * Gesture states held in slideState. The sliding values mean a drag crossed minSlideDistance;
     * the tap values are chosen on release from the third of the width touched. The two sliding
     * values are also stored in flipDirection, where RIGHT means toward the next page and LEFT
     * toward the previous page.
     */
    private static final int SLIDE_STATE_ABORTED = -1;
    private static final int SLIDE_STATE_COMPLETE_SLIDING_RIGHT = 0;
    private static final int SLIDE_STATE_COMPLETE_SLIDING_LEFT = 1;
    private static final int SLIDE_STATE_TAP_LEFT = 2;
    private static final int SLIDE_STATE_TAP_CENTER = 3;
    private static final int SLIDE_STATE_TAP_RIGHT = 4;
    private static final int SLIDE_STATE_COMPLETE_EMULATE_LEFT = 6;
    private static final int SLIDE_STATE_COMPLETE_EMULATE_RIGHT = 5;

    /**
     * Stored only in flipDirection, where drawSlide and drawHorizontalCover then draw the current
     * page alone; its value coincides with SLIDE_STATE_TAP_LEFT, but the two live in separate
     * fields. computeScroll sets it when a curl leaves the screen.
     */
    private static final int FLIP_DIRECTION_NONE = 2;
    /**
     * Loaded chapters keyed by chapter id; addChapter trims it back to three entries when the new
     * chapter lies at either end of the cached range.
     */
    SparseArray<TextChapter> chapterCache;
    private int flipMode = BookView.FLIP_TYPE_COVER_HORIZONTAL;
    Book book;
    private ChapterProvider chapterProvider;
    private PageFlipListener pageFlipListener;
    private PayButtonClickListener payButtonListener;
    /**
     * Cleared to ignore the rest of a gesture: a second press within 300 ms, a drag against a turn
     * still flagged as sliding, a boundary, or a page that could not be prepared. The up handlers
     * turn it back on and return without acting, and each accepted press sets it again.
     */
    private boolean isTouchEnabled = true;
    private float downX;
    private float downY;
    /**
     * State of the current gesture. ABORTED means no direction or tap has been chosen yet, and
     * both up handlers set it back to ABORTED when done so that each gesture starts clean.
     */
    private int slideState = SLIDE_STATE_ABORTED;

    private boolean isLoading;
    /**
     * First chapter id, fetched lazily from the provider by isFlipAllowed and reset by setBook; -1
     * means not yet known.
     */
    private int firstChapterId = -1;

    /**
     * Time of the last accepted press; a press arriving less than 300 ms after it is rejected
     * without updating it.
     */
    private long lastTapTime;
    /**
     * These flags make onPrevBoundaryHit and onNextBoundaryHit fire at most once per gesture,
     * since isFlipAllowed runs on every qualifying move; ACTION_UP and ACTION_CANCEL clear them.
     */
    private boolean hasNotifiedPrevBoundary;
    private boolean hasNotifiedNextBoundary;

    /**
     * Canvases over currentBitmap and nextBitmap, recreated by updateScreenSize; PageLayout draws
     * pages into them. At rest refreshPages puts the same page in both, and before each turn
     * prepareFlipPages redraws the current page into currentCanvas and the target page into
     * nextCanvas.
     */
    Canvas currentCanvas;
    Canvas nextCanvas;
    /**
     * Theme background decoded at half resolution. It is passed to PageLayout for every page and
     * stretched over the view when there is nothing else to draw.
     */
    Bitmap backgroundBitmap;
    private Bitmap currentBitmap;
    private Bitmap nextBitmap;
    /**
     * Shared by the curl passes: drawUnderPage builds clipPath and the later passes clip against
     * it, so drawCurl must call them in order, while shadowPath is rebuilt by each pass. The cover
     * modes reuse clipPath for their own clip.
     */
    private Path clipPath = new Path();
    private Path shadowPath = new Path();
    Paint paint;
    /**
     * Lightening filter built in the constructor and set on paint while drawFoldBackShadow runs.
     */
    ColorMatrixColorFilter colorFilter;
    /**
     * Reused reflection matrix for the back of the curled page, filled from shadowMatrixValues.
     */
    Matrix shadowMatrix;
    Scroller scroller;
    /**
     * Theme background color, painted over the reflected back of the fold.
     */
    int backgroundColor;
    
    /**
     * Platform touch slop in pixels; in curl mode a move must reach it on one axis before the fold
     * corner and direction are fixed.
     */
    final int touchSlop;

    /**
     * Optional view handed to PageLayout when drawing the last page of a chapter; other pages get
     * null.
     */
    View stickAdView;

    public BookView(Context context) {
        this(context, null);
    }

    public BookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Changes the current chapter id only: pages are not redrawn and no listener is told.
     */
    public void setmCurrentChapterId(int chapterId) {
        this.currentChapterId = chapterId;
    }

    /**
     * Field initializers such as touchPos and minSlideDistance have run before this body. The
     * density scaling of minSlideDistance must happen only once, and updateScreenSize runs last to
     * allocate the page bitmaps that every draw path expects.
     */
    public BookView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (!isInEditMode()) {
            // The shadow drawables, the font and the theme bitmap are not loaded in the layout
            // editor.
            loadShadowDrawables();
        }
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        ColorMatrix ma = new ColorMatrix();
        // The matrix rows give each of R, G and B as 0.55 times itself plus 80, and alpha as 0.2
        // times itself: white (255) becomes about 220 and black becomes 80, so colors are pulled
        // toward a light grey.
        float[] cm = { 0.55f, 0, 0, 0, 80f,
                       0, 0.55f, 0, 0, 80f,
                       0, 0, 0.55f, 0, 80f,
                       0, 0, 0, 0.2f, 0f };
        ma.set(cm);
        colorFilter = new ColorMatrixColorFilter(ma);

        shadowMatrix = new Matrix();

        scroller = new Scroller(getContext());

        if (ReaderConfig.getTheme() != null) {
            backgroundColor = ReaderConfig.getTheme().getBackgroundColor();
        }

        touchPos.x = 0;
        touchPos.y = 0;

        // API 11 to 20 renders this view in a software layer and API 21 and later in a hardware
        // layer; below API 11 no layer type is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
            && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }

        if (!isInEditMode()) {
            applyFont(ReaderConfig.getFontPath(), false);
        }

        chapterCache = new SparseArray<>();
        // Scales the 10 px base to device pixels. The int field truncates the result, so density
        // 2.75 gives 27 rather than 27.5.
        minSlideDistance *= CommonUtils.getDensity(context);
        // Allocates the screen-sized page bitmaps and their canvases, which must exist before the
        // first draw.
        updateScreenSize();
    }

    public void setChapterProvider(ChapterProvider chapterProvider) {
        this.chapterProvider = chapterProvider;
    }

    /**
     * A cached chapter is shown at once at character offset 1 through flipToOffset. Otherwise the
     * provider is asked to load it with needUpdate true, so that addChapter makes it current when
     * it arrives. An id of 0 or below, or a missing provider, does nothing.
     */
    public void openChapter(int chapterId, int pageOffset) {
        if (isChapterCached(chapterId)) {
            flipToOffset(chapterId, 1);
        } else {
            if (chapterProvider != null && chapterId > 0) {
                chapterProvider.loadChapter(book, chapterId, pageOffset, true, true, this, "6");
            }
        }
    }

    /**
     * Null when the cache is null or the id is not cached.
     */
    public TextChapter getChapter(int chapterId) {
        if (chapterCache == null) {
            return null;
        } else {
            return chapterCache.get(chapterId);
        }
    }

    /**
     * Caches a delivered chapter, lays out its pages and clears isSliding. With needUpdate the
     * chapter becomes current while currentPageIndex keeps its value; refreshPages ignores an
     * index beyond the new chapter's pages.
     */
    public void addChapter(final TextChapter chapter, boolean needUpdate) {
        if (chapter != null) {
            chapterCache.put(chapter.getChapterId(), chapter);
            chapter.layoutPages();
            isSliding = false;
            // Trims when a fourth chapter arrives. Example: cached 3, 4 and 5 plus new 6 gives min
            // 3 and max 6; 6 is the max, so 3 is dropped. A new 2 would drop 5 instead. A new id
            // between the ends (cache 3, 5, 6 plus 4) removes nothing, and a re-added id replaces
            // its entry without growing the cache.
            if (chapterCache.size() > 3) {
                int minIdx = chapter.getChapterId();
                int maxIdx = chapter.getChapterId();
                for (int i = 0; i < chapterCache.size(); i++) {
                    int k = chapterCache.keyAt(i);
                    if (k > maxIdx) {
                        maxIdx = k;
                    }
                    if (k < minIdx) {
                        minIdx = k;
                    }
                }

                if (chapter.getChapterId() == minIdx) {
                    chapterCache.remove(maxIdx);
                } else if (chapter.getChapterId() == maxIdx) {
                    chapterCache.remove(minIdx);
                }
            }
            
            if (needUpdate) {
                currentChapterId = chapter.getChapterId();
                Logging.d("bookdev", "addChapter: " + currentChapterId);
                refreshPages();
                if (pageFlipListener != null) {
                    // Old and new positions are reported as equal because currentChapterId has
                    // already been switched; onChapterChanged receives the chapter just cached.
                    pageFlipListener.onPageChanged(currentChapterId, currentPageIndex, currentChapterId, currentPageIndex);
                    pageFlipListener.onChapterChanged(chapterCache.get(currentChapterId));
                }
            }
        }
    }

    /**
     * In the layout editor this draws nothing while a book and chapters exist. Without a book or
     * cached chapters it stretches backgroundBitmap over the whole view, or leaves the view empty
     * when no background is loaded.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (book != null && chapterCache.size() > 0) {
            if (!isInEditMode()) {
                switch (flipMode) {
                  case FLIP_TYPE_CURL:
                      drawCurl(canvas);
                      break;
                  case FLIP_TYPE_SLIDE:
                      drawSlide(canvas);
                      break;
                  case FLIP_TYPE_COVER_HORIZONTAL:
                      drawHorizontalCover(canvas);
                      break;
                  case FLIP_TYPE_COVER_VERTICAL:
                      drawVerticalCover(canvas);
                      break;
                }
            }
        } else {
            Rect rect = new Rect();
            rect.top = 0;
            rect.left = 0;
            rect.bottom = getHeight();
            rect.right = getWidth();

            if (backgroundBitmap != null) {
                canvas.drawBitmap(backgroundBitmap, null, rect, null);
            }
        }
    }

    // ==================================================
    // slide
    // ==================================================

    private void drawSlide(Canvas canvas) {
        // Slide mode shows two pages side by side, split at scrollWidth. Previous page (LEFT):
        // scroll = touch - down; width 1080, down 100 and touch 400 give 300, so current-page
        // columns 0..780 land at 300..1080 and the previous page's last 300 columns fill 0..300.
        // Next page (RIGHT): scroll = touch + width - down; down 900 and touch 600 give 780, so
        // current-page columns 300..1080 land at 0..780 and the next page's first 300 columns at
        // 780..1080.
        Bitmap fromBitmap = null;
        Bitmap toBitmap = null;
        float scrollWidth = 0;
        boolean draw = true;
        switch (flipDirection) {
            case SLIDE_STATE_COMPLETE_SLIDING_LEFT:
                scrollWidth = touchPos.x - downPos.x;
                fromBitmap = nextBitmap;
                toBitmap = currentBitmap;
                break;
            case SLIDE_STATE_COMPLETE_SLIDING_RIGHT:
                scrollWidth = touchPos.x + nextBitmap.getWidth() - downPos.x;
                fromBitmap = currentBitmap;
                toBitmap = nextBitmap;
                break;
            // NONE leaves the current page full screen.
            case FLIP_DIRECTION_NONE:
                draw = false;
                canvas.drawBitmap(currentBitmap, 0, 0, null);
                break;
            default:
                draw = false;
        }

        if (draw) {
            int w = toBitmap.getWidth();
            int h = toBitmap.getHeight();
            int scroll = (int) scrollWidth;

            Rect fromPageRect = new Rect(0, 0, w - scroll, h);
            Rect toPageRect = new Rect(scroll, 0, w, h);
            canvas.drawBitmap(toBitmap, fromPageRect, toPageRect, null);

            Rect fromPageRect2 = new Rect(fromBitmap.getWidth() - scroll, 0, fromBitmap.getWidth(), fromBitmap.getHeight());
            Rect toPageRect2 = new Rect(0, 0, scroll, fromBitmap.getHeight());
            canvas.drawBitmap(fromBitmap, fromPageRect2, toPageRect2, null);
        }
    }

    // ==================================================
    // curl
    // ==================================================

    private float computeFoldY() {
        // Returns the x where the line through shadowCtrlTop and shadowCtrlBottom crosses y = 0
        // when shadowCtrlTop is in the lower half. Otherwise it returns the x where that line
        // crosses the horizontal line y = screenWidth. computeScroll compares this x with the
        // screen edges to stop a curl. When the two points share a y value, the division by zero
        // yields an infinite or NaN result.
        if (shadowCtrlTop.y > screenHeight / 2) {
            float y = (shadowCtrlBottom.x * shadowCtrlTop.y - shadowCtrlBottom.y * shadowCtrlTop.x) / (shadowCtrlTop.y - shadowCtrlBottom.y);
            return y;
        } else {
            float y = ((shadowCtrlTop.x - shadowCtrlBottom.x) * screenWidth + shadowCtrlBottom.x * shadowCtrlTop.y - shadowCtrlBottom.y * shadowCtrlTop.x)
                      / (shadowCtrlTop.y - shadowCtrlBottom.y);
            return y;
        }
    }

    /**
     * The framework calls this while drawing, so each invalidate during a running scroll advances
     * the animation by one step: the scroller position becomes touchPos, and another frame is
     * requested.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {

            // Curl only: once the scroller has carried the touch point past the right or left
            // edge, and the crossing from computeFoldY lies beyond that edge too, the animation
            // stops early and flipDirection becomes NONE.
            if (flipMode == FLIP_TYPE_CURL) {
                if (scroller.getCurrX() > screenWidth && shadowCtrlTop.x > screenWidth) {
                    float y = computeFoldY();
                    if (y > screenWidth) {
                        flipDirection = FLIP_DIRECTION_NONE;
                        scroller.abortAnimation();
                    }
                } else if (scroller.getCurrX() < 0 && shadowCtrlTop.x < 0 && computeFoldY() < 0) {
                    flipDirection = FLIP_DIRECTION_NONE;
                    scroller.abortAnimation();
                }
            }

            touchPos.x = scroller.getCurrX();
            touchPos.y = scroller.getCurrY();
            postInvalidate();
        } else {
            // After the scroller finishes, onScrollEnd is called while isAnimatingFromTouch is
            // set; only a curl spring-back sets that flag. isSliding is then cleared so that taps
            // and drags in either direction are accepted again.
            if (isAnimatingFromTouch && pageFlipListener != null) {
                pageFlipListener.onScrollEnd();
            }
            if (isSliding) {
                isSliding = false;
            }
        }
    }

    /**
     * Reader position within chapterCache. calcChapterAndPageIndex can leave currentChapterId at
     * -1 when the provider has no info for the chapter, after which getCurrentChapter returns
     * null.
     */
    int currentPageIndex;
    int currentChapterId;

    /**
     * Starts the committed turn from touchPos toward the page's end position over time ms. Slide
     * mode passes 0, so the scroller reaches its end on the next computeScroll. downPos is reset
     * to the press point because the draw methods measure the drag from it.
     */
    private void startFlipAnimation(int time) {
        if (flipMode == FLIP_TYPE_SLIDE) {
            time = 0;
        }
        downPos.x = downX;
        downPos.y = downY;
        if (flipMode == FLIP_TYPE_COVER_VERTICAL) {
            // Vertical cover travels along y as slide mode does along x: the line between the
            // pages ends at the bottom edge for the previous page and at the top for the next.
            int moveY;
            // Vertical example with height 1920. Previous page, down y 300 and touch y 500: moveY
            // is 1720 and the end y is 2220, where drawVerticalCover's line sits at 2220 - 300 =
            // 1920 and the previous page fills the screen. Next page, down y 1500 and touch y
            // 1200: moveY is -1620, the end y is -420, and the line sits at -420 + 1920 - 1500 =
            // 0.
            if (slideState == SLIDE_STATE_COMPLETE_SLIDING_LEFT || slideState == SLIDE_STATE_TAP_LEFT) {
                moveY = (int) (screenHeight - touchPos.y + downPos.y);
            } else {
                moveY = -(int) (screenHeight + touchPos.y - downPos.y);
            }
            scroller.startScroll((int) touchPos.x, (int) touchPos.y, 0, moveY, time);
            invalidate();
            return;
        }
        // Previous page, horizontal. Slide ends at x = down + width: down 100 and width 1080 give
        // 1180, which is a scroll of 1080 in drawSlide, so the previous page fills the screen.
        // Horizontal cover ends at x = width, where the previous page's right edge meets the
        // screen's right edge.
        if (slideState == SLIDE_STATE_COMPLETE_SLIDING_LEFT || slideState == SLIDE_STATE_TAP_LEFT) {
            int moveX;
            if (flipMode == FLIP_TYPE_SLIDE) {
                moveX = (int) (screenWidth - touchPos.x + downPos.x);
            } else {
                moveX = (int) (screenWidth - touchPos.x);
            }

            scroller.startScroll((int) touchPos.x, (int) touchPos.y, moveX, 0, time);
            invalidate();
        }

        // Next page. Slide ends at x = down - width: down 900 gives -180, which is a scroll of 0,
        // so only the next page shows. Horizontal cover ends 10 dp further left than slide.
        if (slideState == SLIDE_STATE_TAP_RIGHT || slideState == SLIDE_STATE_COMPLETE_SLIDING_RIGHT) {
            int moveX;

            if (flipMode == FLIP_TYPE_SLIDE) {
                moveX = -(int) (screenWidth + touchPos.x - downPos.x);
            } else {
                moveX = -(int) (screenWidth + touchPos.x - downPos.x + CommonUtils.dp2px(getContext(), 10));
            }

            scroller.startScroll((int) touchPos.x, (int) touchPos.y, moveX, 0, time);
            invalidate();
        }
    }

    /**
     * Previous move sample in curl mode; moveDirection compares each move against it, and
     * ACTION_DOWN reseeds it.
     */
    private float lastX = 0;
    private float lastY = 0;

    /**
     * Returns true for handled events. The early false return on ACTION_DOWN for a too-quick
     * second press makes the platform withhold the rest of that gesture; the false returns on
     * ACTION_MOVE only skip that one move.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean intercept = false;
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
              lastX = event.getX();
              lastY = event.getY();
              moveDirection = MOVE_DIRECTION_IDLE;
              hasAdjustedY = false;
              isPressed = true;
              isDirectionLocked = false;

              // Presses are timed from the last accepted press. With presses at 0, 200 and 350 ms,
              // the one at 200 is rejected (200 < 300) and the one at 350 is accepted (350 ≥ 300).
              if (System.currentTimeMillis() - lastTapTime < 300) {
                  isTouchEnabled = false;
                  return intercept;
              } else {
                  isTouchEnabled = true;
                  lastTapTime = System.currentTimeMillis();
              }

              downX = event.getX();
              downY = event.getY();
              // While a chapter loads, the press point is still stored, but no listener is told
              // and no corner is chosen.
              if (isLoading) {
                  return true;
              }

              isAnimatingFromTouch = false;

              // Curl picks its corner on the first move beyond touchSlop, slide and horizontal
              // cover pick it at the press, and vertical cover uses no corner.
              if (flipMode == FLIP_TYPE_CURL) {
                  if (pageFlipListener != null) {
                      pageFlipListener.onFlipStart();
                  }
              } else if (flipMode == FLIP_TYPE_SLIDE || flipMode == FLIP_TYPE_COVER_HORIZONTAL) {
                  onTouchDown(event);

                  if (pageFlipListener != null) {
                      pageFlipListener.onFlipStart();
                  }
              } else if (flipMode == FLIP_TYPE_COVER_VERTICAL) {
                  if (pageFlipListener != null) {
                      pageFlipListener.onFlipStart();
                  }
              }
              break;
          case MotionEvent.ACTION_UP:
              hasAdjustedY = false;
              // isPressed is cleared only when the last pointer lifts.
              if (event.getPointerCount() == 1) {
                  isPressed = false;
              }
              if (flipMode == FLIP_TYPE_CURL) {
                  handleEmulateUp(event);
              } else if (flipMode == FLIP_TYPE_SLIDE || flipMode == FLIP_TYPE_COVER_HORIZONTAL || flipMode == FLIP_TYPE_COVER_VERTICAL) {
                  handleSlideUp(event);
              }

              // Cleared after the up handler has run, so boundary notices raised during the
              // handler are not repeated within this gesture, and the next gesture can raise them
              // again.
              hasNotifiedPrevBoundary = false;
              hasNotifiedNextBoundary = false;

              break;
          case MotionEvent.ACTION_MOVE:
              // A rejected or loading gesture ignores moves; isTouchEnabled stays false until the
              // up handler or the next press restores it.
              if (isLoading || !isTouchEnabled) {
                  return intercept;
              }

              if (flipMode == FLIP_TYPE_CURL) {
                  // The first move reaching touchSlop on either axis fixes the corner at the right
                  // edge, top or bottom by the finger's y. It also sets isFlipLeft when the finger
                  // moved left or not at all horizontally; drawCurl uses isFlipLeft to choose
                  // which bitmap folds.
                  if (!isDirectionLocked) {
                      float dx = event.getX() - downX;
                      float dy = event.getY() - downY;
                      if (Math.abs(dx) >= touchSlop || Math.abs(dy) >= touchSlop) {
                          setTouchCorner(screenWidth, event.getY());
                          isFlipLeft = dx <= 0;
                          isDirectionLocked = true;
                          handleCurlMove(event);
                      }
                  } else {
                      handleCurlMove(event);
                  }

                  // moveDirection follows the latest motion of at least 1.5 px on either axis:
                  // right if x grew, otherwise left, so a mostly vertical move counts as left.
                  // shouldCompleteFlip reads it on release.
                  if (Math.abs(event.getX() - lastX) >= 1.5 || Math.abs(event.getY() - lastY) >= 1.5) {
                      if (event.getX() > lastX) {
                          moveDirection = MOVE_DIRECTION_RIGHT;
                      } else {
                          moveDirection = MOVE_DIRECTION_LEFT;
                      }
                  }
                  lastX = event.getX();
                  lastY = event.getY();

              } else if (flipMode == FLIP_TYPE_SLIDE || flipMode == FLIP_TYPE_COVER_HORIZONTAL || flipMode == FLIP_TYPE_COVER_VERTICAL) {
                  handleSlideMove(event);
              }
              break;
          // Cancel ends the gesture without any animation and falls through to the default break.
          case MotionEvent.ACTION_CANCEL:
              slideState = SLIDE_STATE_ABORTED;
              hasAdjustedY = false;
              isTouchEnabled = true;
              if (event.getPointerCount() == 1) {
                  isPressed = false;
              }
              hasNotifiedPrevBoundary = false;
              hasNotifiedNextBoundary = false;
          default:
              break;
        }

        return true;
    }

    private static final int MOVE_DIRECTION_IDLE = 0;
    private static final int MOVE_DIRECTION_LEFT = 1;
    private static final int MOVE_DIRECTION_RIGHT = 2;

    private int moveDirection = MOVE_DIRECTION_IDLE;
    /**
     * Set once curl mode has fixed its corner for the gesture; startEmulatedFlip fixes a corner
     * itself when a tap left this unset.
     */
    private boolean isDirectionLocked = false;
    /**
     * True when the curl's first locked move went left or straight up or down.
     */
    private boolean isFlipLeft = false;

    /**
     * Sets the folding corner from the press point for slide and horizontal cover, and reports the
     * event as handled.
     */
    private boolean onTouchDown(MotionEvent event) {
        setTouchCorner(event.getX(), event.getY());
        return true;
    }

    // ==================================================
    // Slide
    // ==================================================

    private boolean hasAdjustedY = false;
    /**
     * Base drag distance in pixels before the constructor's density scaling; a drag must cover
     * minSlideDistance before a direction is chosen.
     */
    private static final int INTERVAL = 10;
    private int minSlideDistance = INTERVAL;

    /**
     * Handles a move for slide and both cover modes. The first move at least minSlideDistance from
     * the press on the mode's axis fixes the direction, prepares the two page bitmaps and stops
     * any running animation. Later moves only update touchPos and redraw. Reaching a boundary, or
     * a page that could not be prepared, disables the rest of the gesture.
     */
    private boolean handleSlideMove(MotionEvent event) {
        // Vertical cover turns on the same moves along y: a finger moving up goes to the next
        // page, as a finger moving left does here.
        final boolean vertical = flipMode == FLIP_TYPE_COVER_VERTICAL;
        final float pos = vertical ? event.getY() : event.getX();
        final float down = vertical ? downY : downX;
        // While the last turn is still flagged as sliding, a drag back against it disables the
        // gesture: rightward or downward after a turn to the next page, the reverse after a turn
        // to the previous page.
        if (isSliding) {
            if (flipDirection == SLIDE_STATE_COMPLETE_SLIDING_RIGHT) {
                if (pos - down > 0 && slideState == SLIDE_STATE_ABORTED) {
                    isTouchEnabled = false;
                    return false;
                }
            } else if (flipDirection == SLIDE_STATE_COMPLETE_SLIDING_LEFT) {
                if (pos - down < 0 && slideState == SLIDE_STATE_ABORTED) {
                    isTouchEnabled = false;
                    return false;
                }
            }
        }
        if (Math.abs(down - pos) < minSlideDistance) {
            return false;
        }

        isSliding = false;

        // Example with minSlideDistance 30: a press at 800 and a finger at 760 give 40 ≥ 30, a
        // move toward the next page. Both tests require ABORTED, so the first crossing locks the
        // direction for the whole gesture.
        if (down - pos >= minSlideDistance && slideState == SLIDE_STATE_ABORTED) {
            downPos.x = downX;
            downPos.y = downY;
            slideState = SLIDE_STATE_COMPLETE_SLIDING_RIGHT;
            flipDirection = SLIDE_STATE_COMPLETE_SLIDING_RIGHT;
            pagesPrepared = prepareFlipPages();
            if (pagesPrepared) {
                abortScrollIfIdle();
            }
        }
        if (pos - down >= minSlideDistance && slideState == SLIDE_STATE_ABORTED) {
            downPos.x = downX;
            downPos.y = downY;
            slideState = SLIDE_STATE_COMPLETE_SLIDING_LEFT;
            flipDirection = SLIDE_STATE_COMPLETE_SLIDING_LEFT;
            pagesPrepared = prepareFlipPages();
            if (pagesPrepared) {
                abortScrollIfIdle();
            }
        }
        // Checked on every qualifying move, so reaching the first or last page partway through a
        // gesture cancels it.
        if (isFlipAllowed() == false) {
            isTouchEnabled = false;
            slideState = SLIDE_STATE_ABORTED;
            return false;
        }
        if (!pagesPrepared) {
            isTouchEnabled = false;
            slideState = SLIDE_STATE_ABORTED;
            return false;
        }
        // touchPos keeps both axes; the horizontal modes read x and vertical cover reads y.
        if (Math.abs(pos - down) >= minSlideDistance && pagesPrepared) {
            touchPos.x = event.getX();
            touchPos.y = event.getY();
            invalidate();
        }
        return true;
    }

    /**
     * Handles a release for slide and both cover modes. A drag past the threshold is either
     * finished or sprung back, a tap on a side third turns the page, and a center tap reports
     * onFlipEnd. Returns false when the gesture was ignored or went to the pay button.
     */
    private boolean handleSlideUp(MotionEvent event) {
        if (!isTouchEnabled) {
            isTouchEnabled = true;
            return false;
        }
        // While the last turn is still sliding and no drag began, only a tap in the outer third
        // for the same direction is accepted. With width 1080, after a turn to the next page a tap
        // at x 500 is dropped (500 ≤ 720) and a tap at 900 goes on.
        if (isSliding) {
            if (flipDirection == SLIDE_STATE_COMPLETE_SLIDING_RIGHT && slideState == SLIDE_STATE_ABORTED && downX <= getWidth() * 2 / 3) {
                return false;
            }
            if (flipDirection == SLIDE_STATE_COMPLETE_SLIDING_LEFT && slideState == SLIDE_STATE_ABORTED && downX >= getWidth() / 3) {
                return false;
            }
        }

        if (slideState == SLIDE_STATE_ABORTED) {
            boolean emulatePayButton = false;

            // The pay button hit box is in screen pixels and matches the button PageLayout draws.
            // Example on 1080×1920 at density 3: width 600 gives x from 240 to 840, and y runs
            // from 960 + 60 = 1020 to 1020 + 132 = 1152. The edges are exclusive.
            if (TextChapter.isPayChapter(book, getCurrentChapter())) {
                int screenWidth = CommonUtils.getScreenWidth(HMApp.getApp());
                int screenHeight = CommonUtils.getScreenHeight(HMApp.getApp());
                int statusBarHeight = CommonUtils.dp2px(HMApp.getApp(), 44);
                int payButtonWidth = CommonUtils.dp2px(HMApp.getApp(), 200);
                int offset = CommonUtils.dp2px(HMApp.getApp(), 20);

                float startX = (screenWidth - payButtonWidth) / 2;
                float endX = startX + payButtonWidth;
                float startY = (screenHeight / 2) + offset;
                float endY = startY + statusBarHeight;

                float x = event.getX();
                float y = event.getY();

                if (x > startX && x < endX && y > startY && y < endY) {
                    emulatePayButton = true;
                }
            }

            if (emulatePayButton) {
                if (payButtonListener != null) {
                    payButtonListener.onPayChapterClick(getCurrentChapter());
                }
                return false;
            }

            // Tap zones use integer thirds of the view width. Width 1080 gives 360 and 720: x 360
            // counts as left, x 720 as right, and anything strictly between them as center. Side
            // taps are dropped while a chapter loads.
            if (downX <= getWidth() / 3) {
                if (isLoading) {
                    return false;
                }
                slideState = SLIDE_STATE_TAP_LEFT;
                flipDirection = SLIDE_STATE_COMPLETE_SLIDING_LEFT;
            } else if (getWidth() / 3 < downX && downX < getWidth() * 2 / 3) {
                slideState = SLIDE_STATE_TAP_CENTER;
            } else {
                if (isLoading) {
                    return false;
                }
                slideState = SLIDE_STATE_TAP_RIGHT;
                flipDirection = SLIDE_STATE_COMPLETE_SLIDING_RIGHT;
            }
        }

        // calcChapterAndPageIndex moves the reader position before the animation starts, so
        // listeners learn of the new page at once.
        if ((slideState == SLIDE_STATE_COMPLETE_SLIDING_RIGHT || slideState == SLIDE_STATE_COMPLETE_SLIDING_LEFT) && isFlipAllowed()) {
            if (shouldCompleteFlip(event)) {
                isSliding = true;
                calcChapterAndPageIndex("onTouchUpInSlideMode 1");
                startFlipAnimation(600);
            } else {
                // Spring-back for a next-page drag carries touchPos back to downPos, where every
                // non-curl mode shows the whole current page. For a previous-page drag it carries
                // touchPos to (0, 0), where both cover modes hide the previous page.
                if (slideState == SLIDE_STATE_COMPLETE_SLIDING_RIGHT) {
                    scroller.startScroll((int) touchPos.x, (int) touchPos.y, (int) (downPos.x - touchPos.x), (int) (downPos.y - touchPos.y), 600);
                } else if (slideState == SLIDE_STATE_COMPLETE_SLIDING_LEFT) {
                    scroller.startScroll((int) touchPos.x, (int) touchPos.y, (int) -touchPos.x, (int) -touchPos.y, 600);
                }
                invalidate();
            }
        }
        // A side tap prepares the target page from the press point, moves the reader position and
        // animates from the release point.
        if ((slideState == SLIDE_STATE_TAP_LEFT || slideState == SLIDE_STATE_TAP_RIGHT) && isFlipAllowed()) {
            downPos.x = downX;
            downPos.y = downY;
            pagesPrepared = prepareFlipPages();
            if (pagesPrepared) {
                abortScrollIfIdle();

                isSliding = true;
                calcChapterAndPageIndex("onTouchUpInEmulateMode 2");
                touchPos.x = event.getX();
                touchPos.y = event.getY();
                startFlipAnimation(600);
            }
        }
        // Reported only when no animation is running; resetTouchState first returns the geometry
        // to rest.
        if (slideState == SLIDE_STATE_TAP_CENTER) {
            if (pageFlipListener != null) {
                if (scroller.isFinished()) {
                    resetTouchState();
                    pageFlipListener.onFlipEnd();
                }
            }
        }

        slideState = SLIDE_STATE_ABORTED;
        return true;
    }

    /**
     * Returns the turn geometry to rest. flipDirection 0 equals SLIDE_STATE_COMPLETE_SLIDING_RIGHT
     * and downPos sits at the far edge, so slide, horizontal cover and vertical cover all draw
     * nextBitmap alone (scroll 0, clip width 0, line at 0). At rest nextBitmap holds the page
     * being read: refreshPages draws that page into both bitmaps, and after a turn nextBitmap
     * holds the page turned to.
     */
    private void resetTouchState() {
        flipDirection = 0;
        originY = 0;
        originX = 0;
        touchCornerY = 0;
        touchCornerX = 0;
        touchPos.y = touchPos.x = 0;
        downPos.y = downPos.x = 0;
        if (flipMode == FLIP_TYPE_SLIDE || flipMode == FLIP_TYPE_COVER_HORIZONTAL) {
            downPos.x = screenWidth;
        } else if (flipMode == FLIP_TYPE_COVER_VERTICAL) {
            // Likewise at the bottom edge for vertical cover.
            downPos.y = screenHeight;
        }
    }

    // ==================================================
    // Curl
    // ==================================================

    private boolean handleCurlMove(MotionEvent event) {
        // Curl counterpart of handleSlideMove. When the direction is fixed, it also copies the
        // chosen corner into originX and originY, and sets isFlipRight from whether that corner is
        // top-right or bottom-left.
        if (isSliding) {
            if (flipDirection == SLIDE_STATE_COMPLETE_SLIDING_RIGHT) {
                if (event.getX() - downX > 0 && slideState == SLIDE_STATE_ABORTED) {
                    isTouchEnabled = false;
                    return false;
                }
            } else if (flipDirection == SLIDE_STATE_COMPLETE_SLIDING_LEFT) {
                if (event.getX() - downX < 0 && slideState == SLIDE_STATE_ABORTED) {
                    isTouchEnabled = false;
                    return false;
                }
            }
        }
        if (Math.abs(downX - event.getX()) < minSlideDistance) {
            return false;
        }

        isSliding = false;
        if (downX - event.getX() >= minSlideDistance && slideState == SLIDE_STATE_ABORTED) {
            downPos.x = downX;
            downPos.y = downY;
            originY = touchCornerY;
            originX = touchCornerX;
            isFlipRight = isDiagonal;
            slideState = SLIDE_STATE_COMPLETE_SLIDING_RIGHT;
            flipDirection = SLIDE_STATE_COMPLETE_SLIDING_RIGHT;
            pagesPrepared = prepareFlipPages();
            if (pagesPrepared) {
                abortScrollIfIdle();
            }
        }

        if (event.getX() - downX >= minSlideDistance && slideState == SLIDE_STATE_ABORTED) {
            downPos.x = downX;
            downPos.y = downY;
            originY = touchCornerY;
            originX = touchCornerX;
            isFlipRight = isDiagonal;
            slideState = SLIDE_STATE_COMPLETE_SLIDING_LEFT;
            flipDirection = SLIDE_STATE_COMPLETE_SLIDING_LEFT;
            pagesPrepared = prepareFlipPages();
            if (pagesPrepared) {
                abortScrollIfIdle();
            }
        }
        // When a boundary blocks the turn before the touch point has left (0, 0), the corner is
        // reset to (0, 0) and the view is redrawn before the gesture is disabled.
        if (isFlipAllowed() == false) {
            if (Math.abs(touchPos.x) < 1 && Math.abs(touchPos.y) < 1) {
                setTouchCorner(0, 0);
                originY = 0;
                originX = 0;
                isFlipLeft = false;
                invalidate();
            }
            isTouchEnabled = false;
            slideState = SLIDE_STATE_ABORTED;
            return false;
        }
        if (!pagesPrepared) {
            isTouchEnabled = false;
            slideState = SLIDE_STATE_ABORTED;
            return false;
        }

        if (Math.abs(event.getX() - downX) >= minSlideDistance) {
            touchPos.x = event.getX();
            if (!hasAdjustedY) {
                touchPos.y = event.getY();
                // touchPos.y is kept between 1 and screenHeight - 1 so it never equals the
                // corner's y of 0 or screenHeight; computeFoldGeometry divides by originY - midY,
                // which would then be zero.
                if (touchPos.y <= 0) {
                    touchPos.y = 1;
                } else if (touchPos.y >= screenHeight) {
                    touchPos.y = screenHeight - 1;
                }

                // pin the drag point to the top or bottom edge
                if ((downY > screenHeight / 4 && downY < screenHeight * 3 / 4) || (downX <= screenWidth / 2)) {
                    if (event.getY() < screenHeight / 2) {
                        touchPos.y = 1;
                    } else {
                        touchPos.y = screenHeight - 1;
                    }
                    hasAdjustedY = true;
                }
            }
            invalidate();
        }
        return true;
    }

    /**
     * Curl release, shaped like handleSlideUp. Here the pay button counts only when the user
     * session's charge switch is 1, and finished drags and taps go through startEmulatedFlip over
     * 1000 ms.
     */
    private boolean handleEmulateUp(MotionEvent event) {
        if (!isTouchEnabled) {
            isTouchEnabled = true;
            return false;
        }

        if (isSliding) {
            if (flipDirection == SLIDE_STATE_COMPLETE_SLIDING_RIGHT && slideState == SLIDE_STATE_ABORTED && downX <= getWidth() * 2 / 3) {
                return false;
            }
            if (flipDirection == SLIDE_STATE_COMPLETE_SLIDING_LEFT && slideState == SLIDE_STATE_ABORTED && downX >= getWidth() / 3) {
                return false;
            }
        }

        if (slideState == SLIDE_STATE_ABORTED) {
            if (UserSession.getInstance().getChargeSwitch() == 1 && TextChapter.isPayChapter(book, getCurrentChapter())) {
                boolean emulatePayButton = false;

                int screenWidth = CommonUtils.getScreenWidth(HMApp.getApp());
                int screenHeight = CommonUtils.getScreenHeight(HMApp.getApp());
                int statusBarHeight = CommonUtils.dp2px(HMApp.getApp(), 44);
                int payButtonWidth = CommonUtils.dp2px(HMApp.getApp(), 200);
                int offset = CommonUtils.dp2px(HMApp.getApp(), 20);

                float startX = (screenWidth - payButtonWidth) / 2;
                float endX = startX + payButtonWidth;
                float startY = (screenHeight / 2) + offset;
                float endY = startY + statusBarHeight;

                float x = event.getX();
                float y = event.getY();

                if (x > startX && x < endX && y > startY && y < endY) {
                    emulatePayButton = true;
                }

                if (emulatePayButton) {
                    if (payButtonListener != null) {
                        payButtonListener.onPayChapterClick(getCurrentChapter());
                    }
                    return false;
                }
            }

            if (downX <= getWidth() / 3) {
                if (isLoading) {
                    return false;
                }
                slideState = SLIDE_STATE_TAP_LEFT;
                flipDirection = SLIDE_STATE_COMPLETE_SLIDING_LEFT;
            } else if (getWidth() / 3 < downX && downX < getWidth() * 2 / 3) {
                slideState = SLIDE_STATE_TAP_CENTER;
            } else {
                if (isLoading) {
                    return false;
                }
                slideState = SLIDE_STATE_TAP_RIGHT;
                flipDirection = SLIDE_STATE_COMPLETE_SLIDING_RIGHT;
            }
        }

        if ((slideState == SLIDE_STATE_COMPLETE_SLIDING_RIGHT || slideState == SLIDE_STATE_COMPLETE_SLIDING_LEFT) && isFlipAllowed()) {
            if (shouldCompleteFlip(event)) {
                isSliding = true;
                calcChapterAndPageIndex("onTouchUpInEmulateMode 3");
                startEmulatedFlip(1000, event);
            } else {
                // Spring-back: a next-page drag returns to one pixel past the corner on each axis,
                // while a previous-page drag moves two screen widths left and toward the corner's
                // y. isAnimatingFromTouch makes computeScroll report onScrollEnd afterwards.
                isAnimatingFromTouch = true;
                if (slideState == SLIDE_STATE_COMPLETE_SLIDING_RIGHT) {
                    scroller.startScroll((int) touchPos.x, (int) touchPos.y, (int) (originX - touchPos.x + 1), (int) (originY - touchPos.y + 1), 1000);
                } else {
                    scroller.startScroll((int) touchPos.x, (int) touchPos.y, -screenWidth * 2, (int) (originY - touchPos.y - 1), 1000);
                }
                invalidate();
            }
        }

        if ((slideState == SLIDE_STATE_TAP_LEFT || slideState == SLIDE_STATE_TAP_RIGHT) && isFlipAllowed()) {
            downPos.x = downX;
            downPos.y = downY;
            isSliding = true;
            pagesPrepared = prepareFlipPages();
            if (pagesPrepared) {
                abortScrollIfIdle();

                calcChapterAndPageIndex("onTouchUpInEmulateMode 4");
                touchPos.x = event.getX();
                touchPos.y = event.getY();
                startEmulatedFlip(1000, event);
            }
        }

        if (slideState == SLIDE_STATE_TAP_CENTER) {
            if (pageFlipListener != null) {
                if (scroller.isFinished()) {
                    resetTouchState();
                    pageFlipListener.onFlipEnd();
                }
            }
        }

        slideState = SLIDE_STATE_ABORTED;
        return true;
    }

    /**
     * Paints the current page into currentCanvas, then the target page into nextCanvas according
     * to slideState; with no direction chosen yet it prepares the next page. Returns whether the
     * turn may go ahead. An empty cache gives false, and so does any exception, which is reported.
     */
    private boolean prepareFlipPages() {
        try {
            if (chapterCache.size() == 0) {
                return false;
            }

            TextChapter currentChapter = chapterCache.get(currentChapterId);
            if (currentChapter != null) {
                Logging.d("bookdev", "mCurrentPageIndex:" + currentPageIndex + ", currentChapter(" + currentChapter.chapterId + ", " + currentChapter.name
                                    + ") " + "page size:" + currentChapter.getPagesCount());
            } else {
                Logging.d("bookdev", "currentChapter is null");
            }
            // A missing current chapter, or an index past its pages, leaves currentCanvas as it
            // was. The last page is drawn with stickAdView.
            if (currentChapter != null && currentPageIndex <= currentChapter.getPagesCount() - 1) {
                if (currentPageIndex < currentChapter.getPagesCount() - 1) {
                    PageLayout.getInstance().drawPage(book, currentChapter.getPage(currentPageIndex), currentCanvas, backgroundBitmap, null);
                } else {
                    PageLayout.getInstance().drawPage(book, currentChapter.getPage(currentPageIndex), currentCanvas, backgroundBitmap, stickAdView);
                }
            }

            if (slideState == SLIDE_STATE_TAP_RIGHT || slideState == SLIDE_STATE_COMPLETE_SLIDING_RIGHT) {
                return prepareNextPage();
            } else if (slideState == SLIDE_STATE_TAP_LEFT || slideState == SLIDE_STATE_COMPLETE_SLIDING_LEFT) {
                return preparePrevPage();
            }

            return prepareNextPage();

        } catch (Exception e) {
            String errMsg = HMApp.getApp().getString(R.string.bookview_prapare_page);
            ExceptionHandler.report("error.bookview", new Exception(errMsg, e));
            return false;
        }
    }

    /**
     * Inside the chapter this draws page index - 1. On the first page it draws the previous
     * chapter's last page if that chapter is cached, then asks the provider for it with needUpdate
     * true so that addChapter makes it current on arrival. Returns true even when that chapter is
     * not cached yet, in which case nextBitmap keeps its old contents. Returns false when the
     * info, a valid index or the provider is missing.
     */
    private boolean preparePrevPage() {
        TextChapter currentChapter = chapterCache.get(currentChapterId);
        if (currentPageIndex > 0 && currentChapter != null) {
            PageLayout.getInstance().drawPage(book, currentChapter.getPage(currentPageIndex - 1), nextCanvas, backgroundBitmap, null);
        } else if (chapterProvider != null) {
            TextChapterInfo chapterInfo = chapterProvider.getChapterInfoById(book, currentChapterId);
            if (chapterInfo == null) {
                return false;
            }

            // The chapter index comes from a string; anything unparsable becomes -1 and blocks the
            // turn.
            int chapterIndex = NumberUtils.parseInt(chapterInfo.getChapterIndex(), -1);
            if (chapterIndex < 0) {
                return false;
            }

            int prevChapterId = chapterInfo.getIntPreChapterId();
            TextChapter prevChapter = chapterCache.get(prevChapterId);
            if (prevChapter != null) {
                int pagesCount = prevChapter.getPagesCount();
                PageLayout.getInstance().drawPage(book, prevChapter.getPage(pagesCount - 1), nextCanvas, backgroundBitmap, stickAdView);
            }

            chapterProvider.loadChapter(book, prevChapterId, chapterIndex - 1, true, false, this, "1");
        } else {
            return false;
        }

        return true;
    }

    /**
     * Within the chapter this draws the next page and returns true only if the provider has info
     * for the current chapter. On the last page it draws the next chapter's first page and returns
     * true if that chapter is cached, otherwise false. Either way it asks the provider for that
     * chapter with needUpdate true, through a BookViewChapterListener wrapping this view.
     */
    private boolean prepareNextPage() {
        boolean canFlip = false;

        TextChapter currentChapter = chapterCache.get(currentChapterId);
        if (currentChapter != null && currentPageIndex < currentChapter.getPagesCount() - 1) {
            int curPageIndex = currentPageIndex + 1;
            if (curPageIndex == currentChapter.getPagesCount() - 1) {
                PageLayout.getInstance().drawPage(book, currentChapter.getPage(curPageIndex), nextCanvas, backgroundBitmap, stickAdView);
            } else {
                PageLayout.getInstance().drawPage(book, currentChapter.getPage(curPageIndex), nextCanvas, backgroundBitmap, null);
            }

            TextChapterInfo chapterInfo = null;
            if (chapterProvider != null) {
                chapterInfo = chapterProvider.getChapterInfoById(book, currentChapterId);
            }
            if (chapterInfo != null) {
                int chapterIndex = NumberUtils.parseInt(chapterInfo.getChapterIndex(), -1);
                if (chapterIndex < 0) {
                    return false;
                }

                int nextChapterId = chapterInfo.getIntNextChapterId();
                if (chapterCache.get(nextChapterId) != null) {
                    // A cached next chapter with blank content is requested again with needUpdate
                    // false, and only while the network is connected.
                    if (StringUtils.isBlank(chapterCache.get(nextChapterId).content()) && IflyHelper.isConnectNetwork(HMApp.getApp())) {
                        chapterProvider.loadChapter(book, nextChapterId, chapterIndex + 1, false, true, this, "3");
                    } else {
                        if (IflyHelper.isConnectNetwork(HMApp.getApp())) {
                            Logging.d("bookdev", "TODO");
                        }
                    }
                }
                canFlip = true;
            }
        } else {
            TextChapterInfo chapterInfo = null;
            if (chapterProvider != null) {
                chapterInfo = chapterProvider.getChapterInfoById(book, currentChapterId);
            }
            if (chapterInfo != null) {
                int chapterIndex = NumberUtils.parseInt(chapterInfo.getChapterIndex(), -1);
                if (chapterIndex < 0) {
                    return false;
                }

                int nextChapterId = chapterInfo.getIntNextChapterId();
                TextChapter nextChapter = chapterCache.get(nextChapterId);
                if (nextChapter != null) {
                    Logging.d("bookdev", "内存中有 " + nextChapterId + "章");
                    PageLayout.getInstance().drawPage(book, nextChapter.getPage(0), nextCanvas, backgroundBitmap, null);
                    canFlip = true;
                } else {
                    canFlip = false;
                }

                if (chapterProvider != null) {
                    Logging.d("bookdev", "加载 " + nextChapterId + "章");
                    chapterProvider.loadChapter(book, nextChapterId, chapterIndex + 1, true, true, new BookViewChapterListener(this), "2");
                }
            }
        }
        return canFlip;
    }

    /**
     * Computes the fold, then paints the page under the fold, the folded front, the edge shadows
     * and the turned-over back. The passes must stay in this order, since drawUnderPage builds the
     * clipPath the others clip against.
     */
    private void drawCurl(Canvas canvas) {
        computeFoldGeometry();

        if (isFlipLeft) {
            drawUnderPage(canvas, currentBitmap);
            drawFoldedPage(canvas, nextBitmap);
            drawFoldShadows(canvas);
            drawFoldBackShadow(canvas, currentBitmap);
        } else {
            drawUnderPage(canvas, nextBitmap);
            drawFoldedPage(canvas, currentBitmap);
            drawFoldShadows(canvas);
            drawFoldBackShadow(canvas, nextBitmap);
        }
    }

    // ==================================================
    // Curl Drawing
    // ==================================================

    private static final double MAX_DISTANCE = 21.209999999999997;
    /**
     * Curl geometry. touchPos is the dragged page corner. foldTop, foldCtrl and foldCrossTop are
     * the start, control and end points of the quadratic curve meeting the edge at y = originY;
     * foldBottom, foldCtrlBottom and foldCrossBottom do the same for the edge at x = originX.
     * shadowCtrlTop and shadowCtrlBottom are the midpoints of those two curves.
     */
    private PointF touchPos = new PointF();
    private PointF foldTop = new PointF();
    private PointF foldCtrl = new PointF();
    private PointF shadowCtrlTop = new PointF();
    private PointF foldCrossTop = new PointF();
    private PointF foldBottom = new PointF();
    private PointF foldCtrlBottom = new PointF();
    private PointF shadowCtrlBottom = new PointF();
    private PointF foldCrossBottom = new PointF();

    /**
     * Midpoint of touchPos and the folding corner; the fold line is the perpendicular bisector
     * through it.
     */
    float midX;
    float midY;
    /**
     * Rotation in degrees for the fold shadows, set by drawFoldedPage and reused by
     * drawFoldBackShadow.
     */
    float foldAngle;
    /**
     * Drag length from the corner; a quarter of it is the width of the folded-page shadow.
     */
    float touchDistance;

    /**
     * 拖动点的起始位置
     */
    private PointF downPos = new PointF();

    /**
     * The corner being folded, 0 or the screen size on each axis. It is copied from touchCornerX
     * and touchCornerY when a curl direction is fixed or a curl animation starts.
     */
    private int originX;
    private int originY;

    /**
     * Page area in pixels from updateScreenSize; the height loses 60 dp when the device has a
     * navigation bar.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Corner nearest the press, set by setTouchCorner.
     */
    private int touchCornerX;
    private int touchCornerY;

    /**
     * Shadow drawables from loadShadowDrawables; flipShadow is the edge shadow of horizontal
     * cover, and the others serve the curl.
     */
    Drawable flipShadow;
    Drawable foldShadowRight;
    Drawable foldShadowLeft;
    Drawable edgeShadowTop;
    Drawable edgeShadowBottom;
    Drawable edgeShadowRight;
    Drawable edgeShadowLeft;

    /**
     * Screen diagonal, used as the length of the rotated shadow strips so that they span the page
     * at any angle.
     */
    float screenDiagonal;
    /**
     * Copied from isDiagonal when a curl starts; it selects which side of each fold line the curl
     * shadows are drawn on.
     */
    private boolean isFlipRight;
    private boolean isDiagonal;
    private boolean isPressed;

    // ==================================================
    // Drawing
    // ==================================================

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void loadShadowDrawables() {
        // Loaded in the constructor and again by applyTheme.
        foldShadowLeft = getResources().getDrawable(R.drawable.shadow_fold_left);
        foldShadowRight = getResources().getDrawable(R.drawable.shadow_fold_right);
        edgeShadowRight = getResources().getDrawable(R.drawable.shadow_edge_right);
        edgeShadowLeft = getResources().getDrawable(R.drawable.shadow_edge_left);
        edgeShadowBottom = getResources().getDrawable(R.drawable.shadow_edge_bottom);
        edgeShadowTop = getResources().getDrawable(R.drawable.shadow_edge_top);
        flipShadow = getResources().getDrawable(R.drawable.shadow_fold_right);
    }

    /**
     * Animates a committed curl over duration ms, in curl mode only. For a tap no corner is fixed
     * yet, so it picks the right edge at the tap's height and sets isFlipLeft when the tap is on
     * the right half. It pins y to the top or bottom edge as handleCurlMove does.
     */
    private void startEmulatedFlip(int duration, MotionEvent event) {
        boolean flipLeft = false;
        downPos.x = downX;
        downPos.y = downY;

        originX = touchCornerX;
        originY = touchCornerY;
        isFlipRight = isDiagonal;

        if (flipMode == FLIP_TYPE_CURL) {
            if (!isDirectionLocked) {
                setTouchCorner(screenWidth, event.getY());
                if (event.getX() < screenWidth / 2) {
                    flipLeft = true;
                    isFlipLeft = false;
                } else {
                    isFlipLeft = true;
                }

                isDirectionLocked = true;

                touchPos.x = event.getX();
                touchPos.y = event.getY();

                if (touchPos.y <= 0) {
                    touchPos.y = 1;
                } else if (touchPos.y >= screenHeight) {
                    touchPos.y = screenHeight - 1;
                }

                if ((downY > screenHeight / 4 && downY < screenHeight * 3 / 4) || (downX <= screenWidth / 2)) {
                    if (event.getY() < screenHeight / 2) {
                        touchPos.y = 1;
                    } else {
                        touchPos.y = screenHeight - 1;
                    }
                }

                // Copied again because setTouchCorner has just changed the corner.
                originX = touchCornerX;
                originY = touchCornerY;
            }

            // dY takes y to one pixel inside the bottom edge for a bottom corner, or inside the
            // top edge for a top corner.
            int dY;
            if (originY > 0) {
                dY = (int) (screenHeight - touchPos.y - 1);
            } else {
                dY = (int) (1 - touchPos.y);
            }

            // Example with width 1080, a right-edge corner and touch x 900: moveX = -(1080 + 900)
            // ends at -1080, a full width past the left edge. A previous-page drag or a left-half
            // tap moves 2160 to the right instead.
            if (slideState == SLIDE_STATE_COMPLETE_SLIDING_RIGHT) {
                int moveX = originX > 0 ? -(int) (screenWidth + touchPos.x) : (int) (screenWidth * 2 - touchPos.x);
                scroller.startScroll((int) touchPos.x, (int) touchPos.y, moveX, dY, duration);
            } else if (slideState == SLIDE_STATE_COMPLETE_SLIDING_LEFT || flipLeft) {
                int moveX = screenWidth * 2;
                scroller.startScroll((int) touchPos.x, (int) touchPos.y, moveX, dY, duration);
            } else {
                int moveX = originX > 0 ? -(int) (screenWidth + touchPos.x) : (int) (screenWidth * 2 - touchPos.x);
                scroller.startScroll((int) touchPos.x, (int) touchPos.y, moveX, dY, duration);
            }
            invalidate();
        }
    }

    /**
     * Stops a running turn when a new one is allowed; Scroller.abortAnimation moves the scroller
     * to its final position, and the new gesture then sets touchPos.
     */
    private void abortScrollIfIdle() {
        if (!scroller.isFinished()) {
            if (isFlipAllowed()) {
                scroller.abortAnimation();
            }
        }
    }

    /**
     * Set only when a curl drag springs back and cleared on each press; while it is set,
     * computeScroll calls onScrollEnd once the scroller is done.
     */
    private boolean isAnimatingFromTouch;
    /**
     * Result of the latest prepareFlipPages; later moves of the gesture are rejected while it is
     * false.
     */
    private boolean pagesPrepared;

    /**
     * Curl mode completes the flip only if the last movement was toward the target, leftward for
     * next. Slide and horizontal cover complete it once the drag exceeds minSlideDistance.
     * Vertical cover completes it once the drag exceeds an eighth of the page height, and a
     * shorter drag springs back.
     */
    private boolean shouldCompleteFlip(MotionEvent event) {
        boolean shouldFlip = true;
        if (flipMode == FLIP_TYPE_CURL) {
            if (slideState == SLIDE_STATE_COMPLETE_SLIDING_RIGHT) {
                if (moveDirection != MOVE_DIRECTION_LEFT) {
                    shouldFlip = false;
                }
            } else {
                if (moveDirection != MOVE_DIRECTION_RIGHT) {
                    shouldFlip = false;
                }
            }
        } else if (flipMode == FLIP_TYPE_SLIDE || flipMode == FLIP_TYPE_COVER_HORIZONTAL) {
            // Example with minSlideDistance 30: a release 20 px from the press springs back, while
            // 40 px completes the turn. In vertical cover at height 1920 the bar is 240 px.
            if (Math.abs(downPos.x - touchPos.x) > minSlideDistance) {
                // do nothing
            } else {
                shouldFlip = false;
            }
        } else if (flipMode == FLIP_TYPE_COVER_VERTICAL) {
            shouldFlip = Math.abs(downPos.y - touchPos.y) > screenHeight / 8;
        } else {
            shouldFlip = false;
        }
        return shouldFlip;
    }

    /**
     * Snaps a point to the nearest screen corner, with a coordinate exactly at half counting
     * toward 0. Width 1080 and height 1920: (900, 300) gives (1080, 0), which is diagonal; (900,
     * 1500) gives (1080, 1920), which is not.
     */
    private void setTouchCorner(float x, float y) {
        touchCornerX = x <= screenWidth / 2 ? 0 : screenWidth;
        touchCornerY = y <= screenHeight / 2 ? 0 : screenHeight;

        if (touchCornerX == 0 && touchCornerY == screenHeight || touchCornerX == screenWidth && touchCornerY == 0) {
            isDiagonal = true;
        } else {
            isDiagonal = false;
        }
    }

    /**
     * Intersects line p1-p2 with line p3-p4 in slope-intercept form, where each b is that line's y
     * at x = 0. Example: (0,0)-(2,2) and (0,2)-(2,0) give slopes 1 and -1, intercepts 0 and 2, and
     * the point (1, 1). A vertical or parallel pair divides by zero and gives infinite or NaN
     * coordinates. Each call returns a new PointF.
     */
    private PointF computeIntersection(PointF p1, PointF p2, PointF p3, PointF p4) {
        PointF crossp = new PointF();
        float k1;
        float k2;
        float b1;
        float b2;
        k1 = (p2.y - p1.y) / (p2.x - p1.x);
        b1 = ((p1.x * p2.y) - (p2.x * p1.y)) / (p1.x - p2.x);
        k2 = (p4.y - p3.y) / (p4.x - p3.x);
        b2 = ((p3.x * p4.y) - (p4.x * p3.y)) / (p3.x - p4.x);
        crossp.x = (b2 - b1) / (k1 - k2);
        crossp.y = k1 * crossp.x + b1;
        return crossp;
    }

    /**
     * Derives every fold point from touchPos and the corner. Example with corner (1080, 1920) and
     * touch (780, 1620): the midpoint is (930, 1770), and foldCtrl (780, 1920) and foldCtrlBottom
     * (1080, 1620) are where the bisector meets the two edges. foldTop (630, 1920) and foldBottom
     * (1080, 1470) lie half the corner-to-control distance beyond them.
     */
    private void computeFoldGeometry() {
        midX = (touchPos.x + originX) / 2;
        midY = (touchPos.y + originY) / 2;

        foldCtrl.x = midX - (originY - midY) * (originY - midY) / (originX - midX);
        foldCtrl.y = originY;

        foldCtrlBottom.x = originX;
        foldCtrlBottom.y = midY - (originX - midX) * (originX - midX) / (originY - midY);

        foldTop.x = foldCtrl.x - (originX - foldCtrl.x) / 2;
        foldTop.y = originY;

        // the fold's top point left the screen: move the touch point back by similar triangles
        if (touchPos.x > 0 && touchPos.x < screenWidth && (foldTop.x < 0 || foldTop.x > screenWidth)) {
            // A negative foldTop.x is mirrored to width minus it (-100 becomes 1180) before the
            // ratio is taken. Every fold point except foldTop.y is then recomputed from the moved
            // touch point.
            if (foldTop.x < 0) {
                foldTop.x = screenWidth - foldTop.x;
            }

            float originToTouch = Math.abs(originX - touchPos.x);
            float ratio = screenWidth * originToTouch / foldTop.x;
            touchPos.x = Math.abs(originX - ratio);
            touchPos.y = Math.abs(originX - touchPos.x) * Math.abs(originY - touchPos.y) / originToTouch;
            touchPos.y = Math.abs(originY - touchPos.y);

            midX = (touchPos.x + originX) / 2;
            midY = (touchPos.y + originY) / 2;

            foldCtrl.x = midX - (originY - midY) * (originY - midY) / (originX - midX);
            foldCtrl.y = originY;

            foldCtrlBottom.x = originX;
            foldCtrlBottom.y = midY - (originX - midX) * (originX - midX) / (originY - midY);

            foldTop.x = foldCtrl.x - (originX - foldCtrl.x) / 2;

        }

        foldBottom.x = originX;
        foldBottom.y = foldCtrlBottom.y - (originY - foldCtrlBottom.y) / 2;
        touchDistance = (float) Math.hypot(touchPos.x - originX, touchPos.y - originY);
        // The crossings of line foldTop-foldBottom with the lines from touchPos to each control
        // point end the two curves.
        foldCrossTop = computeIntersection(touchPos, foldCtrl, foldTop, foldBottom);
        foldCrossBottom = computeIntersection(touchPos, foldCtrlBottom, foldTop, foldBottom);

        shadowCtrlTop.x = (foldTop.x + 2 * foldCtrl.x + foldCrossTop.x) / 4;
        shadowCtrlTop.y = (2 * foldCtrl.y + foldTop.y + foldCrossTop.y) / 4;

        shadowCtrlBottom.x = (foldBottom.x + 2 * foldCtrlBottom.x + foldCrossBottom.x) / 4;
        shadowCtrlBottom.y = (2 * foldCtrlBottom.y + foldBottom.y + foldCrossBottom.y) / 4;
    }

    /**
     * Builds clipPath around the area lifted by the fold: the curve along the top or bottom edge
     * from foldTop to foldCrossTop, over the touch point, the curve along the side edge to
     * foldBottom, and back through the corner. It then draws the given bitmap across the canvas;
     * the later passes clip to clipPath.
     */
    private void drawUnderPage(Canvas canvas, Bitmap bitmap) {
        clipPath.reset();
        clipPath.moveTo(foldTop.x, foldTop.y);
        clipPath.quadTo(foldCtrl.x, foldCtrl.y, foldCrossTop.x, foldCrossTop.y);
        clipPath.lineTo(touchPos.x, touchPos.y);
        clipPath.lineTo(foldCrossBottom.x, foldCrossBottom.y);
        clipPath.quadTo(foldCtrlBottom.x, foldCtrlBottom.y, foldBottom.x, foldBottom.y);
        clipPath.lineTo(originX, originY);
        clipPath.close();

        canvas.save();
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
    }

    /**
     * Draws the bitmap inside clipPath and inside the band from foldTop through both curve
     * midpoints to foldBottom and the corner. It then draws a shadow strip rotated by foldAngle
     * about foldTop, touchDistance / 4 wide and screenDiagonal long. With the geometry example,
     * foldAngle is atan2(-300, -300) = -135°.
     */
    private void drawFoldedPage(Canvas canvas, Bitmap bitmap) {
        shadowPath.reset();
        shadowPath.moveTo(foldTop.x, foldTop.y);
        shadowPath.lineTo(shadowCtrlTop.x, shadowCtrlTop.y);
        shadowPath.lineTo(shadowCtrlBottom.x, shadowCtrlBottom.y);
        shadowPath.lineTo(foldBottom.x, foldBottom.y);
        shadowPath.lineTo(originX, originY);
        shadowPath.close();

        foldAngle = (float) Math.toDegrees(Math.atan2(foldCtrl.x - originX, foldCtrlBottom.y - originY));

        int drawableLeft;
        int drawableRight;
        Drawable drawable;

        if (isFlipRight) {
            drawableLeft = (int) foldTop.x;
            drawableRight = (int) (foldTop.x + (touchDistance / 4));
            drawable = foldShadowRight;
        } else {
            drawableLeft = (int) (foldTop.x - (touchDistance / 4));
            drawableRight = (int) foldTop.x;
            drawable = foldShadowLeft;
        }

        canvas.save();
        canvas.clipPath(clipPath);
        canvas.clipPath(shadowPath, Region.Op.INTERSECT);
        canvas.drawBitmap(bitmap, 0, 0, null);

        canvas.rotate(foldAngle, foldTop.x, foldTop.y);

        drawable.setBounds(drawableLeft, (int) foldTop.y, drawableRight, (int) (foldTop.y + screenDiagonal));
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * 绘制折叠页内侧翘起的边缘阴影
     */
    private void drawFoldShadows(Canvas canvas) {
        // Two 15 px strips shade the lifted page edges, one along touchPos-foldCtrl and one along
        // touchPos-foldCtrlBottom. Each is clipped by XOR against clipPath and by a triangle with
        // its apex at (x, y).
        double angle1;
        double hypotenuse;
        float x;
        float y;
        int left;
        int top;
        int right;
        int bottom;
        Drawable drawable;

        if (isFlipRight) {
            angle1 = Math.PI / 4 - Math.atan2(foldCtrl.y - touchPos.y, touchPos.x - foldCtrl.x);
        } else {
            angle1 = Math.PI / 4 - Math.atan2(touchPos.y - foldCtrl.y, touchPos.x - foldCtrl.x);
        }
        // (x, y) lies MAX_DISTANCE (21.21 px) from touchPos, in a direction of 45° minus the angle
        // between foldCtrl and the touch point; isFlipRight mirrors it on y.
        hypotenuse = (MAX_DISTANCE) * Math.cos(angle1);
        x = (float) (touchPos.x + hypotenuse);

        double v = (MAX_DISTANCE) * Math.sin(angle1);
        if (isFlipRight) {
            y = (float) (touchPos.y + v);
        } else {
            y = (float) (touchPos.y - v);
        }

        shadowPath.reset();
        shadowPath.moveTo(x, y);
        shadowPath.lineTo(touchPos.x, touchPos.y);
        shadowPath.lineTo(foldCtrl.x, foldCtrl.y);
        shadowPath.lineTo(foldTop.x, foldTop.y);
        shadowPath.close();

        // 第一步
        canvas.save();
        canvas.clipPath(clipPath, Region.Op.XOR);
        canvas.clipPath(shadowPath, Region.Op.INTERSECT);

        if (isFlipRight) {
            left = (int) foldCtrl.x;
            right = (int) foldCtrl.x + 15;
            drawable = edgeShadowRight;
        } else {
            left = (int) (foldCtrl.x - 15);
            right = (int) foldCtrl.x + 1;
            drawable = edgeShadowLeft;
        }

        float ctrlTouchXDistance = touchPos.x - foldCtrl.x;
        float ctrlTouchYDistance = foldCtrl.y - touchPos.y;

        float rotateAngle = (float) Math.toDegrees(Math.atan2(ctrlTouchXDistance, ctrlTouchYDistance));
        canvas.rotate(rotateAngle, foldCtrl.x, foldCtrl.y);

        // In rotated coordinates the strip runs screenDiagonal upward, ending at foldCtrl.
        top = (int) (foldCtrl.y - screenDiagonal);
        //noinspection SuspiciousNameCombination
        bottom = (int) (foldCtrl.y);
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(canvas);
        canvas.restore();

        // 第二步
        shadowPath.reset();
        shadowPath.moveTo(x, y);
        shadowPath.lineTo(touchPos.x, touchPos.y);
        shadowPath.lineTo(foldCtrlBottom.x, foldCtrlBottom.y);
        shadowPath.lineTo(foldBottom.x, foldBottom.y);
        shadowPath.close();

        canvas.save();
        canvas.clipPath(clipPath, Region.Op.XOR);
        canvas.clipPath(shadowPath, Region.Op.INTERSECT);

        if (isFlipRight) {
            top = (int) foldCtrlBottom.y;
            bottom = (int) (foldCtrlBottom.y + 15);
            drawable = edgeShadowBottom;
        } else {
            top = (int) (foldCtrlBottom.y - 15);
            bottom = (int) (foldCtrlBottom.y + 1);
            drawable = edgeShadowTop;
        }

        ctrlTouchXDistance = foldCtrlBottom.x - touchPos.x;
        ctrlTouchYDistance = foldCtrlBottom.y - touchPos.y;

        rotateAngle = (float) Math.toDegrees(Math.atan2(ctrlTouchYDistance, ctrlTouchXDistance));
        canvas.rotate(rotateAngle, foldCtrlBottom.x, foldCtrlBottom.y);

        // If hypot(foldCtrlBottom.x, valX) exceeds screenDiagonal, both bounds are shifted left by
        // that length. Otherwise the strip spans screenDiagonal and ends at foldCtrlBottom.x.
        float valX = 0;
        if (foldCtrlBottom.y < 0) {
            valX = foldCtrlBottom.y - screenHeight;
        } else {
            valX = foldCtrlBottom.y;
        }

        int leftValue1 = (int) Math.hypot(foldCtrlBottom.x, valX);
        if (leftValue1 > screenDiagonal) {
            left = (int) (foldCtrlBottom.x - 15) - leftValue1;
        } else {
            left = (int) (foldCtrlBottom.x - screenDiagonal);
        }

        if (leftValue1 > screenDiagonal) {
            right = (int) (foldCtrlBottom.x + screenDiagonal) - leftValue1;
        } else {
            right = (int) foldCtrlBottom.x;
        }

        drawable.setBounds(left, top, right, bottom);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * 绘制折叠页翘起背面页面
     */
    private void drawFoldBackShadow(Canvas canvas, Bitmap bitmap) {
        // stepX is half the smaller of the two curve spans, foldTop to foldCtrl and foldBottom to
        // foldCtrlBottom; the geometry example gives 75 on both axes.
        float stepX = Math.min(Math.abs((foldTop.x + foldCtrl.x) / 2 - foldCtrl.x), Math.abs((foldBottom.y + foldCtrlBottom.y) / 2 - foldCtrlBottom.y));

        shadowPath.reset();
        shadowPath.moveTo(shadowCtrlBottom.x, shadowCtrlBottom.y);
        shadowPath.lineTo(shadowCtrlTop.x, shadowCtrlTop.y);
        shadowPath.lineTo(foldCrossTop.x, foldCrossTop.y);
        shadowPath.lineTo(touchPos.x, touchPos.y);
        shadowPath.lineTo(foldCrossBottom.x, foldCrossBottom.y);
        shadowPath.close();

        int left;
        int top;
        int right;
        int bottom;
        Drawable drawable;

        if (isFlipRight) {
            left = (int) foldTop.x;
            right = (int) (foldTop.x + stepX) - 10;
            top = (int) foldTop.y;
            bottom = (int) (foldTop.y + screenDiagonal);
            drawable = foldShadowLeft;
        } else {
            left = (int) (foldTop.x - stepX - 1) - 10;
            right = (int) (foldTop.x + 1);
            top = (int) foldTop.y;
            bottom = (int) (foldTop.y + screenDiagonal);
            drawable = foldShadowRight;
        }

        canvas.save();
        canvas.clipPath(clipPath);
        canvas.clipPath(shadowPath, Region.Op.INTERSECT);

        if (paint != null) {
            paint.setColorFilter(colorFilter);
        }

        // Reflection across the fold line. (nx, ny) is the unit direction from foldCtrl to
        // foldCtrlBottom, and [1 - 2ny², 2nxny; 2nxny, 1 - 2nx²] mirrors over a line with that
        // direction; the pre and post translations make that line pass through foldCtrl. The
        // geometry example gives (1, -1)/√2, so the matrix becomes [0, -1; -1, 0].
        float dis = (float) Math.hypot(originX - foldCtrl.x, foldCtrlBottom.y - originY);
        float nx = (originX - foldCtrl.x) / dis;
        float ny = (foldCtrlBottom.y - originY) / dis;
        shadowMatrixValues[0] = 1 - 2 * ny * ny;
        shadowMatrixValues[1] = 2 * ny * nx;
        shadowMatrixValues[3] = shadowMatrixValues[1];
        shadowMatrixValues[4] = 1 - 2 * nx * nx;
        shadowMatrix.reset();
        shadowMatrix.setValues(shadowMatrixValues);
        shadowMatrix.preTranslate(-foldCtrl.x, -foldCtrl.y);
        shadowMatrix.postTranslate(foldCtrl.x, foldCtrl.y);
        canvas.drawBitmap(bitmap, shadowMatrix, null);

        // The theme color is then painted over the reflected page within the same clip, blending
        // by its alpha.
        canvas.drawColor(backgroundColor);
        if (paint != null) {
            paint.setColorFilter(null);
        }

        canvas.rotate(foldAngle, foldTop.x, foldTop.y);
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Only the 2×2 linear part is written; the translation slots stay 0, and the last row keeps
     * the matrix affine.
     */
    float[] shadowMatrixValues = {
                                   0, 0, 0,
                                   0, 0, 0,
                                   0, 0, 1 };

    // ==================================================
    // Horizontal Cover Drawing
    // ==================================================

    private void drawHorizontalCover(Canvas canvas) {
        // Previous page (LEFT): the current page stays put and the previous page slides in with
        // its right edge at touchPos.x, followed by a 20 dp shadow; touch x 400 draws nextBitmap
        // at 400 - 1080 = -680. Next page (RIGHT): the next page lies beneath and the current page
        // shifts left by down - touch, clipped at width - (down - touch); down 900 and touch 600
        // put that edge, and the start of the shadow, at 780.
        touchDistance = Math.abs(touchPos.x - originX);
        if (flipDirection == SLIDE_STATE_COMPLETE_SLIDING_LEFT) {
            canvas.drawBitmap(currentBitmap, 0, 0, null);

            clipPath.reset();
            clipPath.moveTo(0, 0);
            clipPath.lineTo(touchPos.x, 0);
            clipPath.lineTo(touchPos.x, nextBitmap.getHeight());
            clipPath.lineTo(0, nextBitmap.getHeight());
            clipPath.close();

            canvas.save();
            canvas.clipPath(clipPath);
            canvas.drawBitmap(nextBitmap, touchPos.x - nextBitmap.getWidth(), 0, null);
            canvas.restore();

            int left = (int) touchPos.x;
            int right = (int) (touchPos.x + CommonUtils.dp2px(getContext(), 20));
            this.flipShadow.setBounds(left, 0, right, nextBitmap.getHeight());
            this.flipShadow.draw(canvas);
        }

        if (flipDirection == SLIDE_STATE_COMPLETE_SLIDING_RIGHT) {
            canvas.save();
            canvas.drawBitmap(nextBitmap, 0, 0, null);
            canvas.restore();

            clipPath.reset();
            clipPath.moveTo(0, 0);
            clipPath.lineTo(currentBitmap.getWidth() - (downPos.x - touchPos.x), 0);
            clipPath.lineTo(currentBitmap.getWidth() - (downPos.x - touchPos.x), currentBitmap.getHeight());
            clipPath.lineTo(0, currentBitmap.getHeight());
            clipPath.close();

            canvas.save();
            canvas.clipPath(clipPath);
            canvas.drawBitmap(currentBitmap, touchPos.x - downPos.x, 0, null);
            canvas.restore();

            int left = (int) (currentBitmap.getWidth() - (downPos.x - touchPos.x));
            int right = left + CommonUtils.dp2px(getContext(), 20);
            this.flipShadow.setBounds(left, 0, right, nextBitmap.getHeight());
            this.flipShadow.draw(canvas);
        }
        if (flipDirection == FLIP_DIRECTION_NONE) {
            canvas.drawBitmap(currentBitmap, 0, 0, null);
        }
    }

    /**
     * The clip line follows the drag as in slide mode: for the next page it rises from the bottom
     * edge by the drag distance, for the previous page it falls from the top edge. The page
     * above the line is drawn ending at it, and the page below starts at it; the previous page
     * (in nextBitmap) is the one above.
     */
    private void drawVerticalCover(Canvas canvas) {
        // Example with height 1920, next page, down y 1500 and touch y 1200: lineY = 1200 + 1920 -
        // 1500 = 1620, so the current page is drawn from -300 and ends at 1620, and the next page
        // starts at 1620. Clamping keeps the line between 0 and the page height.
        boolean previous = flipDirection == SLIDE_STATE_COMPLETE_SLIDING_LEFT;
        float lineY = previous ? touchPos.y - downPos.y : touchPos.y + currentBitmap.getHeight() - downPos.y;
        lineY = Math.max(0, Math.min(currentBitmap.getHeight(), lineY));
        Bitmap upper = previous ? nextBitmap : currentBitmap;
        Bitmap lower = previous ? currentBitmap : nextBitmap;

        clipPath.reset();
        clipPath.moveTo(0, 0);
        clipPath.lineTo(canvas.getWidth(), 0);
        clipPath.lineTo(canvas.getWidth(), lineY);
        clipPath.lineTo(0, lineY);
        clipPath.close();

        canvas.save();
        canvas.clipPath(clipPath);
        canvas.drawBitmap(upper, 0, lineY - upper.getHeight(), null);
        canvas.restore();

        // XOR with the full-canvas clip leaves the area below the line.
        canvas.save();
        canvas.clipPath(clipPath, Region.Op.XOR);
        canvas.drawBitmap(lower, 0, lineY, null);
        canvas.restore();

    }

    /**
     * Decides whether the page may turn in slideState's direction. Returns false when the cache,
     * the current chapter, the provider or the first-chapter info is missing. Page 0 of the first
     * chapter blocks going back. The last page of the chapter whose id equals
     * book.getLatestChapterCount(), or of any chapter when book is null, blocks going forward.
     * Each block notifies its listener once per gesture.
     */
    private boolean isFlipAllowed() {
        boolean canFlip = true;
        boolean onBounary = false;
        if (chapterCache == null) {
            return false;
        }

        TextChapter currentChapter = chapterCache.get(currentChapterId);
        if (currentChapter == null) {
            return false;
        }

        try {
            // an exception outside the listener callbacks yields the flip state reached so far
            onBounary = canFlip;
            if (chapterProvider == null) {
                return false;
            }

            if (firstChapterId < 0) {
                TextChapterInfo firstChapterInfo = chapterProvider.getChapterInfo(book);
                if (firstChapterInfo == null) {
                    return false;
                } else {
                    firstChapterId = firstChapterInfo.getChapterId();
                }
            }

            if (currentPageIndex == 0 && currentChapter.getChapterId() == firstChapterId
                    && (slideState == SLIDE_STATE_COMPLETE_SLIDING_LEFT || slideState == SLIDE_STATE_TAP_LEFT || slideState == SLIDE_STATE_COMPLETE_EMULATE_LEFT)) {
                onBounary = false;
                if (!hasNotifiedPrevBoundary) {
                    hasNotifiedPrevBoundary = true;
                    if (pageFlipListener != null) {
                        pageFlipListener.onPrevBoundaryHit(-1);
                    }
                }
                canFlip = false;
            }

            if ((book == null || currentChapter.getChapterId() == book.getLatestChapterCount())
                    && currentPageIndex == currentChapter.getPagesCount() - 1
                    && (slideState == SLIDE_STATE_COMPLETE_SLIDING_RIGHT || slideState == SLIDE_STATE_TAP_RIGHT || slideState == SLIDE_STATE_COMPLETE_EMULATE_RIGHT)) {
                onBounary = false;
                if (!hasNotifiedNextBoundary) {
                    hasNotifiedNextBoundary = true;
                    if (pageFlipListener != null) {
                        pageFlipListener.onNextBoundaryHit(-1);
                    }
                }
            } else {
                onBounary = canFlip;
            }

        } catch (Exception e) {
            String errMsg = HMApp.getApp().getString(R.string.bookview_can_flip);
            ExceptionHandler.report("error.bookview", new Exception(errMsg, e));
        }

        return onBounary;
    }

    /**
     * Moves the reader position one page in slideState's direction as a turn is committed; nothing
     * happens while loading or without a current chapter. Crossing a chapter edge takes the
     * provider's previous or next id, or -1 without info, and requests both neighbours of the new
     * chapter. The from argument only labels the logs.
     */
    private void calcChapterAndPageIndex(String from) {
        if (isLoading) {
            return;
        }

        TextChapter currentChapter = chapterCache.get(currentChapterId);
        if (currentChapter == null) {
            return;
        }
        int oldChapterId = currentChapter.getChapterId();
        int oldPageIndex = currentPageIndex;

        if (slideState == SLIDE_STATE_TAP_LEFT || slideState == SLIDE_STATE_COMPLETE_SLIDING_LEFT) {
            if (currentPageIndex > 0) {
                currentChapterId = currentChapter.getChapterId();
                Logging.d("aaa", "calcChapterAndPageIndex 1: " + currentChapterId + ", from = " + from);
                --currentPageIndex;
            } else { // page == 0
                TextChapterInfo chapterInfo = null;
                if (chapterProvider != null) {
                    chapterInfo = chapterProvider.getChapterInfoById(book, currentChapterId);
                }
                if (chapterInfo == null) {
                    currentChapterId = -1;
                } else {
                    currentChapterId = chapterInfo.getIntPreChapterId();
                }

                Logging.d("aaa", "calcChapterAndPageIndex 2: " + currentChapterId + ", from = " + from);

                // Going back into an uncached chapter leaves currentPageIndex at 0.
                if (currentChapterId != -1) {
                    TextChapter preChapter = chapterCache.get(currentChapterId);
                    if (preChapter != null) {
                        currentPageIndex = preChapter.getPagesCount() - 1;
                    }
                }
                loadNeighbourChapter(currentChapterId);
            }
        }
        if (slideState == SLIDE_STATE_TAP_RIGHT || slideState == SLIDE_STATE_COMPLETE_SLIDING_RIGHT) {
            if (currentPageIndex < currentChapter.getPagesCount() - 1) {
                currentChapterId = currentChapter.getChapterId();
                Log.d("aaa", "calcChapterAndPageIndex 3: " + currentChapterId + ", from = " + from);
                currentPageIndex++;
            } else { // page == lastPage
                TextChapterInfo chapterInfo = null;
                if (chapterProvider != null) {
                    chapterInfo = chapterProvider.getChapterInfoById(book, currentChapterId);
                }
                if (chapterInfo == null) {
                    currentChapterId = -1;
                } else {
                    currentChapterId = NumberUtils.parseInt(chapterInfo.getNextChapterId(), -1);
                }

                Logging.d("aaa", "calcChapterAndPageIndex 4: " + currentChapterId + ", from = " + from);
                currentPageIndex = 0;
                loadNeighbourChapter(currentChapterId);
            }
        }
        if (pageFlipListener != null) {
            pageFlipListener.onPageChanged(oldChapterId, oldPageIndex, currentChapterId, currentPageIndex);
            if (oldChapterId != currentChapterId) {
                pageFlipListener.onChapterChanged(chapterCache.get(currentChapterId));
            }
        }
    }

    /**
     * Requests both neighbours of a chapter without making them current: the previous one at index
     * - 1 with sendErr false, and the next one at index + 1 with sendErr true. Chapter index 12
     * gives 11 and 13; an unparsable index falls back to 0 and -2, giving -1 for both.
     */
    private void loadNeighbourChapter(int chapterId) {
        if (book != null) {
            Logging.d("bookdev", "loadNeighbourChapter chapterId : " + chapterId);

            TextChapterInfo chapterInfo = null;
            if (chapterProvider != null) {
                chapterInfo = chapterProvider.getChapterInfoById(book, chapterId);
            }
            if (chapterInfo != null) {
                int preChapterId = chapterInfo.getIntPreChapterId();
                if (preChapterId != -1) {
                    int preChapterChapterIdx = NumberUtils.parseInt(chapterInfo.getChapterIndex(), 0);
                    preChapterChapterIdx--;

                    if (chapterProvider != null) {
                        chapterProvider.loadChapter(book, preChapterId, preChapterChapterIdx, false, false, this, "4");
                    }
                }

                int nextChapterId = chapterInfo.getIntNextChapterId();
                if (nextChapterId != -1) {
                    int nextChapterChapterIdx = NumberUtils.parseInt(chapterInfo.getChapterIndex(), -2);
                    nextChapterChapterIdx++;

                    if (chapterProvider != null) {
                        chapterProvider.loadChapter(book, nextChapterId, nextChapterChapterIdx, false, true, this, "5");
                    }
                }
            }
        }
    }

    /**
     * Set when a turn is committed. It is cleared when the scroller finishes, when a chapter is
     * added, when loading is set either way, or when a later drag passes the threshold. While it
     * is set, a drag or tap against the last turn's direction is ignored.
     */
    private boolean isSliding;
    /**
     * Direction of the current or last turn; it starts as NONE, so drawing shows the current page
     * only.
     */
    private int flipDirection = FLIP_DIRECTION_NONE;

    /**
     * Loading blocks side taps, moves and index changes; setting it either way also clears
     * isSliding.
     */
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        isSliding = false;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * True while a page turn is animating or a slide is in progress.
     */
    public boolean isFlipping() {
        return !scroller.isFinished() || isSliding;
    }

    /**
     * Drops the cached chapters and goes back to the first page, before a new chapter is set.
     */
    public void reset() {
        // currentChapterId is kept, so getCurrentChapter returns null until a chapter with that id
        // is added again.
        chapterCache.clear();
        currentPageIndex = 0;
    }

    /**
     * There is no range check; refreshPages skips drawing for an index outside the current
     * chapter.
     */
    public void setPageIndex(int pageIndex) {
        currentPageIndex = pageIndex;
        refreshPages();
    }

    @Override
    public void onChapterLoaded(TextChapter chapter, boolean needUpdate) {
        addChapter(chapter, needUpdate);
    }

    public void setOnPayButtonClickListener(PayButtonClickListener payButtonListener) {
        this.payButtonListener = payButtonListener;
    }

    public void setOnPageFlipListener(PageFlipListener pageFlickListener) {
        this.pageFlipListener = pageFlickListener;
    }

    public Book getBook() {
        return book;
    }

    /**
     * Clears the cached chapters and the known first chapter, then schedules a redraw, which shows
     * the background until chapters arrive. The page index is left unchanged.
     */
    public void setBook(Book book) {
        this.book = book;
        firstChapterId = -1;

        if (chapterCache != null) {
            chapterCache.clear();
        }
        postInvalidate();
    }

    public boolean isChapterCached(int chapterId) {
        return chapterCache.get(chapterId) != null;
    }

    public TextChapter getCurrentChapter() {
        return chapterCache.get(currentChapterId);
    }

    public boolean isChapterCacheEmpty() {
        return chapterCache.size() == 0;
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    /**
     * Returns null when no current chapter is cached; an exception from getPage is reported and
     * also gives null.
     */
    public TextChapter.PageInfo getCurrentPage() {
        TextChapter.PageInfo page = null;
        try {
            if (chapterCache != null) {
                TextChapter currentChapter = chapterCache.get(currentChapterId);
                if (currentChapter != null) {
                    page = currentChapter.getPage(currentPageIndex);
                }
            }
        } catch (Exception e) {
            String errMsg = HMApp.getApp().getString(R.string.bookview_get_currentpage);
            ExceptionHandler.report("error.bookview", new Exception(errMsg, e));
        }
        return page;
    }

    /**
     * A null typeface, from an empty path or a missing file, is passed through to PageLayout and
     * both paints. With refreshPage set, the current page is redrawn in the new font.
     */
    public void applyFont(String fontPath, boolean refreshPage) {
        Typeface typeFace = loadTypeface(fontPath);
        PageLayout.getInstance().setTypeface(typeFace);
        if (paint != null)
            paint.setTypeface(typeFace);
        if (ReaderConfig.getTextPaint() != null)
            ReaderConfig.getTextPaint().setTypeface(typeFace);

        if (refreshPage) {
            refreshPages();
        }
    }

    /**
     * Returns null for an empty path or for a file that does not exist.
     */
    public static Typeface loadTypeface(String fontPath) {
        Typeface typeFace = null;
        if (TextUtils.isEmpty(fontPath)) {

        } else {
            File file = new File(fontPath);
            if (file.exists()) {
                typeFace = Typeface.createFromFile(fontPath);
            }
        }
        return typeFace;
    }

    public int getFlipMode() {
        return flipMode;
    }

    /**
     * Takes effect on the next gesture and frame: no redraw is requested, and unknown values are
     * not rejected.
     */
    public void setFlipMode(int flipMode) {
        this.flipMode = flipMode;
    }

    /**
     * Supplies chapters and their metadata. This view passes itself, or a BookViewChapterListener
     * wrapping it, as the listener to loadChapter. getChapterInfo gives the first chapter, used
     * for the start boundary, and getChapterInfoById gives neighbour ids and a string chapter
     * index.
     */
    public static interface ChapterProvider {
        void loadChapter(Book book, int chapterId, int chapterIndex, boolean needUpdate, boolean sendErr, ChapterLoadListener chapterLoadListener, String flag);

        TextChapterInfo getChapterInfo(Book book);

        TextChapterInfo getChapterInfoById(Book book, int chapterId);
    }

    /**
     * Reader callbacks: onFlipStart on each accepted press and in jumpToPage, onFlipEnd on a
     * center tap, and onScrollEnd after a curl springs back. onPageChanged and onChapterChanged
     * fire when the position moves, and the boundary callbacks fire once per gesture with -1.
     */
    public static interface PageFlipListener {
        void onFlipStart();

        void onFlipEnd();

        void onScrollEnd();

        void onPageChanged(int oldChapterId, int oldPageIndex, int newChapterId, int newPageIndex);

        void onChapterChanged(TextChapter newChapter);

        void onPrevBoundaryHit(int action);

        void onNextBoundaryHit(int action);
    }

    /**
     * Decodes the theme background at half size in each dimension, so a 1080 × 1920 resource
     * becomes 540 × 960. It then reloads the shadows, takes the theme color and redraws the
     * current page.
     */
    public void applyTheme() {
        ReadTheme theme = ReaderConfig.getTheme();
        Resources res = HMApp.getApp().getResources();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        backgroundBitmap = BitmapFactory.decodeResource(res, theme.getBackground(), options);
        loadShadowDrawables();
        if (ReaderConfig.getTheme() != null) {
            backgroundColor = ReaderConfig.getTheme().getBackgroundColor();
        }
        refreshPages();
    }

    /**
     * Draws the current page into both bitmaps, with stickAdView on the chapter's last page, so
     * that whichever bitmap a mode shows at rest holds the same page. A missing chapter or an
     * out-of-range index returns before invalidate, leaving the old frame.
     */
    public void refreshPages() {
        if (chapterCache != null) {
            TextChapter currentChapter = chapterCache.get(currentChapterId);
            if (currentChapter == null) {
                return;
            }

            Logging.d("bookdev", "update() mCurrentPageIndex:" + currentPageIndex);
            if (currentPageIndex < 0 || currentPageIndex > currentChapter.getPagesCount() - 1) {
                return;
            }

            if (currentPageIndex == currentChapter.getPagesCount() - 1) {
                PageLayout.getInstance().drawPage(book, currentChapter.getPage(currentPageIndex), currentCanvas, backgroundBitmap, stickAdView);
                PageLayout.getInstance().drawPage(book, currentChapter.getPage(currentPageIndex), nextCanvas, backgroundBitmap, stickAdView);
            } else {
                PageLayout.getInstance().drawPage(book, currentChapter.getPage(currentPageIndex), currentCanvas, backgroundBitmap, null);
                PageLayout.getInstance().drawPage(book, currentChapter.getPage(currentPageIndex), nextCanvas, backgroundBitmap, null);
            }
        }
        invalidate();
    }

    /**
     * Moves straight to a cached chapter and page with no animation and no neighbour loading; an
     * uncached id is only logged. The page index is not range-checked.
     */
    public void jumpToPage(int chapterId, int pageIndex) {
        TextChapter tChapter = chapterCache.get(chapterId);
        if (tChapter == null) {
            Logging.d("TAG", "has not textChapter, chapterId:" + chapterId);
        } else {
            if (pageFlipListener != null) {
                pageFlipListener.onFlipStart();
            }

            int oldChapter = currentChapterId;
            int oldPageIndex = currentPageIndex;
            currentChapterId = chapterId;
            Log.d("aaa", "flipToByPageIndex: " + currentChapterId);
            currentPageIndex = pageIndex;

            if (pageFlipListener != null) {
                pageFlipListener.onPageChanged(oldChapter, oldPageIndex, currentChapterId, currentPageIndex);
                if (oldChapter != currentChapterId) {
                    pageFlipListener.onChapterChanged(chapterCache.get(currentChapterId));
                }
            }
            refreshPages();
        }
    }

    /**
     * Moves to the page of a cached chapter that holds the character offset. Its neighbours are
     * loaded whenever the network is connected, and offline only when the old page index was 0.
     * Unlike jumpToPage, this does not call onFlipStart.
     */
    public void flipToOffset(int chapterId, int offset) {
        TextChapter tChapter = chapterCache.get(chapterId);
        if (tChapter == null) {
            Logging.d("TAG", "has not textChapter, chapterId:" + chapterId);
        } else {
            int oldChapter = currentChapterId;
            int oldPageIndex = currentPageIndex;

            if (!IflyHelper.isConnectNetwork(HMApp.getApp())) {
                if (oldPageIndex == 0) {
                    loadNeighbourChapter(chapterId);
                }
            } else {
                loadNeighbourChapter(chapterId);
            }

            currentChapterId = chapterId;
            Log.d("aaa", "flipTo: " + currentChapterId);
            TextChapter currentChapter = chapterCache.get(currentChapterId);
            currentPageIndex = currentChapter.offset2PageIndex(offset);

            if (pageFlipListener != null) {
                pageFlipListener.onPageChanged(oldChapter, oldPageIndex, currentChapterId, currentPageIndex);
                if (oldChapter != currentChapterId) {
                    pageFlipListener.onChapterChanged(chapterCache.get(currentChapterId));
                }
            }
            refreshPages();
        }
    }

    /**
     * Start position of the current page; 0 when there is no chapter or page.
     */
    public int getCurrentStartPosition() {
        if (chapterCache.size() == 0) {
            return 0;
        }

        TextChapter currentChapter = chapterCache.get(currentChapterId);
        if (currentChapter == null) {
            return 0;
        }

        TextChapter.PageInfo page = currentChapter.getPage(currentPageIndex);
        return page == null ? 0 : page.startPosition;
    }

    /**
     * Lays out chapters off the UI thread through LayoutChaptersTask, seeded with the current
     * page's start position. From API 11 it runs on the thread pool, because plain execute runs
     * tasks one at a time there.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void prefetchAtPosition(int globalPosition) {
        int currentStartPosition = getCurrentStartPosition();
        AsyncTask<Integer, Void, Integer> pagesProcessor = new LayoutChaptersTask(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            pagesProcessor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentStartPosition);
        } else {
            pagesProcessor.execute(currentStartPosition);
        }

    }

    /**
     * Recreates both page bitmaps at the page size in RGB_565, two bytes per pixel, so 1080 × 1740
     * costs about 3.76 million bytes each. The new bitmaps stay blank until refreshPages or
     * prepareFlipPages draws into them.
     */
    public void updateScreenSize() {
        screenWidth = CommonUtils.getScreenWidth(getContext());
        screenHeight = CommonUtils.getScreenHeight(getContext());
        if (AppContext.hasNavigationBar() == true) {
            screenHeight -= CommonUtils.dp2px(HMApp.getApp(), 60);
        }
        screenDiagonal = (float) Math.hypot(screenWidth, screenHeight);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;

        if (!isInEditMode() && ReaderConfig.getTheme() != null) {
            Resources res = HMApp.getApp().getResources();
            backgroundBitmap = BitmapFactory.decodeResource(res, ReaderConfig.getTheme().getBackground(), options);
        }

        currentBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
        nextBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
        currentCanvas = new Canvas(currentBitmap);
        nextCanvas = new Canvas(nextBitmap);
    }

    public boolean isLastPageOfChapter() {
        TextChapter currentChapter = getCurrentChapter();
        if (currentChapter != null && currentPageIndex == currentChapter.getPagesCount() - 1) {
            return true;
        }
        return false;
    }

    /**
     * Stores the view that PageLayout draws on last pages. After 10 ms it runs
     * BookViewDrawRunnable when a view is set and the current page is the chapter's last, and
     * BookViewPlainDrawRunnable otherwise.
     */
    public void setStickADView(View v) {
        stickAdView = v;
        if (stickAdView != null && isLastPageOfChapter()) {
            postDelayed(new BookViewDrawRunnable(this), 10);
        } else {
            postDelayed(new BookViewPlainDrawRunnable(this), 10);
        }
    }

    /**
     * Receives the current chapter when a tap lands on the pay button of a paid chapter.
     */
    public interface PayButtonClickListener {
        void onPayChapterClick(TextChapter textChapter);
    }
}
