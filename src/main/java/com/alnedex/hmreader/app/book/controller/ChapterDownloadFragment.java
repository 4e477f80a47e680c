/*
 * Runs a dialog that downloads a book's chapters, paying first when needed. initViews attaches the
 * fragment to ChapterDownloader, writes the "download from" line, and starts the charge-info and
 * balance queries. For free or per-chapter books it also asks ChapterChargeCalculator for batch
 * sizes, which ChapterListListener turns into chapterAdapter. The results flow into the shared
 * fields chargeInfos, chargePrice and balance. refreshChargeViews redraws the price texts, then
 * the balance, then the download button, in that order. The button leads either to rechargeOrPay
 * (recharge dialog, or ChapterPayController) or to startDownload, which checks the network, saves
 * the book to the shelf and hands the request to the callback. DownloadListener2 events then drive
 * the button text until the dialog dismisses itself.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.adapter.BatchDownloadAdapter;
import com.alnedex.hmreader.app.book.chapter.BatchOrderCalculator;
import com.alnedex.hmreader.app.book.chapter.ChapterChargeCalculator;
import com.alnedex.hmreader.app.book.chapter.ChapterPayController;
import com.alnedex.hmreader.app.book.chapter.ChargeInfoQuery;
import com.alnedex.hmreader.app.book.chapter.ChargeInfoQuery.ChaptersChargeCallback;
import com.alnedex.hmreader.app.book.download.ChapterDownloader;
import com.alnedex.hmreader.app.book.download.DownloadListener2;
import com.alnedex.hmreader.app.mine.callback.BalanceCallback;
import com.alnedex.hmreader.app.mine.controller.DialogHelper;
import com.alnedex.hmreader.app.mine.presenter.BalanceLoader;
import com.alnedex.hmreader.common.base.BaseDialogFragment;
import com.alnedex.hmreader.common.base.ResultRequester;
import com.alnedex.hmreader.common.cache.BookManager;
import com.alnedex.hmreader.common.util.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载弹框
 */
public class ChapterDownloadFragment extends BaseDialogFragment implements
		DownloadListener2 {

	/**
	 * The package-visible fields are read and written directly by the helper listener classes in
	 * this package.
	 */
	Book book;// 要下载的书籍
	TextChapter startChapter;// 开始下载的章节
	int startIndex;

	TextView downloadFromText;
	GridView chapterGrid;

	TextView priceLabel;
	TextView priceText;
	TextView originalPriceText;// 促销价
	TextView balanceText;
	Button downloadButton;
// 下载按钮
	TextView discountText;// 折扣
	TextView chargeCountText;// 扣费章节数

	View chargeLayer;
	View priceHintLayer;
	/**
	 * Set only by updatePriceViews: the promotion price when valid, otherwise the list price. It
	 * stays 0 until a price is known.
	 */
	private float chargePrice;// 实付
	/**
	 * Re-read from UserSession on each updateBalanceView and compared with chargePrice by the
	 * balance color, the button label and rechargeOrPay.
	 */
	private float balance; // 余额
	/**
	 * Filled by ChargeInfoListener, which replaces the whole contents; findChargeInfo searches it.
	 */
	List<ChaptersChargeInfo> chargeInfos = new ArrayList<ChaptersChargeInfo>();
	private com.alnedex.hmreader.app.book.chapter.ChargeInfoQuery chargeLoader;

	/**
	 * Stays null until ChapterListListener receives a non-empty count list; the button state and
	 * download count branch on that.
	 */
	BatchDownloadAdapter chapterAdapter;

	ChapterDownloadCallback callback;
	private List<TextChapterInfo> chapterInfos;
	private ResultRequester payHost;

	/**
	 * Only the Bundle arguments are set. Callback, payHost and chapterInfos stay null, so
	 * downloadChapters only saves the book and initViews builds chapter names from the index.
	 */
	public static ChapterDownloadFragment newInstance(Book book,
			TextChapter startChapter, int downloadChapterCount) {
		ChapterDownloadFragment fragment = new ChapterDownloadFragment_();
		Bundle args = new Bundle();

		args.putParcelable("book", book);
		args.putSerializable("startChapter", startChapter);
		args.putInt("downloadChapterCount", downloadChapterCount);

		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Same arguments as the short form; the callback, pay host and chapter list are stored on the
	 * instance through the setters.
	 */
	public static ChapterDownloadFragment newInstance(
			ResultRequester payHost, Book book,
			List<TextChapterInfo> chapterInfos,
			TextChapter startChapter, int downloadChapterCount,
			ChapterDownloadCallback callback) {
		ChapterDownloadFragment fragment = new ChapterDownloadFragment_();
		Bundle args = new Bundle();

		args.putParcelable("book", book);
		args.putSerializable("startChapter", startChapter);
		args.putInt("downloadChapterCount", downloadChapterCount);

		fragment.setArguments(args);

		fragment.setCallback(callback);
		fragment.setPayHost(payHost);
		fragment.setChapterInfos(chapterInfos);

		return fragment;
	}

	void initViews() {
		ChapterDownloader.attachListener(book, this);

		// Whole-book priced books hide the "download from" line, because they always download from
		// chapter 1.
		if (book.isChargeByChapter() || book.isFree()) {
			String name = null;
			if (startChapter != null) {
				if (chapterInfos != null) {
					int size = chapterInfos.size();
					int index = 0;
					// If no entry matches the start chapter, index stays 0 and the first chapter's
					// name is shown. An empty chapterInfos list gives no name.
					for (int i = 0; i < size; i++) {
						TextChapterInfo info = chapterInfos.get(i);
						if (info != null
								&& startChapter.getChapterId() == info
										.getChapterId()) {
							index = i;
							break;
						}
					}

					name = size == 0 ? null : chapterInfos.get(index).getName();
					if (StringUtils.isBlank(name)) {
						name = getString(R.string.download_from_chapter_index,
								startChapter.chapterId);
					}
				} else {
					name = getString(R.string.download_from_chapter_index,
							startChapter.chapterId);
				}
			} else {
				// With no start chapter, the text names chapter index 1.
				name = getString(R.string.download_from_chapter_index, 1);
			}

			String downloadFrom = getString(R.string.download_from, name);
			// The formatted resource is parsed as HTML so any markup in it is rendered instead of
			// shown literally.
			Spanned spanned = Html.fromHtml(downloadFrom);
			downloadFromText.setText(spanned);
		} else {
			downloadFromText.setVisibility(View.GONE);
		}

		// Draws the no-price state right away; the async queries below redraw once their results
		// arrive.
		refreshChargeViews(null);
		ChargeInfoListener chargeInfoListener = new ChargeInfoListener(this);
		loadChargeInfo(chargeInfoListener, -1);
		loadBalance(null);

		// Batch choices exist only for free or per-chapter books, so only they get the batch grid
		// and its click handler.
		if (book.isFree() || book.isChargeByChapter()) {
			new ChapterChargeCalculator().calculateBatchCounts(book,
					startChapter, new ChapterListListener(this));
			chapterGrid.setOnItemClickListener(new GridItemClickListener(this));
		}
	}
/** 加载价格 */
	private void loadChargeInfo(ChaptersChargeCallback callback,
			int sendCountSMS) {
		// Free books, or a user who is not logged in, send no query. chargeInfos then stays empty
		// and findChargeInfo returns null. One ChargeInfoQuery is created lazily and reused.
		if (!book.isFree() && UserSession.loggedIn) {
			if (chargeLoader == null) {
				chargeLoader = new ChargeInfoQuery();
			}
			chargeLoader.queryChargeInfo(book, startChapter, sendCountSMS,
					callback);
		}
	}
	/**
	 * 加载用户余额
	 * */
	void loadBalance(BalanceCallback callback) {
		// 免费书不需要拿用户信息
		if (!book.isFree()) {
			// initViews and onResume both pass a null callback. Free books skip the request, so
			// balance keeps its last value.
			BalanceResultListener listener = new BalanceResultListener(this,
					callback);
			BalanceLoader balanceRequest = new BalanceLoader(listener);
			balanceRequest.load();
		}
	}

	/** 查询选中价格 */
	ChaptersChargeInfo findChargeInfo() {
		// Whole-book priced books always use the first entry. Per-chapter books match the selected
		// batch size against downChapters: with 20 selected and entries for 10, 20 and 50, the
		// second is returned. A selection of 0 or null yields null.
		if (ListUtils.isEmpty(chargeInfos)) {
			return null;
		}
		if (book.isChargeByBook()) {
			ChaptersChargeInfo chaptersChargeInfo = chargeInfos.get(0);
			return chaptersChargeInfo;
		} else if (book.isChargeByChapter() && chapterAdapter != null) {
			Integer selectedItem = chapterAdapter.getSelectedItem();
			if (selectedItem != null && selectedItem > 0) {
				for (ChaptersChargeInfo chaptersChargeInfo : chargeInfos) {
					if (chaptersChargeInfo.downChapters == selectedItem) {
						return chaptersChargeInfo;
					}
				}
			}
		}
		return null;
	}

	void refreshChargeViews(ChaptersChargeInfo chargeInfo) {
		// Stops here when the fragment is not attached, since getString and getResources need a
		// host.
		if (!isAdded()) {
			return;
		}
		//免费书只是显示按钮，下载
		if (book.isFree()) {
			chargeCountText.setVisibility(View.GONE);
			chargeLayer.setVisibility(View.GONE);
			priceHintLayer.setVisibility(View.GONE);
			balanceText.setVisibility(View.GONE);
			discountText.setVisibility(View.GONE);
		} else {
			// updatePriceViews must run first: it sets chargePrice, which the balance color and
			// the button label compare with balance.
			updatePriceViews(chargeInfo);
			updateBalanceView();
		}

		updateDownloadButton(chargeInfo);
	}

	private void updatePriceViews(ChaptersChargeInfo chargeInfo) {
		if (!book.isFree()) {
			// With no chargeInfo both prices stay 0, so the equality branch below sets chargePrice
			// to 0. With chargeInfo, an unparsable promotion price becomes -1 and counts as no
			// promotion.
			float price = 0;
			float promotionPrice = 0;
			int chargeChapters = 0;
			if (chargeInfo != null) {
				chargeChapters = chargeInfo.chargeChapters;
				price = NumberUtils.parseFloat(chargeInfo.totalPrice, 0);
				promotionPrice = NumberUtils.parseFloat(
						chargeInfo.totalPromotionPrice, -1);
			}

			// 扣费章节数
			if (book.isChargeByChapter()) {
				chargeCountText.setText(getString(
						R.string.batch_order_chapter_count, chargeChapters));
			} else if (book.isChargeByBook()) {
				chargeCountText.setVisibility(View.GONE);
				priceLabel.setText(R.string.book_price_label);
			}

			// 定价
			if (book.isVt9Book()) {
				priceText.setText(getString(R.string.pay_price_vt9_value, price));
			} else {
				priceText.setText(getString(R.string.pay_price_value, price));
			}

			// 原价和实付
			// 判断促销价是否无效
			if (promotionPrice == -1 || price == promotionPrice) {
				chargePrice = price;
				originalPriceText.setText("");
				// setFlags replaces every paint flag, which also clears a strike-through left from
				// an earlier promotion.
				priceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
			} else {

				chargePrice = promotionPrice;
				priceText.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				if (book.isVt9Book()) {
					originalPriceText.setText(getString(
							R.string.pay_price_vt9_value, promotionPrice));
				} else {
					originalPriceText.setText(getString(R.string.pay_price_value,
							promotionPrice));
				}
			}
			// 显示折扣
			if (book.isChargeByChapter()) {
				// The text shows discount times 10, so 0.8 is shown as 8. It is hidden only when
				// the discount is exactly 1, though its text is still set.
				float discount = new BatchOrderCalculator()
						.getDiscount(chargeChapters);
				if (discount == 1) {
					discountText.setVisibility(View.GONE);
				} else {
					discountText.setVisibility(View.VISIBLE);
				}
				discountText.setText(getString(R.string.pay_batch_order_discount,
						discount * 10));
			} else if (book.isChargeByBook()) {
				discountText.setVisibility(View.GONE);
			}
		}

	}

	private void updateBalanceView() {
		if (!book.isFree()) {
			// 当前余额
			balance = 0;
			// Without a logged-in user the balance stays 0.
			if (UserSession.user != null) {
				// 如果是VT9的，取VT9的余额
				if (book.isVt9Book()) {
					balance = NumberUtils.parseFloat(
							UserSession.user.getVt9Balance(), 0);
				} else {
					balance = NumberUtils.parseFloat(
							UserSession.user.getBalance(), 0);
				}
			}

			// 显示当前余额
			if (book.isVt9Book()) {
				balanceText.setText(getString(R.string.pay_vt9_now_balance,
						balance));
			} else {
				balanceText.setText(getString(R.string.pay_now_balance, balance));
			}
			// 根据当前余额变更颜色
			if (balance >= chargePrice) {
				// A balance equal to the price counts as enough and keeps the gray color.
				balanceText.setTextColor(getResources().getColor(R.color.gray_3));
			} else {
				balanceText.setTextColor(getResources().getColor(
						R.color.theme_color));
			}
		}

	}
	/** 更新下载按钮 */
	final void updateDownloadButton(ChaptersChargeInfo chargeInfo) {

		// && binds tighter than ||. The button is disabled when a free or per-chapter book has no
		// adapter yet, or when an adapter exists with nothing selected and no chargeInfo. A
		// whole-book priced book without an adapter fails both tests and goes on.
		if ((book.isChargeByChapter() || book.isFree()) && chapterAdapter == null
				|| chapterAdapter != null && chapterAdapter
						.getSelectedPosition() == -1 && chargeInfo == null) {
			// 不允许下载
			downloadButton.setEnabled(false);
			downloadButton.setText(R.string.select_download_scope);
			return;
		}
		// A new listener is set on each refresh so the click uses the latest chargeInfo.
		downloadButton.setOnClickListener(new DownloadClickListener(this,
				chargeInfo));
		// With no chargeInfo, or nothing left to charge, plain download labels are used.
		if (chargeInfo != null && chargeInfo.chargeChapters != 0) {
			if (balance < chargePrice) {
				downloadButton.setEnabled(true);
				if (book.isChargeByBook()) {
					downloadButton.setText(R.string.recharge_then_pay_book);
				} else {
					downloadButton.setText(R.string.recharge_then_pay);
				}
			} else {
				downloadButton.setEnabled(true);
				// Chapters to charge at a total of 0 show the plain download label.
				if (chargePrice == 0) {
					downloadButton.setText(R.string.download_text);
				} else if (book.isChargeByBook()) {
					downloadButton.setText(R.string.pay_then_download_book);
				} else {
					downloadButton.setText(R.string.pay_then_download);
				}
			}
		} else {
			downloadButton.setEnabled(true);
			if (book.isChargeByBook()) {
				downloadButton.setText(R.string.download_book);
			} else {
				downloadButton.setText(R.string.download_text);
			}
		}
	}
	/**
	 * 充值
	 * */
	final void rechargeOrPay(ChaptersChargeInfo chargeInfo) {
		// 余额不足
		if (this.balance < this.chargePrice) {
			// 充值并扣费，下载
			FragmentActivity activity = getActivity();
			// Below the price, the recharge dialog is shown only when the host is a BaseActivity;
			// the VT9 variant is chosen for isVt9Book. RechargeCallback carries chargeInfo.
			if (null != activity
					&& activity instanceof com.alnedex.hmreader.common.base.BaseActivity) {
				final com.alnedex.hmreader.common.base.BaseActivity baseActivity = (com.alnedex.hmreader.common.base.BaseActivity) activity;
				RechargeCallback rechargeCallback = new RechargeCallback(
						this, chargeInfo);
				if (book.isVt9Book()) {
					DialogHelper.showVt9RechargeDialog(baseActivity,
							baseActivity, rechargeCallback);
				} else {
					DialogHelper.showRechargeDialog(baseActivity,
							baseActivity, rechargeCallback);
				}
			}
			Logging.d("jdoe", "recharge then pay");
		} else {
			payChapters(chargeInfo);
			Logging.d("jdoe", "pay then download");
		}
	}

	public void setCallback(ChapterDownloadCallback callback) {
		this.callback = callback;
	}

	public void setChapterInfos(List<TextChapterInfo> chapterInfos) {
		this.chapterInfos = chapterInfos;
	}

	public void setPayHost(ResultRequester payHost) {
		this.payHost = payHost;
	}

	private void saveBookToShelf() {
		// Remove-before-add only runs when hasBook is false. The book is marked visible
		// before it is added.
		if (!BookManager.getInstance().hasBook(book.bookId)) {
			BookManager.getInstance().deleteBook(book.getBookId());
			book.setVisibility(true);
			BookManager.getInstance().saveBook(book);
		}
	}

	void startDownload(final TextChapter chapter,
			final int downloadCount) {
		Context context = getContext();
		if (context == null) {
			return;
		}

		// No connection shows a toast. A non-Wi-Fi connection asks for confirmation, and
		// StillDownloadListener continues the download. Wi-Fi downloads right away.
		if (!IflyHelper.isConnectNetwork(getContext())) {
			showToast(R.string.network_not_available);
		} else if (!IflyHelper.isWifiConnect(context)) {
			AlertDialog builder = new AlertDialog(context);
			builder.setMessage(R.string.download_tip_message);
			builder.setLeftButton(R.string.still_download,
					new StillDownloadListener(this, chapter,
							downloadCount));
			builder.setRightButton(R.string.cancel);
			builder.show();
		} else {
			downloadChapters(chapter, downloadCount);
		}
	}

	void payChapters(final ChaptersChargeInfo chargeInfo) {
		// The button is disabled and relabeled while paying; PayCallback receives the outcome.
		downloadButton.setText(R.string.paying);
		downloadButton.setEnabled(false);

		FragmentActivity activity = getActivity();
		PayCallback callback = new PayCallback(this, chargeInfo);
		// chargeInfo must be non-null here, because its downChapters is the number of chapters
		// bought from startChapter.
		new ChapterPayController(callback).buyChapter(activity, payHost, book,
				startChapter, chargeInfo.downChapters);
	}

	/**
	 * No adapter gives latestChapterCount, and a null selection gives 0. A selection of 0 means
	 * the chapters before startChargeChapter: "31" with start chapter 11 gives 20. That case needs
	 * a non-null startChapter.
	 */
	final int getDownloadCount() {
		int count = 0;
		if (chapterAdapter == null) {
			count = book.latestChapterCount;
		} else {
			Integer selectedItem = chapterAdapter.getSelectedItem();
			if (selectedItem != null) {
				if (selectedItem == 0) {
					count = NumberUtils.parseInt(book.startChargeChapter, 0)
							- startChapter.chapterId;
				} else {
					count = selectedItem;
				}
			}
		}
		return count;
	}

	final void downloadChapters(TextChapter downloadChapter, int count) {
		// Whole-book priced books ignore the requested range: the passed chapter object's id is
		// overwritten with 1 and the count becomes latestChapterCount.
		if (book.isChargeByBook()) {
			downloadChapter.chapterId = 1;
			count = book.latestChapterCount;
		}

		// The book is stored on the shelf before the download request is handed on.
		saveBookToShelf();

		// Without a callback nothing is downloaded here; only the shelf save happens.
		if (callback != null) {
			callback.onDownloadRequest(downloadChapter, count);
		}
	}

	void closeDialog() {
		dismiss();
	}

	@Override
	public void onDownloadStart(int totalNum) {
		downloadButton.setEnabled(false);
	}

	@Override
	public void onDownloadAborted() {
		// The null check allows this event before the views are bound.
		if (downloadButton != null) {
			downloadButton.setEnabled(true);
		}
	}

	@Override
	public void onDownloadProgress(String bookId, int total,
			int current, int progress, int secondaryProgress) {
		if (isVisible()) {
			// 不让用户点
			downloadButton.setEnabled(false);
			// A total of 0 shows 0 rather than the Infinity or NaN of a float division.
			float percent = total == 0 ? 0 : (current * 100f) / total;
			// Example: 3 of 12 chapters gives 25.0 in the label.
			downloadButton
					.setText(getString(R.string.chapters_downloading, percent));
		}
	}

	@Override
	public void onDownloadCompleted() {
		if (isVisible()) {
			showToast(R.string.chapters_download_complete);
			downloadButton.setEnabled(false);
			downloadButton.setText(R.string.chapters_download_complete);
			// DismissTask closes the dialog after 1000 ms, on the looper of the thread that got
			// this event.
			new Handler().postDelayed(new DismissTask(this), 1000);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The balance is reloaded each time the fragment resumes, so changes made while away are
		// shown.
		loadBalance(null);
	}

	public interface ChapterDownloadCallback {

		void onDownloadRequest(TextChapter downloadChapter);

		/** 下载n章 */
		void onDownloadRequest(TextChapter downloadChapter, int count);
	}

}
