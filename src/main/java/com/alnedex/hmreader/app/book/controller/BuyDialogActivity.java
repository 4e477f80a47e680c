/*
 * Shows a bottom-docked purchase sheet for a chapter or a whole book, prices it, and then either
 * buys or sends the user to recharge. loadInitialData starts three async loads: the charge infos,
 * the balance, and the batch scopes for non-VT9 chapter-charged books. Each callback stores its
 * result in fields here and calls refreshPayView, which recomputes payPrice_ and balance.
 * onPayClicked compares those two to choose between recharging and purchaseChapters. finish
 * returns orderResult, when set, as the activity result read by parseOrderResult.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.AutoBuyInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.bean.ConfigInfo;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.adapter.BatchOrderAdapter;
import com.alnedex.hmreader.app.book.callback.ChapterOrderStatListener;
import com.alnedex.hmreader.app.book.callback.TtsOrderStatListener;
import com.alnedex.hmreader.app.book.chapter.BatchOrderCalculator;
import com.alnedex.hmreader.app.book.chapter.ChapterChargeQuery;
import com.alnedex.hmreader.app.book.chapter.ChapterDownloadPresenter;
import com.alnedex.hmreader.app.book.chapter.ChapterPurchaser;
import com.alnedex.hmreader.app.mine.callback.BalanceCallback;
import com.alnedex.hmreader.app.mine.controller.DialogHelper;
import com.alnedex.hmreader.app.mine.presenter.BalanceLoader;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.base.ResultCallback;
import com.alnedex.hmreader.common.base.ResultRequester;
import com.alnedex.hmreader.common.cache.AutoBuyManager;
import com.alnedex.hmreader.common.cache.TextChapterInfoHelper;
import com.alnedex.hmreader.common.util.ActivityLogger;
import com.alnedex.hmreader.common.util.UserSession;

import java.util.ArrayList;
import java.util.List;

public class BuyDialogActivity extends BaseActivity {

    /*** 书籍*/
    Book book;

    /*** 购买了，那一章*/
    TextChapter chapter;

    /**
     * Shows the batch scopes and is visible only for chapter-charged books.
     */
    GridView scopeGrid;

    TextView priceText;

    TextView priceLabel;

    /**
     * Shows the promotion price, and is visible only while a promotion exists and differs from the
     * full price.
     */
    TextView originalPriceText;

    TextView balanceText;

    CheckBox autoBuyBox;

    /**
     * Visible only for VT9 books.
     */
    View vt9Container;

    View autoBuyDivider;

    /**
     * Null until BatchScopeLoadCallback receives a non-empty scope list.
     */
    BatchOrderAdapter scopeAdapter;

    /**
     * Reported by reportEvent as the charge count whenever chargeInfo is set.
     */
    int chargeChapterCount;

    /**
     * Copied from chapter in loadInitialData and sent as a string to the purchaser for batch and
     * single orders; it stays 0 when chapter is null.
     */
    int chapterId;

    /**
     * Written by reportEvent. chargeCount and payAmount are also passed to the order stat
     * listeners, so they carry the values from the most recent reportEvent call.
     */
    private String chargeMode = "";
    private String chargeCount = "";
    private String payAmount = "";


    Button confirmButton;

    /**
     * Recomputed from the session user by every updateBalanceView call.
     */
    private float balance;
    /**
     * The amount to pay, set by updatePriceViews: the promotion price when one exists and differs,
     * otherwise the full price.
     */
    private float payPrice_;
    /**
     * When non-null, finish returns it as result_order with RESULT_OK.
     */
    OrderChapterInfo orderResult;
    /**
     * Selects the ByPlay logging variants and is passed to ChapterOrderStatListener.
     */
    boolean payByPlay = false;

    /**
     * Starts without a result, so no order comes back to the caller. The new-task flag lets a
     * non-Activity context start it, and the slide transition is applied only when the context is
     * an Activity.
     */
    public static void startBuyActivity(Context context, Book book, TextChapter chapter) {
        Intent intent = new Intent();
        intent.setClass(context, BuyActivity_.class);
        intent.putExtra("chapter", chapter);
        intent.putExtra("book", book);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.push_up, R.anim.activity_open_exit);
        }
    }

    public static void startBuyActivityForResult(Activity activity, ResultRequester requester,
                                                 Book book, TextChapter chapter,
                                                 boolean payByPlay, ResultCallback resultCallback) {
        Intent intent = new Intent(activity, BuyActivity_.class);
        intent.putExtra("chapter", chapter);
        intent.putExtra("book", book);
        intent.putExtra("is.pay.by.play", payByPlay);
        // No FLAG_ACTIVITY_NEW_TASK here: a new task would return RESULT_CANCELED at once.
        // Request code 1024. The caller reads the order back with parseOrderResult.
        requester.startForResult(1024, intent, resultCallback);
        activity.overridePendingTransition(R.anim.push_up, R.anim.activity_open_exit);
    }

    /**
     * Returns null for a null intent or one without result_order, as after a cancel.
     */
    public static OrderChapterInfo parseOrderResult(Intent intent) {
        return intent == null ? null : (OrderChapterInfo) intent.getSerializableExtra("result_order");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_buy_layout);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Sets full screen width, and dims whatever is behind the sheet at half strength.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = CommonUtils.getScreenWidth(this);
        wl.dimAmount = 0.5f;
        window.setAttributes(wl);
    }

    /**
     * Draws a first price from the book or chapter before any async data arrives, then starts the
     * loads whose callbacks redraw it. Each redraw recomputes every view from the current fields,
     * so the order in which results arrive does not change the outcome.
     */
    void loadInitialData() {
        if (null != chapter) {
            chapterId = chapter.chapterId;
        }
        refreshPayView(null);
        new ChapterChargeQuery().queryChapterCharge(book, chapter, -1, new ChargeInfoLoadCallback(this));
        loadBalance(null);
        // VT9 books and books not charged by chapter get no scopes and no grid listener, so
        // selectedScope stays null for them.
        if (!book.isVt9Book() && book.isChargeByChapter()) {
            new BatchOrderCalculator().calculateBatchOrderScopes(book, chapter, new BatchScopeLoadCallback(this));
            scopeGrid.setOnItemClickListener(new BatchScopeItemClickListener(this));
        }
        if (autoBuyBox.getVisibility() == View.VISIBLE) {
            // 没有设置过自动购买时默认勾选
            boolean autoBuy = AutoBuyManager.getInstance().getAutoBuyInfo(book.bookId) == null ? true : AutoBuyManager.getInstance().isAutoBuy(book.bookId);
            autoBuyBox.setChecked(autoBuy);
        }
        // Logging failures are caught so they cannot stop the dialog from loading.
        try{
            reportEvent(1);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 数据埋点统计数据类型：购买页
     *
     * @param logEvent 需要埋点记录的行为类型：1 进入购买页／
     *                 其他值 进入购买页，确认购买时候执行
     */
    public void reportEvent(int logEvent) {
        // When both chapter and chargeInfo are set, the chargeInfo values overwrite the chapter
        // ones. Example: a chapter priced 0.5, plus a chargeInfo totalling 4.5 with promotion 4,
        // reports payAmount 4 and the count from chargeChapterCount.
        if (null != chapter) {
            chargeMode = book.getChargeMode();
            chargeCount = "1";
            if (StringUtils.isBlank(chapter.getPromotionPrice())) {
                payAmount = chapter.getPrice();
            } else {
                payAmount = chapter.getPromotionPrice();
            }
        }
        if (null != chargeInfo) {
            chargeMode = chargeInfo.chargeMode;
            chargeCount = String.valueOf(chargeChapterCount);
            if (StringUtils.isBlank(chargeInfo.totalPromotionPrice)) {
                payAmount = chargeInfo.totalPrice;
            } else {
                payAmount = chargeInfo.totalPromotionPrice;
            }
        }

        // Read from the session string, not the parsed balance field, and reported as "0" when the
        // user or the value is missing or blank.
        String balance = "0";
        if (null != UserSession.user && !StringUtils.isBlank(UserSession.user.getBalance())) {
            balance = UserSession.user.getBalance();
        }
        // In all four logging paths the second argument is "2" for VT9 books and "1" otherwise.
        if (logEvent == 1) {
            if (payByPlay) {
                if (book.isVt9Book()) {
                    ActivityLogger.logEnterBuyPageByPlay(book.getBookId(), "2", chargeMode, chargeCount, payAmount, balance);
                } else {
                    ActivityLogger.logEnterBuyPageByPlay(book.getBookId(), "1", chargeMode, chargeCount, payAmount, balance);
                }
            } else {
                if (book.isVt9Book()) {
                    ActivityLogger.logEnterBuyPage(book.getBookId(), "2", chargeMode, chargeCount, payAmount, balance);
                } else {
                    ActivityLogger.logEnterBuyPage(book.getBookId(), "1", chargeMode, chargeCount, payAmount, balance);
                }
            }
        } else {
            if (payByPlay) {
                if (book.isVt9Book()) {
                    ActivityLogger.logConfirmBuyByPlay(book.getBookId(), "2", chargeMode, chargeCount, payAmount, balance);
                } else {
                    ActivityLogger.logConfirmBuyByPlay(book.getBookId(), "1", chargeMode, chargeCount, payAmount, balance);
                }
            } else {
                if (book.isVt9Book()) {
                    ActivityLogger.logConfirmBuy(book.getBookId(), "2", chargeMode, chargeCount, payAmount, balance);
                } else {
                    ActivityLogger.logConfirmBuy(book.getBookId(), "1", chargeMode, chargeCount, payAmount, balance);
                }
            }
        }
    }

    /**
     * Stores the switch as "1" or "0" keyed by book id; loadInitialData reads it back through
     * AutoBuyManager to preset the checkbox.
     */
    void saveAutoBuy(boolean isChecked) {
        AutoBuyInfo info = new AutoBuyInfo();
        info.setBookId(book.bookId);
        info.setBookName(book.name);
        info.setSwitchValue(isChecked ? "1" : "0");
        AutoBuyManager.getInstance().saveInfo(info);
    }

    /**
     * Free books skip the load entirely, and balanceCallback is then never called. Otherwise the
     * dialog redraws first, then the optional callback gets the balance.
     */
    void loadBalance(BalanceCallback balanceCallback) {
        if (!book.isFree()) {
            BalanceRefreshCallback callback = new BalanceRefreshCallback(this, balanceCallback);
            new BalanceLoader(callback).load();
        }
    }

    /**
     * Charge info for the selected scope, as found by findChargeInfo or set by
     * ScopeChargeInfoCallback. purchaseChapters reads its chargeChapters for batch orders.
     */
    ChaptersChargeInfo chargeInfo;
    /**
     * Every charge info received so far, replaced by ChargeInfoLoadCallback and appended to by
     * ScopeChargeInfoCallback; findChargeInfo searches it by chapter count.
     */
    List<ChaptersChargeInfo> chargeInfos = new ArrayList<>();
    /**
     * Null until scopes load, which happens only for non-VT9 chapter-charged books.
     */
    ConfigInfo.BatchOrderChapterScope selectedScope;

    /**
     * The order matters. updatePriceViews sets payPrice_ before updateBalanceView compares balance
     * to it, and updatePayButton reads both. A null currentCharge prices from the book or the
     * single chapter.
     */
    void refreshPayView(ChaptersChargeInfo currentCharge) {
        logBookType();
        updateVt9Visibility();
        updateScopeVisibility();
        updatePriceViews(currentCharge);
        updateBalanceView();
        updateAutoBuyVisibility();
        updatePayButton();
    }

    /**
     * Debug logging only; it changes no view or field.
     */
    private void logBookType() {
        String bookType = "free";
        if (book.isFree()) {
            bookType = "free";
        } else if (book.isChargeByChapter()) {
            bookType = "charge by chapter";
        } else if (book.isChargeByBook()) {
            bookType = "charge by book";
        }
        if (book.isVt9Book()) {
            Logging.d("buydebug", "book(" + book.bookId + ", " + book.name + ") is VT9, " + bookType);
        } else {
            Logging.d("buydebug", "book(" + book.bookId + ", " + book.name + ") is private, " + bookType);
        }
    }

    /**
     * Resets chargeInfo, then keeps the first stored info whose chargeChapters equals the selected
     * scope's count. Example: a scope count of 10 matches an info with chargeChapters 10. With no
     * scope or no match, both the field and the result are null.
     */
    final ChaptersChargeInfo findChargeInfo() {
        chargeInfo = null;
        if (!ListUtils.isEmpty(chargeInfos)) {
            for (ChaptersChargeInfo info : chargeInfos) {
                if (selectedScope != null && selectedScope.count == info.chargeChapters) {
                    chargeInfo = info;
                    break;
                }
            }
        }
        return chargeInfo;
    }

    private void updateVt9Visibility() {
        vt9Container.setVisibility(book.isVt9Book() ? View.VISIBLE : View.GONE);
    }

    private void updateScopeVisibility() {
        if (book.isChargeByChapter()) {
            scopeGrid.setVisibility(View.VISIBLE);
        } else {
            scopeGrid.setVisibility(View.GONE);
        }
    }


    /**
     * Picks the full and promotion prices. Book prices are used for book-charged books and for VT9
     * chapter-charged books without a charge. Chapter prices are used for other chapter-charged
     * books, and the charge totals whenever a charge is given.
     */
    private void updatePriceViews(ChaptersChargeInfo currentCharge) {
        // -1 marks "no promotion", and a missing promotion parses to it. Free books keep 0 and -1,
        // so they pay 0.
        float totalPrice = 0, totalPromotionPrice = -1;
        if (book.isChargeByBook()) {//按书收费的
            priceLabel.setText(R.string.book_price_label);
            totalPrice = NumberUtils.parseFloat(book.price, 0f);
            totalPromotionPrice = NumberUtils.parseFloat(book.promotionPrice, -1);
        } else if (book.isChargeByChapter()) {
            priceLabel.setText(R.string.pay_price_text);
            if (currentCharge == null) {
                if (book.isVt9Book()) {
                    totalPrice = NumberUtils.parseFloat(book.price, 0f);
                    totalPromotionPrice = NumberUtils.parseFloat(book.promotionPrice, -1);
                } else {
                    totalPrice = NumberUtils.parseFloat(chapter.price, 0f);
                    totalPromotionPrice = NumberUtils.parseFloat(chapter.promotionPrice, -1);
                }
            } else {
                totalPrice = NumberUtils.parseFloat(currentCharge.totalPrice, 0f);
                totalPromotionPrice = NumberUtils.parseFloat(currentCharge.totalPromotionPrice, -1);
            }
        } else if (book.isFree()) {

        }
        if (book.isVt9Book()) {
            priceText.setText(getString(R.string.pay_price_vt9_value, totalPrice));
        } else {
            priceText.setText(getString(R.string.pay_price_value, totalPrice));
        }
        // Example: with price 10 and promotion 8, the user pays 8, priceText is struck through and
        // originalPriceText shows 8. With promotion -1 or 10, the user pays 10 and there is no
        // strike.
        if (totalPromotionPrice != -1 && totalPrice != totalPromotionPrice) {
            payPrice_ = totalPromotionPrice;
            // setFlags replaces every paint flag, so anti-aliasing is set again in both branches.
            priceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            originalPriceText.setVisibility(View.VISIBLE);
            if (book.isVt9Book()) {
                originalPriceText.setText(getString(R.string.pay_price_vt9_value, totalPromotionPrice));
            } else {
                originalPriceText.setText(getString(R.string.pay_price_value, totalPromotionPrice));
            }
        } else {
            payPrice_ = totalPrice;
            priceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            originalPriceText.setVisibility(View.GONE);
        }
    }

    private void updateBalanceView() {
        // Reset first so that, with no session user, 0 shows and any positive price turns the text
        // to the theme color.
        balance = 0;
        // A blank balance shows 0; a VT9 book's figure is read from getVt9Balance.
        if (null != UserSession.user) {
            if (book.isVt9Book()) {
                balance = NumberUtils.parseFloat(UserSession.user.getVt9Balance(), 0f);
            } else {
                balance = NumberUtils.parseFloat(UserSession.user.getBalance(), 0f);
            }
        }
        if (book.isVt9Book()) {
            balanceText.setText(getString(R.string.pay_vt9_now_balance, balance));
        } else {
            balanceText.setText(getString(R.string.pay_now_balance, balance));
        }
        // Equal amounts count as enough, the same test onPayClicked and updatePayButton use.
        if (balance >= payPrice_) {
            balanceText.setTextColor(getResources().getColor(R.color.gray_3));
        } else {
            balanceText.setTextColor(getResources().getColor(R.color.theme_color));
        }
    }

    /**
     * For chapter-charged books the checkbox and the divider swap between VISIBLE and INVISIBLE by
     * scope size. Both are GONE for other books.
     */
    private void updateAutoBuyVisibility() {
        if (book.isChargeByChapter()) {
            if (null != selectedScope && selectedScope.count > 1) {
                autoBuyBox.setVisibility(View.INVISIBLE);
                autoBuyDivider.setVisibility(View.VISIBLE);
            } else {
                autoBuyBox.setVisibility(View.VISIBLE);
                autoBuyDivider.setVisibility(View.INVISIBLE);
            }
        } else {
            autoBuyBox.setVisibility(View.GONE);
            autoBuyDivider.setVisibility(View.GONE);
        }
    }

    /**
     * The label matches the branch onPayClicked takes: recharge when the balance is below
     * payPrice_, otherwise buy, with a whole-book label for book-charged books.
     */
    final void updatePayButton() {
        if (balance >= payPrice_) {
            if (book.isChargeByBook()) {
                confirmButton.setText(R.string.pay_buy_all_book);
            } else {
                confirmButton.setText(R.string.pay_buy);
            }
        } else {
            confirmButton.setText(R.string.recharge_pay);
        }
    }

    @Override
    public void finish() {
        // The result must be set before super.finish to reach the caller.
        if (orderResult != null) {
            Intent intent = new Intent();
            intent.putExtra("result_order", orderResult);
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        super.finish();
        // Called after finish so the slide-down exit replaces the default transition.
        overridePendingTransition(R.anim.activity_close_enter, R.anim.pull_down);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the balance every time the dialog returns to the foreground, including the first
        // time.
        loadBalance(null);
    }

    void onCancelClicked() {
        finish();
    }

    void onPayClicked() {
        // A recharge dialog is opened here; RechargeResultListener reloads the balance only when
        // it reports RESULT_OK.
        if (balance < payPrice_) {//余额不足，去充值
            RechargeResultListener resultCallback = new RechargeResultListener(this);
            if (book.isVt9Book()) {
                DialogHelper.showVt9RechargeDialog(this, this, resultCallback);
            } else {
                DialogHelper.showRechargeDialog(this, this, resultCallback);
            }
        } else {
            purchaseChapters();
        }
    }

    /**
     * Chooses the order path. VT9 books download the chapter by its integer index. A one-chapter
     * scope buys the chapter, a larger scope buys chargeInfo.chargeChapters chapters starting at
     * chapterId, and no scope buys chapterId alone. Every path reports to OrderCallback.
     */
    private void purchaseChapters() {
        OrderCallback callback = new OrderCallback(this);
        try{
            if (book.isVt9Book()) {
                ChapterOrderStatListener statListener = new ChapterOrderStatListener(book, chapter, "1", payAmount, payByPlay);
                int index = TextChapterInfoHelper.getInstance().getIntChapterIndex(book.getBookId(), book.isVt9Book(), chapter.getChapterId());
                ChapterDownloadPresenter downloadPresenter = new ChapterDownloadPresenter(callback, statListener);
                downloadPresenter.downloadChapter(book, chapter, index);
            } else if (null != selectedScope) {
                if (selectedScope.count == 1) {
                    ChapterOrderStatListener statListener = new ChapterOrderStatListener(book, chapter, "1", payAmount, payByPlay);
                    ChapterPurchaser purchaser = new ChapterPurchaser(callback, statListener);
                    purchaser.purchaseChapter(book, chapter);
                } else {
                    // chargeCount and payAmount come from the previous reportEvent call, since
                    // reportEvent(2) runs only after the order is started.
                    TtsOrderStatListener statListener = new TtsOrderStatListener(book, chargeCount, payAmount);
                    ChapterPurchaser purchaser = new ChapterPurchaser(callback, statListener);
                    purchaser.purchaseFrom(book, String.valueOf(chapterId), chargeInfo.chargeChapters);
                }
            } else {
                TtsOrderStatListener statListener = new TtsOrderStatListener(book, chargeCount, payAmount);
                ChapterPurchaser purchaser = new ChapterPurchaser(callback, statListener);
                purchaser.purchaseSingle(book, String.valueOf(chapterId));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs even when starting the order threw, because that exception is only printed.
        try{
            reportEvent(2);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    void onCloseClicked() {
        finish();
    }

}
