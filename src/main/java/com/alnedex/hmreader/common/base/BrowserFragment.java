/*
 * Shows a web page inside a fragment and connects it to the app. Each factory builds a
 * BrowserFragmentImpl and stores the title, URL, toolbar flag or recommended-book info in its
 * arguments bundle. setView then sets up the JavaScript bridges, the clients, pull-to-refresh and
 * the cache mode, and it loads the URL at once unless loading was deferred to startLoadUrl.
 * Afterwards, ad download and install events and login success are sent to the page by loading
 * javascript: URLs. Horizontal-scroll rectangles reported through JSInterface are collected here
 * so touch handling can check positions against them.
 */
package com.alnedex.hmreader.common.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.ad.report.AdEventReporter;
import com.alnedex.hmreader.app.bean.DownloadApkAd;
import com.alnedex.hmreader.app.bean.TextBooksRecommendedInfo;
import com.alnedex.hmreader.app.common.JSInterface;
import com.alnedex.hmreader.common.cache.DownloadAdManager;
import com.alnedex.hmreader.common.util.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the JSInterface scroll listener so the rectangles reported by the page end up in
 * hscrollRects.
 */
public class BrowserFragment extends BaseFragment implements JSInterface.HorizontalScrollListener {

	/**
	 * Argument-bundle keys written by the newInstance factories.
	 */
	private static final String KEY_TITLE = "title";

	private static final String KEY_URL = "url";

	private static final String KEY_SHOW_TOOLBAR = "show_toolbar";

	private static final String KEY_TEXT_BOOKS_RECOMMENDED_INFO = "textBooksRecommendedInfo";

	String title;

	ViewGroup titleBar;
	TextView titleView;
	WebView webView;
	RelativeLayout errorLayout;
	SwipeRefreshLayout swipeRefreshLayout;
	View btnBack;

	boolean showToolBar;
	TextBooksRecommendedInfo textBooksRecommendedInfo;
	/**
	 * Filled by appendHorizontalScrollRect and read by isPositionInHorizontailScrollRect; holds
	 * each distinct rectangle once.
	 */
	private List<Rect> hscrollRects = new ArrayList<Rect>();
	private boolean isEventInterceptByViewPager = false;

	String url;
	/**
	 * When false, setView skips the load and the caller must call startLoadUrl later.
	 */
	private boolean loadUrlImmediately = true;
	/**
	 * Set by whichever of setView or startLoadUrl loads first, so the URL is loaded only once
	 * through these two paths.
	 */
	private boolean hasLoadUrl = false;

	/**
	 * Each factory leaves out the keys it has no value for, so those keys are absent from the
	 * bundle rather than null.
	 */
	public static BrowserFragment newInstance(String url) {
		BrowserFragment fragment = new BrowserFragmentImpl();
		Bundle args = new Bundle();
		args.putString(KEY_URL, url);
		fragment.setArguments(args);
		return fragment;
	}

	public static BrowserFragment newInstance(String title, String url) {
		BrowserFragment fragment = new BrowserFragmentImpl();
		Bundle args = new Bundle();
		args.putString(KEY_TITLE, title);
		args.putString(KEY_URL, url);
		fragment.setArguments(args);
		return fragment;
	}

	public static BrowserFragment newInstance(String title, String url, TextBooksRecommendedInfo textBooksRecommendedInfo) {
		BrowserFragment fragment = new BrowserFragmentImpl();
		Bundle args = new Bundle();
		args.putString(KEY_TITLE, title);
		args.putString(KEY_URL, url);
		args.putParcelable(KEY_TEXT_BOOKS_RECOMMENDED_INFO, textBooksRecommendedInfo);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Only this factory stores the toolbar flag.
	 */
	public static BrowserFragment newInstance(String title, String url, boolean showToolbar) {
		BrowserFragment fragment = new BrowserFragmentImpl();
		Bundle args = new Bundle();
		args.putString(KEY_TITLE, title);
		args.putString(KEY_URL, url);
		args.putBoolean(KEY_SHOW_TOOLBAR, showToolbar);
		fragment.setArguments(args);
		return fragment;
	}

	@SuppressLint("JavascriptInterface")
	void setView() {
		// When the flag is false the title bar's visibility is left as the layout set it.
		if (showToolBar) {
			titleBar.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		JSInterface jsInterface;
		// The three-argument constructor is used only when recommended-book info was supplied.
		if (textBooksRecommendedInfo != null) {
			jsInterface = new JSInterface(getActivity(), webView, textBooksRecommendedInfo);
		} else {
			jsInterface = new JSInterface(getActivity(), webView);
		}
		jsInterface.setAppendHorizontalScrollListener(this);
		// Page scripts reach the JSInterface under "Client" and this fragment under "WebView";
		// disablePTR is the one method here marked @JavascriptInterface.
		webView.addJavascriptInterface(jsInterface, "Client");
		webView.addJavascriptInterface(this, "WebView");
        webView.setWebChromeClient(new BrowserChromeClient(this));
        webView.setWebViewClient(new BrowserWebViewClient(this));
		webView.setOnTouchListener(new BrowserTouchListener(this));
        // The debugging call needs API 19; it follows IflyHelper.isDebug().
        if (Build.VERSION.SDK_INT >= 19) {
			WebView.setWebContentsDebuggingEnabled(IflyHelper.isDebug());
		}

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_color));
        swipeRefreshLayout.setOnRefreshListener(new BrowserRefreshListener(this));
		// The cache mode is chosen once, at setup: online uses the normal policy, while offline
		// serves any cached copy before trying the network.
		if (IflyHelper.isConnectNetwork(getActivity())) {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		swipeRefreshLayout.setProgressViewOffset(false, 0, CommonUtils.dp2px(getContext(), 24.0F));
		// Setting hasLoadUrl here turns a later startLoadUrl into a no-op.
		if (loadUrlImmediately) {
			swipeRefreshLayout.setRefreshing(true);
			hasLoadUrl = true;
			webView.loadUrl(url);
		}
	}

	public void setLoadUrlImmediately(boolean loadUrlImmediately) {
		this.loadUrlImmediately = loadUrlImmediately;
	}

	/**
	 * Needs setView to have run first, since it uses webView and swipeRefreshLayout directly.
	 */
	public void startLoadUrl() {
		if (!hasLoadUrl) {
			webView.loadUrl(url);
			swipeRefreshLayout.setRefreshing(true);
			hasLoadUrl = true;
		}
	}

	public SwipeRefreshLayout getSwipeRefreshLayout() {
		return swipeRefreshLayout;
	}

	public boolean isEventInterceptByViewPager() {
		return isEventInterceptByViewPager;
	}

	public void setEventInterceptByViewPager(boolean isEventInterceptByViewPager) {
		this.isEventInterceptByViewPager = isEventInterceptByViewPager;
	}

	/**
	 * When offline, this shows a toast and does not reload; otherwise it reloads the current page
	 * if the WebView exists.
	 */
	public void clickError() {
		if (!IflyHelper.isConnectNetwork(getActivity())) {
			showToast(R.string.network_not_available);
		} else if (webView != null) {
			webView.reload();
		}
	}

	/**
	 * Starts true and is cleared by disablePTR; nothing in this class sets it back to true.
	 */
	public boolean refreshWebView = true;

	@JavascriptInterface
	public void disablePTR() {
		refreshWebView = false;
	}

	@Override
	public void onResume() {
		// The WebView is resumed before the fragment's own onResume and paused before its onPause.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.onResume();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.onPause();
		}
		super.onPause();
	}

	View.OnTouchListener onTouchListener;

	public void setOnTouchListener(View.OnTouchListener onTouchListener) {
		this.onTouchListener = onTouchListener;
	}

	/**
	 * Finds the ad by the intent's "url" extra and sends event types "2" and "3" in two separate
	 * try blocks, so a failure in the first does not skip the second. The tracking URLs are
	 * reported only once per ad, guarded by its flags, but the page callback is sent on every
	 * call. For example, ad key k with event 2 produces
	 * javascript:reportCallback('{"adKey":"k","eventType":"2"}').
	 */
	public void reportDownloadSuccessEvent(Intent intent) {
		String url = intent.getStringExtra("url");
		DownloadApkAd apkDownloadAd = DownloadAdManager.getInstance().findByUrl(url);
		if (apkDownloadAd != null) {
			try {
				if (!apkDownloadAd.getIsDownSuccReport()) {
					JSONArray jsonArray = new JSONArray(apkDownloadAd.getInstDownSuccUrls());
					AdEventReporter.report(jsonArray);
					apkDownloadAd.setIsDownSuccReport(true);
				}
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("adKey", apkDownloadAd.getAdKey());
				jsonObject.put("eventType", "2");
				String javascriptStr = "javascript:reportCallback('" + jsonObject.toString() + "')";
				webView.loadUrl(javascriptStr);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (!apkDownloadAd.getIsInstallStartReport()) {
					JSONArray installStartArray = new JSONArray(apkDownloadAd.getInstInstallStartUrls());
					AdEventReporter.report(installStartArray);
					apkDownloadAd.setIsInstallStartReport(true);
				}
				JSONObject jsonObject2 = new JSONObject();
				jsonObject2.put("adKey", apkDownloadAd.getAdKey());
				jsonObject2.put("eventType", "3");
				String javascriptStr2 = "javascript:reportCallback('" + jsonObject2.toString() + "')";
				webView.loadUrl(javascriptStr2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Takes the package name from the text after the first colon of the data string. For example,
	 * "package:com.example.app" gives "com.example.app". A null string, or one with no colon,
	 * throws out of this method, because only JSONException is caught. After sending event "4",
	 * the ad record is removed, so a later call for the same package finds nothing.
	 */
	public void reportInstallSuccessEvent(Intent intent) {
		String data = intent.getDataString();
		String packageName = data.split(":")[1];
		DownloadApkAd downloadApkAdByPackageName = DownloadAdManager.getInstance().findByPackageName(packageName);
		if (downloadApkAdByPackageName != null) {
			try {
				if (!downloadApkAdByPackageName.getIsInstallSuccReport()) {
					JSONArray jsonArray = new JSONArray(downloadApkAdByPackageName.getInstInstallSuccUrls());
					AdEventReporter.report(jsonArray);
					downloadApkAdByPackageName.setIsInstallSuccReport(true);
				}
				JSONObject jsonObject2 = new JSONObject();
				jsonObject2.put("adKey", downloadApkAdByPackageName.getAdKey());
				jsonObject2.put("eventType", "4");
				String javascriptStr2 = "javascript:reportCallback('" + jsonObject2.toString() + "')";
				webView.loadUrl(javascriptStr2);
				DownloadAdManager.getInstance().removeByPackageName(packageName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void loginSuccess() {
		try {
			// The login info is placed inside single quotes in the script call.
			String javascriptStr = "javascript:loginSuccessCallback('" + UserSession.getLoginInfo() + "')";
			Log.d("TAG", javascriptStr);
			webView.loadUrl(javascriptStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Navigates back first, then hides the back button once no more history is left.
	 */
	public void goBack() {
		if (webView != null) {
			webView.goBack();
			if (!webView.canGoBack()) {
				if (btnBack != null) {
					btnBack.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * List.contains uses Rect.equals, so two rectangles with the same bounds count as the same
	 * entry.
	 */
	@Override
	public void appendHorizontalScrollRect(Rect rect) {
		if (!hscrollRects.contains(rect)) {
			hscrollRects.add(rect);
		}
	}

	/**
	 * Scans the rectangles in the order they were added and stops at the first match; an empty
	 * list gives false.
	 */
	public boolean isPositionInHorizontailScrollRect(float y, float x) {
		for (Rect rect : hscrollRects) {
			if ((x >= rect.top) && (x < rect.bottom)) {
				return true;
			}
		}
		return false;
	}
}
