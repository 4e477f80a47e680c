/*
 * Concrete shelf fragment that binds layout views into fields inherited from ShelfFragment and
 * wires their click listeners, following the AndroidAnnotations HasViews/OnViewChangedListener
 * pattern. In onCreate, viewFinder is the active notifier while init_ registers this fragment and
 * prepares the animations and refresh filter. onViewCreated then fires onViewChanged, which looks
 * views up through rootView and ends with initViews. A local broadcast receiver, registered in
 * onCreate and removed in onDestroy, reloads the books on each refresh broadcast. onDestroyView
 * clears all view references.
 */
package com.alnedex.hmreader.app.bookshelf.view;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.common.widget.GridViewWithHeaderAndFooter;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * 文件描述：书架页面
 */

public final class BookShelfFragment extends ShelfFragment
    implements HasViews, OnViewChangedListener
{

  private View rootView;
  /**
   * Collects the listeners registered during init_ and notifies them once the view exists.
   */
  private final OnViewChangedNotifier viewFinder = new OnViewChangedNotifier();
  private final IntentFilter intentFilter = new IntentFilter();
  /**
   * Registered in onCreate and unregistered in onDestroy.
   */
  private final BroadcastReceiver refreshReceiver = new RefreshShelfReceiver(this);

  public void onCreate(Bundle bundle) {
    // Swapping in viewFinder makes init_'s registration land on this fragment's notifier. The
    // previous notifier is restored at the end.
    OnViewChangedNotifier tmp=OnViewChangedNotifier.replaceNotifier(viewFinder);
    init_(bundle);
    super.onCreate(bundle);
    // Registered after init_ so the filter already holds the refresh action.
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, intentFilter);
    OnViewChangedNotifier.replaceNotifier(tmp);
    }

  public View findViewById(int id) {
    // Returns null before onCreateView and after onDestroyView, so lookups made then find nothing.
    return rootView == null ? null : rootView.findViewById(id);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    // Falls back to inflating fragment_bookshelf when the superclass supplies no view.
    if(rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_bookshelf, container, false);
    }
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    rootView = null;

    bookGrid = null;
    deleteBar = null;
    searchIcon = null;
    scanIcon = null;
    deleteCancelText = null;
    selectedCountText = null;
    editBottomBar = null;
    headerBar = null;
    scrollView = null;
    appBar = null;
    signInBanner = null;
    signInText = null;
    actionButton = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) (BookShelfFragment)this);
    slideInAnimation = AnimationUtils.loadAnimation(getActivity(),
        R.anim.book_reading_toolbar_top_enter);
    slideOutAnimation = AnimationUtils.loadAnimation(getActivity(),
        R.anim.book_reading_toolbar_top_exit);
    intentFilter.addAction("com.iflytek.ggread.action_REFRESH_SHELF");
  }

  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs after rootView is set, because onViewChanged's lookups go through it.
    viewFinder.notifyViewChanged((HasViews) this);
  }

  @Override
  public void onViewChanged(HasViews finder) {
    bookGrid = (GridViewWithHeaderAndFooter) finder.internalFindViewById(R.id.book_grid);
    deleteBar = (TextView) finder.internalFindViewById(R.id.cancel);
    searchIcon = (ImageView) finder.internalFindViewById(R.id.search);
    scanIcon = (ImageView) finder.internalFindViewById(R.id.fragment_player_anim_view);
    deleteCancelText = (TextView) finder.internalFindViewById(R.id.select_all);
    selectedCountText = (TextView) finder.internalFindViewById(R.id.deleteBookBtn);
    editBottomBar = (LinearLayout) finder.internalFindViewById(R.id.delete_layout);
    headerBar = (LinearLayout) finder.internalFindViewById(R.id.adViewLayout);
    scrollView = (NestedScrollView) finder.internalFindViewById(R.id.nested_scroll);
    appBar = (AppBarLayout) finder.internalFindViewById(R.id.appBar_Layout);
    signInBanner = (LinearLayout) finder.internalFindViewById(R.id.sign_in_layout);
    signInText = (TextView) finder.internalFindViewById(R.id.sign_in_tv);
    actionButton = (Button) finder.internalFindViewById(R.id.btn_sign_in);

    // Each listener is attached only if its view exists in the layout. initViews runs after all
    // fields are bound.
    if(deleteBar!=null)deleteBar.setOnClickListener(new CancelClickListener(this));
    if(deleteCancelText!=null)deleteCancelText.setOnClickListener(new SelectAllClickListener(this));
    if(actionButton!=null)actionButton.setOnClickListener(new SignInClickListener(this));
    if(searchIcon!=null)searchIcon.setOnClickListener(new SearchClickListener(this));
    if(editBottomBar!=null)editBottomBar.setOnClickListener(new DeleteClickListener(this));
    initViews();

  }

  public void onDestroy() {
    // Pairs with the registration made in onCreate.
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    super.onDestroy();
  }
}
