/*
 * A subclass of MainActivity that uses the AndroidAnnotations view API to wire views, receivers
 * and background work. onCreate installs its own OnViewChangedNotifier while the parent onCreate
 * runs, registers the login and player receivers with the local broadcast manager, and then sets
 * the main layout. Every setContentView fires onViewChanged, which binds the fields by id and
 * calls initViews. startBackgroundTask is routed through BackgroundExecutor, and the receivers are
 * unregistered in onDestroy.
 */
package com.alnedex.hmreader.common.base;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * 首页面Activity
 */
public final class MainActivity_
        extends MainActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Collects this activity as a view-change listener during onCreate and fires onViewChanged
     * after each setContentView.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
    private final IntentFilter loginFilter = new IntentFilter();
    private final BroadcastReceiver loginReceiver = new LoginReceiver(this);
    private final IntentFilter playerFilter = new IntentFilter();
    private final BroadcastReceiver playerReceiver = new PlayerReceiver(this);

    // 供BackgroundTask调用父类的实现
    static void callSuperStartBackgroundTask(MainActivity_ activity) {
        activity.superStartBackgroundTask();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap wraps super.onCreate so that listeners registered in the meantime, including
        // this one, go to annotationHelper; the previous notifier is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        initReceivers(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored, but setContentView calls annotationHelper
        // directly, so onViewChanged still fires and binds the views.
        setContentView(R.layout.activity_main);
    }

    private void initReceivers(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loginFilter.addAction("com.iflytek.ggread.action.LOGIN_SUCCESS");
        playerFilter.addAction("com.alnedex.hmread.PLAYER_PLAY_STATE");
        playerFilter.addAction("com.alnedex.hmread.PLAYER_START");
        playerFilter.addAction("com.alnedex.hmread.PLAYER_EXTERNAL_RESOURCE_PREPARING");
        playerFilter.addAction("com.alnedex.hmread.PLAYER_PREPARING");
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, loginFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(playerReceiver, playerFilter);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Missing ids leave the matching fields null; countTimeBtn gets its click listener only if
        // it was found.
        splashLayout = ((ViewGroup) finder.internalFindViewById(R.id.layout_splash));
        tabLayout = ((LinearLayout) finder.internalFindViewById(R.id.tabLayout));
        toolbar = ((Toolbar) finder.internalFindViewById(R.id.toolbar));
        countTimeBtn = ((TextView) finder.internalFindViewById(R.id.countTimeBtn));
        if (countTimeBtn != null) {
            countTimeBtn.setOnClickListener(new CountTimeClickListener(this));
        }
        // Called only after all four fields are assigned, so initViews can use them.
        initViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is assigned.
        return (T) findViewById(id);
    }

    @Override
    public void onDestroy() {
        // Both receivers were registered in onCreate and stay active until here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playerReceiver);
        super.onDestroy();
    }

    @Override
    void startBackgroundTask() {
        // Queues a BackgroundTask on BackgroundExecutor instead of doing the work on the caller's
        // thread; the task reaches the parent implementation through callSuperStartBackgroundTask.
        BackgroundExecutor.execute(new BackgroundTask(this, "", 0L, ""));
    }

    /**
     * Private, so the static helper is the only way from outside to reach
     * super.startBackgroundTask.
     */
    private void superStartBackgroundTask() {
        super.startBackgroundTask();
    }

}
