/*
 * Decides whether a chapter must be paid for and drives the purchase flow for it. startSession
 * stores the context, chapter, book and listener, then starts a balance load; the onFinish
 * callback runs processChapterPurchase. processChapterPurchase compares the user's balance with
 * the chapter's price and then buys silently, opens the buy or recharge screen, or broadcasts a
 * buy warning. The static flags and purchasePrompted belong to the single shared instance and keep
 * the same screen from opening twice; this class only ever sets them to true. Whether prices and
 * balances come from the VT9 fields or the plain ones depends on the book's charge-system value.
 */
package com.alnedex.hmreader.common.playback;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.AutoBuyInfo;
import com.alnedex.hmreader.app.bean.BalanceInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.callback.ChapterOrderStatListener;
import com.alnedex.hmreader.app.book.callback.OrderInfoCallback;
import com.alnedex.hmreader.app.book.chapter.ChapterDownloadPresenter;
import com.alnedex.hmreader.app.book.chapter.ChapterPurchaser;
import com.alnedex.hmreader.app.book.controller.BuyDialogActivity;
import com.alnedex.hmreader.app.book.controller.RechargeActivity;
import com.alnedex.hmreader.app.mine.presenter.BalanceLoader;
import com.alnedex.hmreader.app.mine.callback.BalanceCallback;
import com.alnedex.hmreader.app.mine.controller.MineNavigator;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.cache.AutoBuyManager;
import com.alnedex.hmreader.common.cache.TextChapterInfoHelper;
import com.alnedex.hmreader.common.config.AppConfig;
import com.alnedex.hmreader.common.util.UserSession;

public class ChapterPurchaseManager implements BalanceCallback {
    public static boolean balanceChecked = false;
    /**
     * Set once a recharge page has been shown, so later calls skip it; only ever set to true here.
     */
    public static boolean rechargePrompted = false;
    /**
     * Chooses which of the two main branches processChapterPurchase takes; being static, it
     * applies to whichever book is current.
     */
    public static boolean autoBuyEnabled = false;
    // 阅读页是否在前台
    public static boolean isReaderActive = false;
    /**
     * getInstance creates this lazily with no locking.
     */
    private static ChapterPurchaseManager instance;
    private String tag = getClass().getSimpleName();
    private Context context;
    /**
     * Session state set by startSession and read by processChapterPurchase; reset clears context,
     * chapter and listener but keeps book.
     */
    private TextChapter chapter;
    private Book book;
    private OrderInfoCallback listener;
    /**
     * Set when a buy or recharge screen is opened, so repeated balance results do not open a
     * second one; it also suppresses showBuyWarning.
     */
    public boolean purchasePrompted = false;
    public String source = "";

    public void setSource(String source) {
        this.source = source;
    }

    public static ChapterPurchaseManager getInstance() {
        if (instance == null) {
            instance = new ChapterPurchaseManager();
        }
        return instance;
    }

    public void setListener(OrderInfoCallback listener) {
        this.listener = listener;
    }

    /**
     * On the charge system, payment is needed when the chapter has a non-blank order URL or its
     * code is "6004". Otherwise it is needed when the price is positive and the book's charge mode
     * is not "0". A null chapter gives false; an exception, such as a null book in the second
     * branch, is printed and false is returned.
     */
    public boolean needsPayment(TextChapter chapter) {
        boolean buy = false;
        try {
            if (usesChargeSystem()) {//是否走VT9支付
                if (null != chapter
                        && (!StringUtils.isBlank(chapter.getOrderUrl()) || "6004".equals(chapter.getCode()))) {
                    buy = true;
                } else {
                    buy = false;
                }
            } else {
                if (null != chapter
                        && chapter.getPriceInt() > 0
                        && !"0".equals(book.getChargeMode())) {
                    buy = true;
                } else {
                    buy = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buy;
    }

    /**
     * Does nothing unless all four arguments are non-null. A book with charge mode "1" and no
     * saved auto-buy record first gets one stored, with switch value "1" and the first flag set.
     */
    public void startChapterBuy(Context context, TextChapter chapter, Book book, OrderInfoCallback listener) {
        if (null != context && null != chapter && null != book && null != listener) {
            // This unbraced if covers only the nested check, so the listener, the buy screen and
            // the broadcast below run for every charge mode.
            if ("1".equals(book.getChargeMode()))
                if (null == AutoBuyManager.getInstance().getAutoBuyInfo(book.getBookId())) {
                    AutoBuyInfo info = new AutoBuyInfo();
                    info.setFirst(true);
                    info.setBookName(book.getName());
                    info.setBookId(book.getBookId());
                    info.setSwitchValue("1");
                    AutoBuyManager.getInstance().saveInfo(info);
                }
            setListener(listener);
            BuyDialogActivity.startBuyActivity(context, book, chapter);
            notifyPlayStateChanged();
        }
    }

    /**
     * Passes the stored book field, not a parameter, so startSession or setBook must have set it
     * first.
     */
    public void openRecharge(Context context, TextChapter chapter) {
        if (null != context && null != chapter) {
            RechargeActivity.start(context, book, chapter);
            notifyPlayStateChanged();
        }
    }

    /**
     * A null context keeps the previous one, while chapter, book and listener are always
     * overwritten, even with null. The balance load then leads to processChapterPurchase through
     * onFinish.
     */
    public void startSession(Context context, TextChapter chapter, Book book, OrderInfoCallback listener) {
        if (null != context) {
            this.context = context;
        }
        this.chapter = chapter;
        this.book = book;
        this.listener = listener;
        BalanceLoader loader = new BalanceLoader(this);
        loader.load();
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public void reset() {
        this.context = null;
        this.chapter = null;
        this.listener = null;
    }

    public Book getBook() {
        return book;
    }

    /**
     * Both parsing steps swallow failures and leave the value at 0. An unparsable balance against
     * a price of 5.0 therefore gives 5.0 > 0 and counts as too little money, while an unparsable
     * price of 0 is never more than the balance.
     */
    public void processChapterPurchase() {
        if (null != chapter) {
            float userBalance = 0.0f;
            float money = 0.0f;
            try {
                if (usesChargeSystem()) {//是否走VT9支付
                    userBalance = Float.parseFloat(UserSession.user.getVt9Balance());
                } else {
                    userBalance = Float.parseFloat(UserSession.user.getBalance());
                }
            } catch (Exception e) {

            }
            try {
                if (null != chapter) {
                    if (usesChargeSystem()) {//是否走VT9支付
                        if (!StringUtils.isBlank(chapter.getPromotionPrice())) {
                            money = Float.parseFloat(chapter.getPromotionPrice());
                        } else {
                            // On the charge-system path, the fallback is the book's price, not the
                            // chapter's.
                            money = Float.parseFloat(book.getPrice());
                        }
                    } else {
                        if (!StringUtils.isBlank(chapter.getPromotionPrice())) {
                            money = Float.parseFloat(chapter.getPromotionPrice());
                        } else {
                            money = Float.parseFloat(chapter.getPrice());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AutoBuyInfo autoBuyInfo = AutoBuyManager.getInstance().getAutoBuyInfo(book.getBookId());
            // With autoBuyEnabled, a charge-system book opens the recharge navigation once.
            // Otherwise, a short balance opens recharge once, and an adequate balance either buys
            // silently when the auto-buy record allows it or opens the buy screen once.
            if (autoBuyEnabled) {
                if (isRechargeAvailable()) {
                    if (!rechargePrompted) {
                        rechargePrompted = true;
                        showRechargeDialog();
                    }
                } else {
                    if (money > userBalance) {
                        if (!purchasePrompted) {
                            purchasePrompted = true;
                            openRecharge(context, chapter);
                        }
                    } else {
                        if (AutoBuyInfo.isAutoBuy(autoBuyInfo)) {
                            try {
                                // The promotion price, when set, is the price reported to the
                                // order statistics listener.
                                String price = StringUtils.isBlank(chapter.getPromotionPrice()) ? chapter.getPrice() : chapter.getPromotionPrice();

                                ChapterOrderStatListener statListener = new ChapterOrderStatListener(
                                        book, chapter, "1", price, false);
                                // VT9 books are fetched by chapter index through the download
                                // presenter; other books go through a direct purchase.
                                if (book.isVt9Book()) {
                                        int index = TextChapterInfoHelper.getInstance().getIntChapterIndex(chapter.getBookId(), true, chapter.getChapterId());
                                        new ChapterDownloadPresenter(listener, statListener).downloadChapter(book, chapter, index);
                                } else {
                                    new ChapterPurchaser(listener, statListener).purchaseChapter(book, chapter);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (!purchasePrompted) {
                                purchasePrompted = true;
                                startChapterBuy(context, chapter, book, listener);
                            }
                        }
                    }
                }
            } else {
                // Without autoBuyEnabled, nothing happens once a recharge page has been shown. A
                // short balance, or a book without auto-buy, only broadcasts the buy warning, and
                // purchasePrompted is not set here, so the warning can repeat on each call.
                if (!rechargePrompted) {
                    if (money > userBalance) {
                        if (!purchasePrompted) {
                            showBuyWarning(book, chapter.getChapterId());
                        }
                    } else {
                        if (AutoBuyInfo.isAutoBuy(autoBuyInfo)) {
                            // Here the recharge check comes after the auto-buy check, the reverse
                            // of the order in the autoBuyEnabled branch.
                            if (isRechargeAvailable()) {
                                if (!rechargePrompted) {
                                    rechargePrompted = true;
                                    showRechargeDialog();
                                }
                            } else {
                                try {
                                    String price = StringUtils.isBlank(chapter.getPromotionPrice()) ? chapter.getPrice() : chapter.getPromotionPrice();
                                    ChapterOrderStatListener statListener = new ChapterOrderStatListener(
                                            book, chapter, "1", price, false);
                                    if (book.isVt9Book()) {
                                        int index = TextChapterInfoHelper.getInstance().getIntChapterIndex(chapter.getBookId(), true, chapter.getChapterId());
                                        new ChapterDownloadPresenter(listener, statListener).downloadChapter(book, chapter, index);
                                    } else {
                                        new ChapterPurchaser(listener, statListener).purchaseChapter(book, chapter);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            if (!purchasePrompted) {
                                showBuyWarning(book, chapter.getChapterId());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs a logged-in user, charge system "1" and a stored context that is a BaseActivity;
     * otherwise it does nothing.
     */
    public void showRechargeDialog() {
        if (null != book
                && UserSession.loggedIn
                && "1".equals(book.getChargeSys())
                && null != context
                && context instanceof BaseActivity) {
            MineNavigator.open((BaseActivity) context);
        }
    }

    /**
     * The same test as usesChargeSystem, plus the login check.
     */
    public boolean isRechargeAvailable() {
        return null != book && UserSession.loggedIn && "1".equals(book.getChargeSys());
    }

    @Override
    public void onStart() {
    }

    /**
     * The only callback that acts. processChapterPurchase reads the balance from UserSession, not
     * from onBalanceLoaded's argument.
     */
    @Override
    public void onFinish() {
        processChapterPurchase();
    }

    @Override
    public void onBalanceLoaded(BalanceInfo balance) {
    }

    @Override
    public void onError(IflyException e) {
    }

    public boolean usesChargeSystem() {
        return null != book && "1".equals(book.getChargeSys());
    }

    /**
     * Sent through the app-wide LocalBroadcastManager, so only receivers registered there in this
     * process get the book and chapter id.
     */
    public void showBuyWarning(Book book, int chapterId) {
        Intent intent = new Intent("com.alnedex.hmread.WARNING_BUY_CHAPTER_DIALOG");
        intent.putExtra("book", book);
        intent.putExtra("chapterId", chapterId);
        LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(intent);
    }

    /**
     * Clears AppConfig.isPlaying before broadcasting, so receivers of the play-state action
     * already see playback as stopped.
     */
    public void notifyPlayStateChanged() {
        Intent intent = new Intent();
        intent.setAction("com.alnedex.hmread.PLAYER_PLAY_STATE");
        AppConfig.isPlaying = false;
        LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(intent);
    }
}
