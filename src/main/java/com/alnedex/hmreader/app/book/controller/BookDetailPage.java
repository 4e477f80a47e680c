package com.alnedex.hmreader.app.book.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.ViewUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.article.controller.ArticleNavigator;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookDetailInfo;
import com.alnedex.hmreader.app.bean.BookRecommend;
import com.alnedex.hmreader.app.bean.BookRecommendReturn;
import com.alnedex.hmreader.app.bean.CopyRightInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.callback.BookDetailCallback;
import com.alnedex.hmreader.app.book.callback.RecommendCallback;
import com.alnedex.hmreader.app.book.callback.ScrollCallback;
import com.alnedex.hmreader.app.book.chapter.BookDetailLoader;
import com.alnedex.hmreader.app.book.chapter.BookRecommendLoader;
import com.alnedex.hmreader.app.common.controller.CommonNavigator;
import com.alnedex.hmreader.app.core.AppContext;
import com.alnedex.hmreader.app.mine.shelf.BookShelfAdder;
import com.alnedex.hmreader.app.search.controller.SearchNavigator;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.base.OnReloadListener;
import com.alnedex.hmreader.common.cache.BookManager;
import com.alnedex.hmreader.common.config.ConfigFlags;
import com.alnedex.hmreader.common.util.ActivityLogger;
import com.alnedex.hmreader.common.util.UserSession;
import com.alnedex.hmreader.common.widget.BookDetailScrollView;
import com.alnedex.hmreader.common.widget.ImageTextView;
import com.alnedex.hmreader.common.widget.TextViewWidthUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookDetailPage extends BaseActivity implements BookDetailCallback, RecommendCallback, ScrollCallback, OnReloadListener {

    SimpleDraweeView coverImage;

    ImageView audioIcon;

    RelativeLayout audioLayout;

    TextView nameText;

    TextView authorText;

    TextView authorLabel;

    TextView anchorLabel;

    TextView secondCategoryText;

    TextView anchorText;

    TextView thirdCategoryText;

    TextView thirdCategoryLabel;

    TextView wordsText;

    TextView serialStatusText;

    TextView priceText;

    TextView promotionPriceText;

    TextView subtitleText;

    TextView tagText;

    LinearLayout shelfButton;

    TextView shelfButtonText;

    TextView descriptionText;

    TextView expandButton;

    TextView headerText;

    TextView footerText;

    RelativeLayout noteLayout;

    TextView latestChapterText;

    TextView updateTimeText;

    TextView audioChapterText;

    TextView audioUpdateTimeText;

    LinearLayout recommendContainer;

    ImageTextView refreshRecommendView;

    TextView recommendTitleText;

    TextView copyrightNameText;

    TextView copyrightContentText;

    TextView copyrightLabel;

    BookDetailScrollView scrollView;

    RelativeLayout bottomBar;

    View contentView;

    LinearLayout headerLayout;

    ImageView promoImage;

    TextView recommendHint;

    View coverMask;

    /**
     * Both loaders are created in initPage, and onReload and onDetailLoaded use them, so neither
     * may run before initPage.
     */
    BookDetailLoader bookDetailPresenter;
    BookRecommendLoader recommendPresenter;

    /**
     * Current book: set by onDetailLoaded and possibly replaced by the stored shelf copy in
     * onShelfButtonClick; it is null until the first successful load.
     */
    Book book;

    String bookId;

    /**
     * Last recommendation response; pickRecommendBooks slices it, and a null or empty response
     * yields an empty page.
     */
    private BookRecommendReturn recommendReturn;

    /**
     * Handle to the one pending detail request; initPage and onReload cancel and replace it, and
     * onDestroy cancels it.
     */
    private CallHandler requestHandler;
    /**
     * Recommendation window index; it only grows, and pickRecommendBooks maps it onto the list
     * with a modulo, so it never needs resetting.
     */
    public int recommendPage = 0;

    /**
     * Chapter download dialog last shown by showChapterPicker.
     */
    ChapterDownloadFragment chapterDialog;

    /**
     * Starts the detail screen explicitly, passing the book id as the "bookId" extra.
     */
    public static void openBookDetail(Context context, String bookId) {
        final Intent intent = new Intent(context, BookDetailActivity_.class);
        intent.putExtra("bookId", bookId);
        context.startActivity(intent);
    }


    /**
     * Starts the screen through the implicit action named after the package plus ".BOOK_DETAIL";
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start it.
     */
    public static void openBookDetailInNewTask(Context context, String bookId) {
        final Intent intent = new Intent(HMApp.getApp().getPackageName() + ".BOOK_DETAIL");
        intent.putExtra("bookId", bookId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing detail activity in the task and closes the
     * activities stacked above it.
     */
    public static void openBookDetailClearTop(Context context, String bookId) {
        final Intent intent = new Intent(context, BookDetailActivity_.class);
        intent.putExtra("bookId", bookId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Page setup; it must run before onReload or onDetailLoaded, which rely on the loaders built
     * here.
     */
    public void initPage() {

        // The promo image is shown only when ConfigFlags enables promos; otherwise it takes no
        // space.
        promoImage.setVisibility(ConfigFlags.isPromoEnabled() ? View.VISIBLE : View.GONE);

        scrollView.setScrollViewListener(this);

        Logging.d("TAG", "bookId " + bookId);

        setOnReloadListener(this);

        // Any earlier request is cancelled and dropped first, so only one detail request is
        // tracked at a time.
        if (requestHandler != null) {
            requestHandler.cancel();
            requestHandler = null;
        }

        bookDetailPresenter = new BookDetailLoader(this);
        recommendPresenter = new BookRecommendLoader(this);
        requestHandler = bookDetailPresenter.fetchBookDetail(bookId);

        loadBookDetailConfig();

        // Checks the shelf from bookId alone, so the button can show its on-shelf state before the
        // detail arrives.
        onInitFinished();
    }

    public void loadBookDetailConfig() {
        // The config request goes out only when AppContext exists and its book detail config has
        // ifOpen equal to 1; any other value skips it.
        if (AppContext.instance != null && AppContext.instance.getBookDetailConfig() != null && AppContext.instance.getBookDetailConfig().getIfOpen() == 1) {
            AppContext.requestConfig(this, new BookDetailConfigCallback(this));
        }
    }

    /**
     * Logs the start-read event with id, name and author and opens the reader from the beginning;
     * nothing happens before the book has loaded.
     */
    public void startReading() {
        if (book != null) {
            final HashMap<String, String> map = new HashMap<String, String>();
            map.put("EVENT_AUDIO_BOOK_ID", book.getBookId());
            map.put("EVENT_AUDIO_BOOK_NAME", book.getName());
            map.put("EVENT_AUDIO_BOOK_AUTHOR", book.getAuthor());
            ActivityLogger.onEvent("EVENT_BOOKDETAIL_START_READBOOK", map);
            BookReadController.launchFromStart(BookDetailPage.this, book, "from_book_detail");
        }
    }

    public void showOptionsDialog() {
        BookOptionsDialog dialog = new BookOptionsDialog(this, book);
        dialog.show();
    }

    public void close() {
        finish();
    }

    /**
     * Same as startReading, but it logs the listen event and takes the startTtsFromStart path.
     */
    public void startListening() {
        if (book != null) {
            final HashMap<String, String> map = new HashMap<String, String>();
            map.put("EVENT_AUDIO_BOOK_ID", book.getBookId());
            map.put("EVENT_AUDIO_BOOK_NAME", book.getName());
            map.put("EVENT_AUDIO_BOOK_AUTHOR", book.getAuthor());
            ActivityLogger.onEvent("EVENT_BOOKDETAIL_START_LISTENBOOK", map);
            BookReadController.startTtsFromStart(BookDetailPage.this, book, "from_book_detail");
        }
    }

    /**
     * Retry from the error view: clears the error view and fetches the detail again.
     */
    public void onRetry() {
        reload();
    }

    /**
     * 重试：隐藏错误页后重新请求详情
     */
    void reload() {
        hideLoadingErrorView();
        onReload();
    }

    /**
     * 页面初始化完成：书已在书架上时，书架按钮显示为已加入
     */
    void onInitFinished() {
        if (BookManager.getInstance().isInShelf(bookId)) {
            showOnShelfState();
        }
    }

    /**
     * setCompoundDrawables draws nothing without bounds, so they are set to the drawable's minimum
     * size first.
     */
    void setRightDrawable(TextView view, int drawableId) {
        Drawable drawable = getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Marks the book visible with a fresh read time, adds it to BookManager and then locks the
     * button. saveBook still runs when book is null.
     */
    public void onShelfButtonClick() {
        // prefer the locally stored copy of the book if there is one
        Book shelfBook = BookManager.getInstance().findBook(bookId);
        if (shelfBook != null) {
            book = shelfBook;
        }
        if (book != null) {
            book.setLastReadTime(System.currentTimeMillis());
            book.setVisibility(true);
        }
        BookManager.getInstance().saveBook(book);
        showOnShelfState();
    }

    public void openBookReviews() {
        TextCatalogAndBookmarkActivity.launch(this, book);
    }

    public void openDownloadPage() {
        showChapterPicker();
    }

    /**
     * Advances the six-book window and redraws it; the window wraps, e.g. with 10 books page 1
     * shows items 6 to 9 and then 0 and 1.
     */
    public void nextRecommendPage() {
        recommendPage++;
        showRecommendBooks(pickRecommendBooks(recommendPage));

    }

    /**
     * Books with isHomePage open an article by author id; all others fall back to a search by
     * author name.
     */
    public void openAuthorPage() {
        if (book != null) {
            if (book.isHomePage()) {
                ArticleNavigator.openArticle(this, book.getAuthorId());
            } else {
                SearchNavigator.openSearch(this, book.getAuthor());
            }
        }
    }

    public void openAnchorPage() {
        if (book != null) {
            SearchNavigator.openSearch(this, book.getAnchor());
        }
    }

    /**
     * Opens the category list page for the second category, keyed "PAGE_CATEGORY_" plus that id,
     * e.g. id 12 gives PAGE_CATEGORY_12.
     */
    public void openCategoryPage() {
        if (book != null) {
            CommonNavigator.openPage(
                    this,
                    book.getSecondCategory(),
                    UserSession.buildPageUrl("/pages/sub/sortList.html" + "?" + "secondCategoryId=" + book.getSecondCategoryId()),
                    "PAGE_CATEGORY_" + book.getSecondCategoryId()
            );
        }
    }

    /**
     * Same page as openCategoryPage with the third category id added as a second query parameter;
     * it keeps the second-category page key.
     */
    public void openCategoryWithThirdPage() {
        if (book != null) {
            CommonNavigator.openPage(
                    this,
                    book.getSecondCategory(),
                    UserSession.buildPageUrl("/pages/sub/sortList.html" + "?" + "secondCategoryId=" + book.getSecondCategoryId() + "&" + "thirdCategoryId=" + book.getThirdCategoryId()),
                    "PAGE_CATEGORY_" + book.getSecondCategoryId()
            );
        }
    }

    /**
     * Toggles the description using the line count that DescriptionLayoutListener stored in the
     * button's tag.
     */
    public void toggleDescription() {
        // The label "收起" is only set after expanding, so it marks the expanded state; this branch
        // clamps back to three lines and sets the label to "展开".
        if ("收起".equals(expandButton.getText())) {
            descriptionText.setLines(3);
            expandButton.setText("展开");
            setRightDrawable(expandButton, R.drawable.btn_des_right_down);
        } else {
            try {
                // A missing tag makes the unboxing throw and a non-Integer tag fails the cast;
                // both land in the catch, which shows ten lines.
                int lineCount = (Integer) expandButton.getTag();
                // Descriptions of three lines or fewer never expand, e.g. a tag of 3 leaves the
                // view unchanged.
                if (lineCount > 3) {
                    descriptionText.setLines(lineCount);
                    expandButton.setText("收起");
                    setRightDrawable(expandButton, R.drawable.btn_des_right_up);
                }
            } catch (Exception e) {
                e.printStackTrace();
                descriptionText.setLines(10);
            }
        }
    }

    /**
     * Fills the header views from book and does nothing while book is null. Most views here are
     * only hidden, emptied or collapsed, never shown again; the audio views and the third-category
     * label are the ones set both ways.
     */
    public void bindBookInfo() {
        if (book != null) {
            //配音数据
            if (book.hasAudio()) {
                audioIcon.setVisibility(View.VISIBLE);
                audioLayout.setVisibility(View.VISIBLE);
                // When the status equals "连载", the line uses "至" with the latest audio chapter
                // count plus a relative update time; any other status uses "共" and clears the
                // time.
                if ("连载".equals(book.getSerialStatus())) {
                    audioUpdateTimeText.setText(formatUpdateTime(book.getAudioUpdateTime()));
                    audioChapterText.setText(book.getSerialStatus() + "至" + book.getAudioLatestChapterCount() + "章");
                } else {
                    audioUpdateTimeText.setText("");
                    audioChapterText.setText(book.getSerialStatus() + "共" + book.getAudioLatestChapterCount() + "章");
                }
            } else {
                audioLayout.setVisibility(View.GONE);
                audioIcon.setVisibility(View.GONE);
            }
            // Same rule as above for the text chapters and their update time.
            if ("连载".equals(book.getSerialStatus())) {
                latestChapterText.setText(book.getSerialStatus() + "至" + book.getLatestChapterCount() + "章");
                updateTimeText.setText(formatUpdateTime(book.getUpdateTime()));
            } else {
                updateTimeText.setText("");
                latestChapterText.setText(book.getSerialStatus() + "共" + book.getLatestChapterCount() + "章");
            }

            coverImage.setImageURI(book.absoluteCoverUrl());
            if (!StringUtils.isBlank(book.getName())) {
                nameText.setText(book.getName());
            }
            if (!StringUtils.isBlank(book.getAuthor())) {
                authorText.setText(book.getAuthor());
            } else {
                authorLabel.setVisibility(View.GONE);
            }

            // The anchor appears only for audio books with a non-blank anchor; otherwise its label
            // is hidden and, if there is an author, the author label text becomes "著".
            if (!StringUtils.isBlank(book.getAnchor()) && book.hasAudio) {
                anchorText.setText(book.getAnchor());
            } else {
                anchorLabel.setVisibility(View.GONE);
                if (!StringUtils.isBlank(book.getAuthor())) {
                    authorLabel.setText("著");
                }
            }

            try {
                // Caps the anchor text at 30% of the screen width, e.g. 324 px on a 1080 px
                // screen; a failure is only printed.
                TextViewWidthUtils.limitTextViewWidth(anchorText, (float) (CommonUtils.getScreenWidth(this) * 0.3));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!StringUtils.isBlank(book.getSecondCategory())) {
                secondCategoryText.setText(book.getSecondCategory());
            }
            if (!StringUtils.isBlank(book.getThirdCategory())) {
                thirdCategoryText.setText(book.getThirdCategory());
                thirdCategoryLabel.setVisibility(View.VISIBLE);
            } else {
                thirdCategoryLabel.setVisibility(View.GONE);
            }

            // With neither category present, both category views collapse to zero height.
            if (StringUtils.isBlank(book.getThirdCategory()) && StringUtils.isBlank(book.getSecondCategory())) {
                thirdCategoryText.setHeight(0);
                secondCategoryText.setHeight(0);
            }

            // A " |" separator follows the word count only when a serial status is shown beside
            // it.
            String words = IflyHelper.wordsToWanUnit(book.getWords());

            if (!StringUtils.isBlank(book.getSerialStatus())) {
                serialStatusText.setText(book.getSerialStatus().trim());
                wordsText.setText(words + " |");
            } else {
                wordsText.setText(words);

            }

            // With neither status nor word count, both views collapse to zero height.
            if (StringUtils.isBlank(book.getSerialStatus()) && StringUtils.isBlank(book.getWords())) {
                serialStatusText.setHeight(0);
                wordsText.setHeight(0);
            }

            // Prices are bound only for logged-in users and only when chargeMode is non-empty;
            // logged-out users get an invisible price view that still keeps its space.
            if (UserSession.loggedIn) {
                if (!StringUtils.isEmpty(book.getChargeMode())) {

                    // chargeSys "1" selects the vt9 string variants; blank or any other value
                    // keeps the plain ones.
                    boolean isVt9 = false;
                    if (!StringUtils.isBlank(book.getChargeSys())) {
                        isVt9 = "1".equals(book.getChargeSys());
                    }

                    // chargeMode "0" is free, "1" is per chapter, and any other non-empty value
                    // falls into the per-book branch.
                    if ("0".equals(book.getChargeMode())) { // 免费
                        priceText.setTextColor(getResources().getColor(R.color.gray_3));
                        priceText.setText(getString(R.string.free_of_charge));
                    } else if ("1".equals(book.getChargeMode())) {// 按章收费
                        if (StringUtils.isEmpty(book.getPromotionPrice())) { // 没有优惠
                            priceText.setTextColor(getResources().getColor(R.color.gray_3));
                            if (isVt9) {
                                priceText.setText(getString(R.string.price_chapter_vt9, book.getPrice()));
                            } else {
                                priceText.setText(getString(R.string.price_chapter, book.getPrice()));
                            }
                        } else { // 有优惠
                            // A promotion price of "0" strikes through the original price and
                            // shows the free string as the promotion.
                            if ("0".equals(book.getPromotionPrice())) { // 优惠为免费
                                priceText.setTextColor(getResources().getColor(R.color.gray_6));
                                if (isVt9) {
                                    priceText.setText(getString(R.string.price_chapter_vt9, book.getPrice()));
                                } else {
                                    priceText.setText(getString(R.string.price_chapter, book.getPrice()));
                                }
                                // setFlags replaces every paint flag, so anti-aliasing is set
                                // again together with the strike-through.
                                priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                                promotionPriceText.setText(getString(R.string.free_of_charge));
                            } else { // 优惠不是免费的优惠
                                // Any other promotion strikes through the original and formats the
                                // promotion with the same per-chapter string.
                                priceText.setTextColor(getResources().getColor(R.color.gray_6));
                                priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                                if (isVt9) {
                                    priceText.setText(getString(R.string.price_chapter_vt9, book.getPrice()));
                                    promotionPriceText.setText(getString(R.string.price_chapter_vt9, book.getPromotionPrice()));
                                } else {
                                    priceText.setText(getString(R.string.price_chapter, book.getPrice()));
                                    promotionPriceText.setText(getString(R.string.price_chapter, book.getPromotionPrice()));
                                }
                            }

                        }
                    } else { // 按本收费
                        // Mirrors the per-chapter branch, using the per-book strings instead.
                        if (StringUtils.isEmpty(book.getPromotionPrice())) { // 没有优惠
                            priceText.setTextColor(getResources().getColor(R.color.gray_3));
                            if (isVt9) {
                                priceText.setText(getString(R.string.price_book_vt9, book.getPrice()));
                            } else {
                                priceText.setText(getString(R.string.price_book, book.getPrice()));
                            }
                        } else { // 有优惠
                            if ("0".equals(book.getPromotionPrice())) { // 优惠为免费
                                priceText.setTextColor(getResources().getColor(R.color.gray_6));
                                if (isVt9) {
                                    priceText.setText(getString(R.string.price_book_vt9, book.getPrice()));
                                } else {
                                    priceText.setText(getString(R.string.price_book, book.getPrice()));
                                }
                                priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                                promotionPriceText.setText(getString(R.string.free_of_charge));
                            } else { // 优惠不是免费的优惠
                                priceText.setTextColor(getResources().getColor(R.color.gray_6));
                                priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                                if (isVt9) {
                                    priceText.setText(getString(R.string.price_book_vt9, book.getPrice()));
                                    promotionPriceText.setText(getString(R.string.price_book_vt9, book.getPromotionPrice()));
                                } else {
                                    priceText.setText(getString(R.string.price_book, book.getPrice()));
                                    promotionPriceText.setText(getString(R.string.price_book, book.getPromotionPrice()));
                                }
                            }

                        }
                    }
                }
            } else {
                priceText.setVisibility(View.INVISIBLE);
            }

            descriptionText.setText(book.getDescription());

            // The line count can only be read after layout, so a listener decides on the expand
            // button; a new listener is added on every bind.
            descriptionText.getViewTreeObserver().addOnGlobalLayoutListener(new DescriptionLayoutListener(this));
        }
    }

    /**
     * Turns an update timestamp into a relative-time string, measured against the time stored
     * under "system_time_millis" rather than the device clock.
     */
    private String formatUpdateTime(String updateTime) {
        long updateMillis = DateTimeUtil.timeDateToMills(updateTime);
        Logging.d("BookDetailformatTime", " updateTime = " + updateTime);
        // 使用系统时间来计算
        long systemTime = PreferenceUtils.getInstance().getLong("system_time_millis");
        Logging.d("BookDetailformatTime", " systemTime = " + DateTimeUtil.millsToTime(systemTime));

        // The difference is absolute, so a timestamp ahead of the stored time is bucketed the same
        // as one behind it.
        long updateInterval = Math.abs(systemTime - updateMillis);

        // thresholds: 3 days, 1 day, 12 hours, 3 minutes
        if (updateInterval > 259200000L) {
            return getResources().getString(R.string.update_time_3_day);
        } else if (updateInterval > 86400000L) {
            return context.getResources().getString(R.string.update_time_1_day);
        } else if (updateInterval > 43200000L) {
            return context.getResources().getString(R.string.update_time_12_hour);
        } else if (updateInterval > 180000L) {
            return context.getResources().getString(R.string.update_time_3_min);
        } else {
            // Three minutes or less, including zero, returns update_time_1_min.
            return context.getResources().getString(R.string.update_time_1_min);
        }
    }


    /**
     * Rebuilds the recommendation grid from scratch; a null or empty list hides the title, hint,
     * grid and refresh button.
     */
    public void showRecommendBooks(final List<BookRecommend> recommendBooks) {
        recommendContainer.removeAllViews();

        if (ListUtils.isEmpty(recommendBooks)) {
            recommendTitleText.setVisibility(View.GONE);
            recommendHint.setVisibility(View.GONE);
            recommendContainer.setVisibility(View.GONE);
            refreshRecommendView.setVisibility(View.GONE);
        } else {
            LinearLayout itemContainer = null;
            for (int i = 0; i < recommendBooks.size(); i++) {


                // 每3本放在一个行里
                if (i % 3 == 0) {
                    // Index 0 always opens a row first, so itemContainer is set before any item is
                    // added; six books make two rows.
                    itemContainer = new LinearLayout(BookDetailPage.this);
                    itemContainer.setOrientation(LinearLayout.HORIZONTAL);
                    recommendContainer.addView(itemContainer);
                }

                View convertView = LayoutInflater.from(this).inflate(R.layout.book_recommend, null, false);

                TextView name = (TextView) convertView.findViewById(R.id.name);
                final SimpleDraweeView recommendImage = (SimpleDraweeView) convertView.findViewById(R.id.recommendImage);
                ImageView isAudio = (ImageView) convertView.findViewById(R.id.is_audio);

                recommendImage.setImageURI(recommendBooks.get(i).absoluteCoverUrl());
                name.setText(recommendBooks.get(i).getName());

                if (!recommendBooks.get(i).isAudio()) {
                    isAudio.setVisibility(View.GONE);
                } else {
                    isAudio.setVisibility(View.VISIBLE);
                }

                // Three items share the screen width minus 50 dp, e.g. 1080 px at density 3 gives
                // (1080 - 150) / 3 = 310 px each.
                int width = (CommonUtils.getScreenWidth(this) - CommonUtils.dp2px(this, 50f)) / 3;

                System.out.println(CommonUtils.getScreenHeight(this) + "------(CommonUtils.getScreenWidth(this)------" + CommonUtils.getScreenWidth(this));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Right and bottom margins of 10 dp space the items apart.
                params.setMargins(0, 0, CommonUtils.dp2px(this, 10f), CommonUtils.dp2px(this, 10f));
                convertView.setLayoutParams(params);

                // RecommendClickListener reads this id tag to open the chosen book.
                convertView.setTag(recommendBooks.get(i).getId());
                // 点击进入书详情页面
                convertView.setOnClickListener(new RecommendClickListener(this));
                itemContainer.addView(convertView);
            }
        }
    }

    /**
     * Returns up to six books for the given page, cycling through the stored list.
     */
    public List<BookRecommend> pickRecommendBooks(int page) {

        int maxMatchCount = 6;
        List<BookRecommend> toBeShown = new ArrayList<BookRecommend>();
        // No response, no list or an empty list gives an empty result, which makes
        // showRecommendBooks hide the section.
        if (recommendReturn != null && recommendReturn.getBooks() != null && recommendReturn.getBooks().size() != 0) {
            // The window start wraps with the list size, e.g. 10 books at page 2 gives 12 % 10 =
            // 2, so items 2 to 7 are shown.
            int startPosition = (page * maxMatchCount) % (recommendReturn.getBooks().size());
            // Six or fewer books are shown in full, and the refresh button is hidden because there
            // is nothing to page through.
            if (maxMatchCount >= recommendReturn.getBooks().size()) {
                refreshRecommendView.setVisibility(View.GONE);
                toBeShown.addAll(recommendReturn.getBooks());
            } else {
                for (int i = 0; i < maxMatchCount; i++) {
                    // Restarts at index 0 past the end, e.g. a start of 6 with 10 books yields 6,
                    // 7, 8, 9, 0, 1.
                    if (startPosition == recommendReturn.getBooks().size()) {
                        startPosition = 0;
                    }
                    toBeShown.add(recommendReturn.getBooks().get(startPosition));
                    startPosition = startPosition + 1;
                }
                refreshRecommendView.setVisibility(View.VISIBLE);
            }

        }
        return toBeShown;
    }


    public void showCopyRight(CopyRightInfo copyRightInfo) {
        if (copyRightInfo != null && copyRightInfo.isShow()) {
            copyrightLabel.setVisibility(View.VISIBLE);
            copyrightContentText.setVisibility(View.VISIBLE);
            copyrightNameText.setVisibility(View.VISIBLE);
            copyrightNameText.setText(copyRightInfo.getName());
            copyrightContentText.setText(copyRightInfo.getContent());

        }
    }


    @Override
    public void onShow() {
        // While loading, the scroll view and content stay hidden behind the loading view.
        scrollView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        showLoadingView();
    }

    @Override
    public void onDetailLoaded(BookDetailInfo detailInfo) {

        hideLoadingView();
        scrollView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);

        // The fetched book is cached, bound and kept (off the shelf until added) on every successful load,
        // and its first category drives the recommendation request.
        book = detailInfo.getBook();
        BookManager.getInstance().cacheBook(book);
        // vt9 books get a half-transparent cover mask.
        if (book.isVt9Book()) {
            ViewUtils.setAlpha(coverMask, 0.5f);
        }
        bindBookInfo();
        showCopyRight(detailInfo.getCopyRightInfo());
        recommendPresenter.loadRecommend(book.getFirstCategoryId());
        addToShelf(book);
        // Logs the page view now that book is set; onResume logs it again on later returns.
        trackPageView();
    }


    @Override
    public void onDetailError(IflyException ex) {
        // The error view's retry path is onRetry, then reload, then onReload.
        showErrorView();
    }

    @Override
    public void onHide() {
        hideLoadingView();
    }

    @Override
    public void onRecommendLoaded(BookRecommendReturn bookRecommendReturn) {
        // Stored before drawing so later nextRecommendPage calls page through this response; the
        // current recommendPage is kept as it is.
        recommendReturn = bookRecommendReturn;
        // A null response or book list is logged as size 0, like pickRecommendBooks treats it.
        Logging.d("TAG", "total size:" + (bookRecommendReturn == null || bookRecommendReturn.getBooks() == null ? 0 : bookRecommendReturn.getBooks().size()));
        showRecommendBooks(pickRecommendBooks(recommendPage));
    }

    @Override
    public void onError(IflyException ex) {
        // null takes the empty path and hides the whole recommendation section.
        showRecommendBooks(null);
    }

    @Override
    protected void onResume() {
        // Re-checks the shelf on each resume so the button turns disabled if the book was shelved
        // meanwhile. The page view is logged only once book is set, so a resume before loading
        // logs nothing.
        super.onResume();
        if (BookManager.getInstance().isInShelf(bookId)) {
            showOnShelfState();
        }
        trackPageView();
    }

    /**
     * Locks the shelf button with the already_shelf label, no clicks and half alpha; nothing in
     * this page re-enables it.
     */
    private void showOnShelfState() {
        shelfButtonText.setText(R.string.already_shelf);
        shelfButton.setClickable(false);
        ViewUtils.setAlpha(shelfButton, 0.5f);
    }

    private void trackPageView() {
        if (book != null) {
            final HashMap<String, String> map = new HashMap<String, String>();
            // Uses the bookId field rather than the book's own id for the event.
            map.put("EVENT_AUDIO_BOOK_ID", bookId);
            map.put("EVENT_AUDIO_BOOK_NAME", book.getName());
            map.put("EVENT_AUDIO_BOOK_AUTHOR", book.getAuthor());
            ActivityLogger.onEvent("PAGE_INTO_BOOK_DETAIL", map);
        }
    }

    /**
     * Passes the book to BookShelfAdder; onDetailLoaded calls this on every successful detail
     * load.
     */
    public void addToShelf(Book book) {
        new BookShelfAdder().add(book);
    }

    @Override
    public void onScrollChanged(BookDetailScrollView scrollView, int x,
                                int y, int oldx, int oldy) {

    }

    @Override
    public void onReload() {
        // Cancels the tracked request and fetches again by bookId; bookDetailPresenter must exist,
        // so initPage must have run.
        if (requestHandler != null) {
            requestHandler.cancel();
            requestHandler = null;
        }
        requestHandler = bookDetailPresenter.fetchBookDetail(bookId);
    }

    @Override
    protected String getPageName() {
        return "PAGE_BOOK_DETAIL";
    }

    /**
     * Audio books take the listen path with its event and all others the read path, matching
     * startListening and startReading.
     */
    public void startReadingOrListening() {
        if (book != null) {
            if (book.hasAudio()) {
                final HashMap<String, String> map = new HashMap<String, String>();
                map.put("EVENT_AUDIO_BOOK_ID", book.getBookId());
                map.put("EVENT_AUDIO_BOOK_NAME", book.getName());
                map.put("EVENT_AUDIO_BOOK_AUTHOR", book.getAuthor());
                ActivityLogger.onEvent("EVENT_BOOKDETAIL_START_LISTENBOOK", map);
                BookReadController.startTtsFromStart(BookDetailPage.this, book, "from_book_detail");
            } else {
                final HashMap<String, String> map = new HashMap<String, String>();
                map.put("EVENT_AUDIO_BOOK_ID", book.getBookId());
                map.put("EVENT_AUDIO_BOOK_NAME", book.getName());
                map.put("EVENT_AUDIO_BOOK_AUTHOR", book.getAuthor());
                ActivityLogger.onEvent("EVENT_BOOKDETAIL_START_READBOOK", map);
                BookReadController.launchFromStart(BookDetailPage.this, book, "from_book_detail");
            }
        }

    }

    /**
     * vt9 books only get a toast; other books open the chapter download dialog.
     */
    void showChapterPicker() {
        if (book != null) {
            if (this.book.isVt9Book()) {
                showToast(R.string.vt9_book_tip);
            } else {
                TextChapter chapter = new TextChapter();
                Book dbBook = BookManager.getInstance().findBook(book.bookId);
                // Starts from the stored book's read chapter when one is recorded; a missing
                // stored book or a chapter id of 0 starts at chapter 1.
                if (dbBook != null && dbBook.readTextChapterId != 0) {
                    chapter.chapterId = dbBook.readTextChapterId;
                } else {
                    chapter.chapterId = 1;
                }
                ChapterStartListener chapterStartListener = new ChapterStartListener(this);
                chapterDialog = ChapterDownloadFragment.newInstance(this, book, null, chapter, 10000, chapterStartListener);
                chapterDialog.show(getSupportFragmentManager(), "");
                // Logging failures are caught so they cannot disturb the dialog that is already
                // shown.
                try {
                    ActivityLogger.logReadStart(book.getBookId(), "1", String.valueOf(chapter.getChapterId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending detail request and drops the handle when the activity is destroyed.
        if (requestHandler != null) {
            requestHandler.cancel();
            requestHandler = null;
        }
    }
}
