/*
 * Gives fragments a shared player indicator, loading, error and empty placeholder views, and page
 * statistics. Between onAttach and onDetach it listens on the local broadcast manager for
 * player-state actions. Each of those broadcasts, and each onViewCreated, goes through
 * btnPlayFragment, which asks the host BaseActivity to refresh its play state and then starts or
 * stops the animation on the player image according to PlayerService. The placeholder helpers find
 * their views by fixed ids in the fragment's root view and cache them, so they do nothing until a
 * view exists. The toolbar and tab helpers forward to MainActivity, and the lifecycle callbacks
 * report page start and end to ActivityLogger.
 */
package com.alnedex.hmreader.common.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ant.topnotifyview.TopNotifyView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.c.LoadingDialog;
import com.alnedex.hmreader.common.util.ActivityLogger;

public class BaseFragment extends Fragment {

    private View loadingView;
    private View loadingErrorView;
    private LoadingDialog loadingDialog;
    private TextView emptyTextView;
    private ImageView emptyImageView;
    private View emptyView;
    private TextView getEmptyTopTextContent;
    private TextView getEmptyTopText;
    private ImageView playerAnimImageView;
    /**
     * Package-visible so LoadingErrorClickListener can call it after hiding the error view; if it
     * is null, a tap only hides the error view.
     */
    OnReloadListener onClickReloadListener;

    /**
     * Registered in onAttach and unregistered in onDetach, so updates can arrive while attached
     * even before a view exists; startPlay guards against a missing image.
     */
    private BroadcastReceiver receiver = new PlayerStateReceiver(this);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The player image is optional: layouts without this id get no click handler, and
        // startPlay does nothing for them.
        playerAnimImageView = (ImageView) view.findViewById(R.id.fragment_player_anim_view);
        if (playerAnimImageView != null) {
            playerAnimImageView.setOnClickListener(new PlayerAnimClickListener(this));
        }
        // Brings the animation in line with the current player state as soon as the view exists,
        // without waiting for a broadcast.
        btnPlayFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        registerReceiver();
    }

    @Override
    public void onDetach() {
        // Unregisters before super.onDetach, while the fragment still has a context to reach the
        // broadcast manager.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onDetach();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        // These two actions are the ones PlayerStateReceiver reacts to; a new action has to be
        // added both here and there.
        filter.addAction("com.alnedex.hmread.PLAYER_PLAY_STATE");
        filter.addAction("action.state.changed");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
    }

    public void btnPlayFragment() {
        // The activity refresh is skipped when the fragment has no host, but the image animation
        // is still updated.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).updatePlayState();
        }
        int animDrawableResId = R.drawable.audio_animation;
        startPlay(animDrawableResId);
    }

    protected void startPlay(int animDrawableResId) {
        if (playerAnimImageView != null) {
            // A null service, for example before binding has finished, counts as not playing.
            PlayerService playerService = HMApp.getPlayerService();
            boolean isDubbing = playerService != null && playerService.isPlaying();
            if (isDubbing) {
                Drawable drawable = playerAnimImageView.getDrawable();
                // If the image shows nothing or a static drawable, it is replaced with the
                // animation resource so there is an AnimationDrawable to start; for example, a
                // still icon from the layout is swapped for audio_animation on the first play
                // broadcast.
                if (drawable == null) {
                    playerAnimImageView.setImageResource(animDrawableResId);
                    drawable = playerAnimImageView.getDrawable();
                } else if (!(drawable instanceof AnimationDrawable)) {
                    playerAnimImageView.setImageResource(animDrawableResId);
                    drawable = playerAnimImageView.getDrawable();
                }
                if (drawable != null && drawable instanceof AnimationDrawable) {
                    AnimationDrawable audioAnim = (AnimationDrawable) drawable;
                    // Starting only when not already running keeps repeated broadcasts from
                    // restarting the frames.
                    if (!audioAnim.isRunning()) {
                        audioAnim.start();
                    }
                }
            } else {
                // When nothing is playing, a running animation is stopped on its current frame,
                // and a non-animated drawable is left as it is.
                Drawable drawable = playerAnimImageView.getDrawable();
                if (drawable != null && drawable instanceof AnimationDrawable) {
                    AnimationDrawable audioAnim = (AnimationDrawable) drawable;
                    if (audioAnim.isRunning()) {
                        audioAnim.stop();
                    }
                }
            }
        }
    }

    protected void showLoadingView() {
        // Looked up once and cached; if there is no view yet, nothing is shown and the next call
        // tries the lookup again.
        if (loadingView == null) {
            if (getView() != null) {
                loadingView = getView().findViewById(R.id.loading_layout);
            }
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    protected void showLoadingView(String title) {
        if (loadingView == null) {
            if (getView() != null) {
                loadingView = getView().findViewById(R.id.loading_layout);
            }
        }
        if (loadingView != null) {
            ((TextView) loadingView.findViewById(android.R.id.text1)).setText(title);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoadingView() {
        // Unlike the show methods, this looks the view up again on every call, so it always hides
        // the loading layout of the current root view.
        if (getView() != null) {
            loadingView = getView().findViewById(R.id.loading_layout);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    protected void showLoadingDialog() {
        // The dialog is created on first use with the current activity and reused by later calls.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.show();
    }

    protected void showLoadingDialog(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.show(msg);
    }

    protected void hideLoadingDialog() {
        // Does nothing if no loading dialog has ever been created.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected void showLoadingErrorView() {
        if (loadingErrorView == null) {
            if (getView() != null) {
                loadingErrorView = getView().findViewById(R.id.error);
                // The click handler is attached once, when the view is first found; a tap hides
                // the error view and then calls onClickReloadListener.
                if (loadingErrorView != null) {
                    loadingErrorView.setOnClickListener(new LoadingErrorClickListener(this));
                }
            }
        }
        if (loadingErrorView != null) {
            loadingErrorView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoadingErrorView() {
        if (loadingErrorView != null) {
            loadingErrorView.setVisibility(View.GONE);
        }
    }

    public void showEmptyView(int srcResId, int textResId) {
        // The empty container and its image and text children are looked up together on first use;
        // the children must exist whenever R.id.empty does.
        if (emptyView == null) {
            if (getView() != null) {
                emptyView = getView().findViewById(R.id.empty);
                emptyImageView = (ImageView) getView().findViewById(R.id.empty_image);
                emptyTextView = (TextView) getView().findViewById(R.id.empty_text);
            }
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyImageView.setImageResource(srcResId);
            emptyTextView.setText(textResId);
        }
    }

    /**
     * This form hides the plain text line and fills the two top text views instead.
     */
    protected void showEmptyView(int srcResId, int topTextResId, int textResId) {
        if (emptyView == null) {
            if (getView() != null) {
                emptyView = getView().findViewById(R.id.empty);
                emptyImageView = (ImageView) getView().findViewById(R.id.empty_image);
                emptyTextView = (TextView) getView().findViewById(R.id.empty_text);
                getEmptyTopTextContent = (TextView) getView().findViewById(R.id.empty_top_contnet);
                getEmptyTopText = (TextView) getView().findViewById(R.id.empty_top_text);
            }
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyImageView.setImageResource(srcResId);
            emptyTextView.setVisibility(View.GONE);
            // textResId goes into the view with id empty_top_contnet, and topTextResId into the
            // one with id empty_top_text.
            getEmptyTopTextContent.setText(textResId);
            getEmptyTopText.setText(topTextResId);
        }
    }

    public void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        // Any failure here, such as a host that is not a BaseActivity or has no support action
        // bar, is printed and ignored.
        try {
            ((BaseActivity) getActivity()).getSupportActionBar().setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideToolBar() {
        // Only has an effect when the host is a MainActivity; any other host makes the cast throw,
        // and that exception is caught and printed. The three helpers below follow the same
        // pattern.
        try {
            ((MainActivity) getActivity()).hideToolBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showToolBar() {
        try {
            ((MainActivity) getActivity()).showToolBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideTabLayout() {
        try {
            ((MainActivity) getActivity()).hideTabLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showTabLayout() {
        try {
            ((MainActivity) getActivity()).showTabLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setOnClickReloadListener(OnReloadListener onClickListener) {
        this.onClickReloadListener = onClickListener;
    }

    public void showToast(String msg) {
        try {
            // Failures while showing the message are printed and swallowed.
            TopNotifyView.a(getActivity(), msg).a();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showToast(int msgId) {
        TopNotifyView.a(getActivity(), getString(msgId)).a();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing a fragment does not pause or resume it, so page end and start are
        // reported here as well.
        if (hidden) {
            ActivityLogger.onPageEnd(getStatisticsPageName());
        } else {
            ActivityLogger.onPageStart(getStatisticsPageName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isVisible is false for hidden fragments, so a hidden fragment reports no page start on
        // resume; onHiddenChanged reports it when the fragment is shown.
        if (isVisible()) {
            ActivityLogger.onPageStart(getStatisticsPageName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isVisible()) {
            ActivityLogger.onPageEnd(getStatisticsPageName());
        }
    }

    /**
     * Subclasses override this to name their page; the base value null is passed to ActivityLogger
     * unchanged.
     */
    protected String getStatisticsPageName() {
        return null;
    }
}
