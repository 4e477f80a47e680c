/*
 * Shows a full-width, half-dimmed sheet for a purchase: the price of one chapter or a
 * multi-chapter batch, any promotion price (striking through the original), whether the purchase
 * is per chapter or for the whole book, and the user's current balance. Opening the sheet also
 * logs a direct-purchase event through submitPurchaseDirect. The recharge button and the sheet's
 * view get their own click listeners, each holding this activity. When a result with request code
 * 20 comes back, onRechargeResult reopens the buy sheet for the chapter on success and then closes
 * this one.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.tts.TTSService;
import com.alnedex.hmreader.common.util.ActivityLogger;
import com.alnedex.hmreader.common.util.UserSession;

public class RechargeActivity extends BaseActivity {
    /**
     * The chapter to buy; when it is non-null it takes precedence over chargeInfo in every price,
     * discount, buy-type and logging decision.
     */
    private TextChapter chapter;
    /**
     * Every branch of onCreate and of both logging methods dereferences book, so a launch without
     * a "book" extra fails with a NullPointerException.
     */
    Book book;
    /**
     * Batch charge details, used only when chapter is null; start() never adds the "multi.chapter"
     * extra, so this is non-null only when the launching intent carries it.
     */
    private ChaptersChargeInfo chargeInfo;

    /**
     * Passes chapter as a Serializable and book as a Parcelable, matching how onCreate reads them
     * back. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context such as a service start it. The
     * slide-up transition applies only when the context is an Activity.
     */
    public static void start(Context context, Book book, TextChapter chapter) {
        Intent intent = new Intent();
        intent.setClass(context, RechargeActivity.class);
        intent.putExtra("chapter", chapter);
        intent.putExtra("book", book);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.push_up,R.anim.activity_open_exit);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        chapter = (TextChapter) it.getSerializableExtra("chapter");
        book = it.getParcelableExtra("book");
        chargeInfo = (ChaptersChargeInfo) getIntent().getSerializableExtra("multi.chapter");
        // requestWindowFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_recharge_layout);
        Window window = this.getWindow();
        WindowManager.LayoutParams location = window.getAttributes();
        // Widens the window to the full screen width and dims whatever lies behind it to half.
        location.width = CommonUtils.getScreenWidth(this);
        location.dimAmount = 0.5f;
        window.setAttributes(location);

        final TextView priceTextView = (TextView) findViewById(R.id.price_value);
        final TextView discountPriceTextView = (TextView) findViewById(R.id.discount_price);
        TextView buyType = (TextView) findViewById(R.id.buy_type);
        TextView nowBalance = (TextView) findViewById(R.id.now_balance);
        // The remind text is shown only for vt9 books.
        if (book.isVt9Book()) {
            findViewById(R.id.remind_text).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.remind_text).setVisibility(View.GONE);
        }
        // Any exception from the logging call is printed and swallowed, so the rest of the screen
        // is still built.
        try {
            submitPurchaseDirect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //  计算图书原价
        String bookPriceStr = "";
        // totalPrice is parsed with a default of 0, so a blank or unparsable value is shown as 0
        // in the book's price format.
        if (chargeInfo != null) {
            if (book.isVt9Book()) {
                bookPriceStr = getString(R.string.pay_price_vt9_value,NumberUtils.parseFloat(chargeInfo.totalPrice,0));
            } else {
                bookPriceStr = getString(R.string.pay_price_value,NumberUtils.parseFloat(chargeInfo.totalPrice,0));
            }
        }

        String chapterPriceStr = "";
        // For a vt9 book the figure comes from book.getPrice(); otherwise it comes from
        // chapter.getPrice().
        if (chapter != null) {
            if (book.isVt9Book()) {
                chapterPriceStr = getString(R.string.pay_price_vt9_value,NumberUtils.parseFloat(book.getPrice(),0));
            } else {
                chapterPriceStr = getString(R.string.pay_price_value,NumberUtils.parseFloat(chapter.getPrice(),0));
            }
        }

        // The chapter price wins when a chapter is present. With neither chapter nor chargeInfo,
        // the label is set to an empty string.
        priceTextView.setText(chapter != null ? chapterPriceStr : bookPriceStr
        );

        String discountPriceStr = "";

        // 计算图书有效折扣价
        String bookDiscountPriceStr = "";
        if (chargeInfo != null) {
            bookDiscountPriceStr = chargeInfo.totalPromotionPrice;
        }

        String chapterDiscountPriceStr = "";
        if (chapter != null) {
            chapterDiscountPriceStr = chapter.getPromotionPrice();
        }


        // The chapter's promotion price is used, with a fallback to the batch promotion price only
        // when there is no chapter. For example, chapter null and totalPromotionPrice "3.5" gives
        // a discount label for 3.5 and a struck-through original price.
        discountPriceStr = chapterDiscountPriceStr;

        if (chapter == null) {
            discountPriceStr = bookDiscountPriceStr;
        }

        // A blank promotion price clears the discount label and leaves the price unstruck.
        // setFlags replaces all paint flags with strike-through plus anti-aliasing.
        if (StringUtils.isBlank(discountPriceStr)) {
            discountPriceTextView.setText("");
        } else {
            priceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中划线
            // The discount uses the vt9 unit for vt9 books, like the original price above.
            discountPriceTextView.setText(getString(book.isVt9Book() ? R.string.pay_price_vt9_value : R.string.pay_price_value,NumberUtils.parseFloat(discountPriceStr,0)));
        }

        // 购买书籍为单章购买还是全本购买
        if ("1".equals(book.getChargeMode())) {
            // Under charge mode "1" a single chapter shows a count of 1 and a batch shows
            // chargeChapters. With neither present, buyType keeps its layout text. Any other mode
            // shows the whole-book text.
            if (chapter != null) {
                buyType.setText(getString(R.string.pay_buy_more_chapter, "1"));
            } else {
                if (chargeInfo != null) {
                    buyType.setText(getString(R.string.pay_buy_more_chapter, String.valueOf(chargeInfo.chargeChapters)));
                }
            }
        } else {
            buyType.setText(getString(R.string.pay_buy_all_book));
        }

        // The general balance decides the fallback. When there is no user or that balance is
        // blank, 0 is shown even for a vt9 book, and the vt9 balance is not read.
        if (UserSession.user == null || StringUtils.isBlank(UserSession.user.getBalance())) {
            if (book.isVt9Book()) {
                nowBalance.setText(getString(R.string.pay_vt9_now_balance, 0f));
            } else {
                nowBalance.setText(getString(R.string.pay_now_balance, 0f));
            }
        } else {
            if (book.isVt9Book()) {
                // A blank vt9 balance is written back as "0" on the shared session user, so other
                // readers of UserSession see "0" afterwards.
                if (StringUtils.isBlank(UserSession.user.getVt9Balance())) {
                    UserSession.user.setVt9Balance("0");
                }
                nowBalance.setText(getString(R.string.pay_vt9_now_balance, NumberUtils.parseFloat(UserSession.user.getVt9Balance(), 0)));
            } else {
                nowBalance.setText(getString(R.string.pay_now_balance, NumberUtils.parseFloat(UserSession.user.getBalance(), 0)));
            }
        }
        findViewById(R.id.btn_recharge).setOnClickListener(new RechargeButtonListener(this));
        findViewById(R.id.recharge_view).setOnClickListener(new RechargeViewClickListener(this));

    }

    /**
     * After a successful recharge the chapter is offered for purchase again, in the buy sheet,
     * which loads the new balance.
     */
    void handleResultCode(int resultCode) {
        // A successful recharge reopens the buy sheet only for a single chapter. In a batch
        // purchase nothing reopens and the sheet just closes.
        if (resultCode == Activity.RESULT_OK && chapter != null) {
            BuyDialogActivity.startBuyActivity(this, book, chapter);
        }
    }

    /**
     * Finishes whatever the result code, so the sheet never stays open after a recharge returns.
     */
    public void onRechargeResult(int resultCode, Intent data) {
        handleResultCode(resultCode);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 20 is routed to onRechargeResult; other results reach the superclass
        // alone.
        if (requestCode == 20) {
            onRechargeResult(resultCode, data);
        }
    }

    /**
     * Logs a purchase event. The chapter is used if present, otherwise chargeInfo, and with
     * neither nothing is logged. The price sent is the promotion price when it is non-blank, else
     * the full price. The second argument is "2" for vt9 books and "1" otherwise, and
     * logTtsPurchase replaces logPurchase while TTSService is running. For example, a non-vt9
     * chapter with promotion "0.5" and TTS off gives logPurchase(bookId, "1", "0.5", balance).
     */
    public void submitPurchase() {
        // The balance sent is always the general balance, with a fallback of "0", even for vt9
        // books.
        String balance = "0";
        if (UserSession.user != null && !StringUtils.isBlank(UserSession.user.getBalance())) {
            balance = UserSession.user.getBalance();
        }
        if (chapter != null) { // 单章购买
            if (StringUtils.isBlank(chapter.getPromotionPrice())) {
                if (TTSService.isRunning()) {
                    if (book.isVt9Book()) {
                        ActivityLogger.logTtsPurchase(chapter.getBookId(), "2", chapter.getPrice(),balance);
                    } else {
                        ActivityLogger.logTtsPurchase(chapter.getBookId(), "1", chapter.getPrice(),balance);
                    }
                } else {
                    if (book.isVt9Book()) {
                        ActivityLogger.logPurchase(chapter.getBookId(), "2", chapter.getPrice(), balance);
                    } else {
                        ActivityLogger.logPurchase(chapter.getBookId(), "1", chapter.getPrice(), balance);
                    }
                }
            } else {
                if (TTSService.isRunning()) {
                    if (book.isVt9Book()) {
                        ActivityLogger.logTtsPurchase(chapter.getBookId(), "2", chapter.getPromotionPrice(),balance);
                    } else {
                        ActivityLogger.logTtsPurchase(chapter.getBookId(), "1", chapter.getPromotionPrice(),balance);
                    }
                } else {
                    if (book.isVt9Book()) {
                        ActivityLogger.logPurchase(chapter.getBookId(), "2", chapter.getPromotionPrice(), balance);
                    } else {
                        ActivityLogger.logPurchase(chapter.getBookId(), "1", chapter.getPromotionPrice(), balance);
                    }
                }
            }
        }else if (chargeInfo != null) { // 批量购买
            // For a batch the same choice applies, using totalPromotionPrice over totalPrice and
            // chargeInfo.bookId.
            if (StringUtils.isBlank(chargeInfo.totalPromotionPrice)) {
                if (TTSService.isRunning()) {
                    if (book.isVt9Book()) {
                        ActivityLogger.logTtsPurchase(chargeInfo.bookId, "2", chargeInfo.totalPrice,balance);
                    } else {
                        ActivityLogger.logTtsPurchase(chargeInfo.bookId, "1", chargeInfo.totalPrice,balance);
                    }
                } else {
                    if (book.isVt9Book()) {
                        ActivityLogger.logPurchase(chargeInfo.bookId, "2", chargeInfo.totalPrice, balance);
                    } else {
                        ActivityLogger.logPurchase(chargeInfo.bookId, "1", chargeInfo.totalPrice, balance);
                    }
                }
            } else {
                if (TTSService.isRunning()) {
                    if (book.isVt9Book()) {
                        ActivityLogger.logTtsPurchase(chargeInfo.bookId, "2", chargeInfo.totalPromotionPrice,balance);
                    } else {
                        ActivityLogger.logTtsPurchase(chargeInfo.bookId, "1", chargeInfo.totalPromotionPrice,balance);
                    }
                } else {
                    if (book.isVt9Book()) {
                        ActivityLogger.logPurchase(chargeInfo.bookId, "2", chargeInfo.totalPromotionPrice, balance);
                    } else {
                        ActivityLogger.logPurchase(chargeInfo.bookId, "1", chargeInfo.totalPromotionPrice, balance);
                    }
                }
            }
        }
    }

    /**
     * Follows the same decision tree as submitPurchase: chapter before chargeInfo, promotion price
     * before full price, "2" for vt9 and "1" otherwise, and TTS state deciding the method. It
     * calls the Direct logging variants instead, and onCreate calls it once when the sheet opens.
     */
    public void submitPurchaseDirect() {
        String balance = "0";
        if (UserSession.user != null && !StringUtils.isBlank(UserSession.user.getBalance())) {
            balance = UserSession.user.getBalance();
        }
        if (chapter != null) { // 单章购买
            if (StringUtils.isBlank(chapter.getPromotionPrice())) {
                if (TTSService.isRunning()) {
                    if (book.isVt9Book()) {
                        ActivityLogger.logTtsPurchaseDirect(chapter.getBookId(), "2", chapter.getPrice(),balance);
                    } else {
                        ActivityLogger.logTtsPurchaseDirect(chapter.getBookId(), "1", chapter.getPrice(),balance);
                    }
                } else {
                    if (book.isVt9Book()) {
                        ActivityLogger.logPurchaseDirect(chapter.getBookId(), "2", chapter.getPrice(), balance);
                    } else {
                        ActivityLogger.logPurchaseDirect(chapter.getBookId(), "1", chapter.getPrice(), balance);
                    }
                }
            } else {
                if (TTSService.isRunning()) {
                    if (book.isVt9Book()) {
                        ActivityLogger.logTtsPurchaseDirect(chapter.getBookId(), "2", chapter.getPromotionPrice(),balance);
                    } else {
                        ActivityLogger.logTtsPurchaseDirect(chapter.getBookId(), "1", chapter.getPromotionPrice(),balance);
                    }
                } else {
                    if (book.isVt9Book()) {
                        ActivityLogger.logPurchaseDirect(chapter.getBookId(), "2", chapter.getPromotionPrice(), balance);
                    } else {
                        ActivityLogger.logPurchaseDirect(chapter.getBookId(), "1", chapter.getPromotionPrice(), balance);
                    }
                }
            }
        }else if (chargeInfo != null) { // 批量购买
            if (StringUtils.isBlank(chargeInfo.totalPromotionPrice)) {
                if (TTSService.isRunning()) {
                    if (book.isVt9Book()) {
                        ActivityLogger.logTtsPurchaseDirect(chargeInfo.bookId, "2", chargeInfo.totalPrice,balance);
                    } else {
                        ActivityLogger.logTtsPurchaseDirect(chargeInfo.bookId, "1", chargeInfo.totalPrice,balance);
                    }
                } else {
                    if (book.isVt9Book()) {
                        ActivityLogger.logPurchaseDirect(chargeInfo.bookId, "2", chargeInfo.totalPrice, balance);
                    } else {
                        ActivityLogger.logPurchaseDirect(chargeInfo.bookId, "1", chargeInfo.totalPrice, balance);
                    }
                }
            } else {
                if (TTSService.isRunning()) {
                    if (book.isVt9Book()) {
                        ActivityLogger.logTtsPurchaseDirect(chargeInfo.bookId, "2", chargeInfo.totalPromotionPrice,balance);
                    } else {
                        ActivityLogger.logTtsPurchaseDirect(chargeInfo.bookId, "1", chargeInfo.totalPromotionPrice,balance);
                    }
                } else {
                    if (book.isVt9Book()) {
                        ActivityLogger.logPurchaseDirect(chargeInfo.bookId, "2", chargeInfo.totalPromotionPrice, balance);
                    } else {
                        ActivityLogger.logPurchaseDirect(chargeInfo.bookId, "1", chargeInfo.totalPromotionPrice, balance);
                    }
                }
            }
        }
    }


    /**
     * Every exit path, including onRechargeResult, closes with the pull-down transition paired
     * with the push-up opening used by start().
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_close_enter,R.anim.pull_down);
    }
}
