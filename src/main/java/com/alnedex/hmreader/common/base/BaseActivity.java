package com.alnedex.hmreader.common.base;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import com.ant.topnotifyview.TopNotifyView;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.UpdateMsg;
import com.alnedex.hmreader.app.book.controller.BookReadController;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.c.LoadingDialog;
import com.alnedex.hmreader.common.util.ActivityLogger;
import com.alnedex.hmreader.common.util.UserSession;

/**
 * Base activity: the shared loading, error and loading-dialog views, typed tips, page statistics,
 * the player state hooks, and start-for-result with a callback per request code.
 */
public class BaseActivity extends AppCompatActivity implements ResultRequester {

    public Context context;
    /**
     * Package-private so PlayClickListener can reach it; it may be null.
     */
    OnReloadListener onClickReloadListener;
    private View loadingView;
    private View loadingErrorView;
    private LoadingDialog loadingDialog;
    private final SparseArray<ResultCallback> resultCallbacks = new SparseArray<ResultCallback>();

    // Player state changes from PlayerService ("key.cur.state") reach the subclasses' hooks.
    private final BroadcastReceiver playerStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, which is idle.
            onPlayStateChanged(intent.getIntExtra("key.cur.state", 0));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity itself, set before anything below can use it.
        context = this;
        // Registered here and removed in onDestroy, so the hooks also fire while the activity is
        // paused or stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(playerStateReceiver, new IntentFilter("action.state.changed"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playerStateReceiver);
        // Dismissed before super.onDestroy so the dialog is not left showing on a destroyed
        // activity.
        hideLoadingDialog();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start and end are keyed by the same page name, so an override of getPageName must return
        // the same value both times.
        ActivityLogger.onPageStart(getPageName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityLogger.onPageEnd(getPageName());
    }

    /**
     * Subclasses override this to name the page for statistics; the default is the class name.
     */
    protected String getPageName() {
        return getClass().getSimpleName();
    }

    @Override
    public void startForResult(int requestCode, Intent intent, ResultCallback callback) {
        // Without a callback, any callback already kept for this code stays in place and will get
        // the result.
        if (callback != null) {
            // A second request with the same code replaces the earlier callback.
            resultCallbacks.put(requestCode, callback);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Hands the result code and data to the callback kept for the request code, once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ResultCallback callback = resultCallbacks.get(requestCode);
        if (callback != null) {
            // Removed before the call, so a callback that starts a new request with the same code
            // keeps that new callback.
            resultCallbacks.remove(requestCode);
            callback.onResult(resultCode, data);
        }
    }

    /**
     * Called with the player state of each change (3 preparing, 4 playing, 5 paused, 0 idle): a
     * hook for subclasses that follow the player's state; the default does nothing.
     */
    protected void onPlayStateChanged(int playState) {
    }

    /**
     * Reports the player's current state to the hooks.
     */
    public void updatePlayState() {
        PlayerService service = HMApp.getPlayerService();
        // No bound service counts as idle (0).
        onPlayStateChanged(service == null ? 0 : service.getPlayState());
    }

    /**
     * Reports playing or, with false, resets the shown state to idle.
     */
    public void updatePlayState(boolean playing) {
        // false always reports idle, never paused.
        onPlayStateChanged(playing ? 4 : 0);
    }

    /**
     * Opens the reader in listen mode for the book the player holds; nothing when it holds none.
     */
    public void openPlayer() {
        PlayerService service = HMApp.getPlayerService();
        Book book = service == null ? null : service.getBook();
        if (book != null) {
            startActivity(BookReadController.createNotificationIntent(this, book));
        }
    }

    /**
     * Opens the new version's download address.
     */
    public void startUpdate(UpdateMsg updateMsg) {
        // A missing message or a blank address does nothing.
        if (updateMsg == null || StringUtils.isBlank(updateMsg.getDownloadUrl())) {
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateMsg.getDownloadUrl())));
        } catch (ActivityNotFoundException e) {
            // When no app can open the address, an error toast is shown instead.
            showErrorToast(getString(R.string.update_no_browser));
        }
    }

    public void setReaderMode(boolean readerMode) {
        UserSession.updateWindowState(this, readerMode);
    }

    public void setOnReloadListener(OnReloadListener listener) {
        this.onClickReloadListener = listener;
    }

    public void showLoadingView() {
        showLoadingView(false);
    }

    /**
     * With hideError, an error view left from an earlier load is hidden first.
     */
    public void showLoadingView(boolean hideError) {
        if (hideError) {
            hideLoadingErrorView();
        }
        // Looked up lazily. In a layout without loading_layout, these calls do nothing.
        if (loadingView == null) {
            loadingView = findViewById(R.id.loading_layout);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingView() {
        if (loadingView == null) {
            loadingView = findViewById(R.id.loading_layout);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the error view; a tap on it hides it and runs the reload listener.
     */
    public void showErrorView() {
        hideLoadingView();
        // The click listener is attached only at the first lookup that finds the view. A layout
        // without the view never gets one.
        if (loadingErrorView == null) {
            loadingErrorView = findViewById(R.id.error);
            if (loadingErrorView != null) {
                loadingErrorView.setOnClickListener(new PlayClickListener(this));
            }
        }
        if (loadingErrorView != null) {
            loadingErrorView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingErrorView() {
        if (loadingErrorView != null) {
            loadingErrorView.setVisibility(View.GONE);
        }
    }

    public void showLoadingDialog(boolean cancelable) {
        // A finishing activity shows no dialog.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // One dialog per activity is reused, and cancelable is set again on every show.
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        showTypedToast(msg, 3);
    }

    public void showToast(int msgId) {
        showTypedToast(getString(msgId), 3);
    }

    public void showToast(int msgId, int type) {
        showTypedToast(getString(msgId), type);
    }

    public void showErrorToast(String msg) {
        showTypedToast(msg, 2);
    }

    /**
     * Type 1 tells of a success, 2 of an error, 3 is a plain tip. Errors stay as a long toast;
     * the others show as a notice across the top of the page.
     */
    public void showTypedToast(String msg, int type) {
        // Blank messages are dropped, and so is anything shown while the activity is finishing.
        if (StringUtils.isBlank(msg) || isFinishing()) {
            return;
        }
        // Only type 2 takes this path. Any other value, including unknown ones, shows the top
        // notice.
        if (type == 2) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } else {
            TopNotifyView.a(this, msg).a();
        }
    }

    /**
     * The night-mode tip: a dark system toast instead of the light notice, whatever the type.
     */
    public void showNightTip(int msgId, int type) {
        if (!isFinishing()) {
            // Type 2 gives a long toast; any other type gives a short one.
            Toast.makeText(this, msgId, type == 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }
}
