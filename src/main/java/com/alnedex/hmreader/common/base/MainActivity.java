package com.alnedex.hmreader.common.base;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Channel;
import com.alnedex.hmreader.app.bookshelf.view.ShelfFragment;
import com.alnedex.hmreader.app.channel.listener.ChannelListener;
import com.alnedex.hmreader.app.channel.load.ChannelLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: a splash with a skip countdown over a toolbar, the page of the selected tab and
 * a bottom tab bar. The first tab is the bookshelf; each web channel from the server adds a tab.
 */
public class MainActivity extends BaseActivity implements ChannelListener {

    /**
     * The countdown shows 3, 2 and 1 for one second each, then closes the splash about 3 seconds
     * in.
     */
    static final int SPLASH_SECONDS = 3;

    ViewGroup splashLayout;
    LinearLayout tabLayout;
    Toolbar toolbar;
    TextView countTimeBtn;

    final List<Fragment> tabFragments = new ArrayList<Fragment>();
    final List<String> tabTitles = new ArrayList<String>();
    /**
     * -1 means no tab is shown yet; addTab sets it to 0 with the first tab.
     */
    int currentTab = -1;
    /**
     * Volatile because the countdown thread reads it while the UI thread writes it.
     */
    volatile boolean splashClosed;

    /**
     * Called once the views are bound: the toolbar, the shelf tab, the channel load and the splash
     * countdown.
     */
    void initViews() {
        setSupportActionBar(toolbar);
        // The guard keeps a second call from adding another shelf tab or loading the channels
        // again.
        if (tabFragments.isEmpty()) {
            ShelfFragment shelf = ShelfFragment.newInstance();
            // The shelf's add-a-book cell opens the first channel, the book store.
            shelf.setSelectionCallback(new ShelfFragment.SelectionCallback() {
                @Override
                public void onPlaceholderClick() {
                    // Index 1 exists only once a channel has loaded. Before that, selectTab
                    // ignores the click.
                    selectTab(1);
                }
            });
            addTab(getString(R.string.tab_shelf), shelf);
            new ChannelLoader(this).load();
        }
        if (!splashClosed) {
            // The first number is set before the countdown starts, so the button never shows stale
            // text.
            countTimeBtn.setText(getString(R.string.count_time, SPLASH_SECONDS));
            startBackgroundTask();
        }
    }

    /**
     * Runs on a background thread: ticks the countdown once a second, then closes the splash.
     */
    void startBackgroundTask() {
        // Ends early once the splash is closed. closeSplash still runs afterwards and does nothing
        // new.
        for (int left = SPLASH_SECONDS; left > 0 && !splashClosed; left--) {
            final int seconds = left;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countTimeBtn.setText(getString(R.string.count_time, seconds));
                }
            });
            SystemClock.sleep(1000);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeSplash();
            }
        });
    }

    /**
     * Closes the splash at once; the skip button's action too.
     */
    void closeSplash() {
        splashClosed = true;
        if (splashLayout != null) {
            splashLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The first tab added is the one shown; the others wait hidden until chosen.
     */
    void addTab(String title, Fragment fragment) {
        // The fragment and its tab view are appended together, so the tab bar's child at i always
        // belongs to tabFragments[i].
        final int index = tabFragments.size();
        tabFragments.add(fragment);
        tabTitles.add(title);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().add(R.id.main_content, fragment);
        if (index > 0) {
            transaction.hide(fragment);
        } else {
            // Only the first tab becomes current here; later tabs never take over until selected.
            currentTab = 0;
        }
        // Channels can arrive after the state has been saved, when commit() would throw.
        transaction.commitAllowingStateLoss();
        TextView tab = new TextView(this);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextColor(ContextCompat.getColor(this, index == currentTab ? R.color.theme_color : R.color.tab_text_normal));
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(index);
            }
        });
        // Width 0 with weight 1: the tabs share the bar equally.
        tabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Shows the tab's page and hides the one shown before. A web page starts loading the first
     * time its tab is chosen, under the toolbar with the channel's name.
     */
    void selectTab(int index) {
        // Out-of-range indices and the current tab are ignored. A repeated tap doesn't reload a
        // web page.
        if (index == currentTab || index < 0 || index >= tabFragments.size()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(tabFragments.get(currentTab));
            ((TextView) tabLayout.getChildAt(currentTab)).setTextColor(ContextCompat.getColor(this, R.color.tab_text_normal));
        }
        Fragment fragment = tabFragments.get(index);
        transaction.show(fragment).commitAllowingStateLoss();
        ((TextView) tabLayout.getChildAt(index)).setTextColor(ContextCompat.getColor(this, R.color.theme_color));
        currentTab = index;
        // The pages hide and show the toolbar as they change; a web page's comes last.
        getSupportFragmentManager().executePendingTransactions();
        if (fragment instanceof BrowserFragment) {
            showToolBar();
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(tabTitles.get(index));
            }
            ((BrowserFragment) fragment).startLoadUrl();
        }
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onChannelsLoaded(List<Channel> channels) {
        // A finishing activity gets no new fragments.
        if (channels == null || isFinishing()) {
            return;
        }
        for (Channel channel : channels) {
            // Only channels with a URL get a tab, and they are added in the order given, from
            // index 1 on.
            if (channel != null && !StringUtils.isBlank(channel.getUrl())) {
                BrowserFragment fragment = BrowserFragment.newInstance(channel.getName(), channel.getUrl());
                // Hidden tabs don't load until selectTab starts them.
                fragment.setLoadUrlImmediately(false);
                addTab(channel.getName(), fragment);
            }
        }
    }

    @Override
    public void onChannelsFailed(IflyException e) {
        // Only the shelf tab remains when the channels fail.
        showErrorToast(e.getMessage());
    }

    @Override
    public void onLoadFinish() {
    }

    /**
     * The web pages are told of the login, so they can show the signed-in user.
     */
    void onLoginSuccess() {
        for (Fragment fragment : tabFragments) {
            // Only pages whose views exist are told.
            if (fragment instanceof BrowserFragment && fragment.getView() != null) {
                ((BrowserFragment) fragment).loginSuccess();
            }
        }
    }

    /**
     * The playback services' state broadcasts refresh the player icon of every page.
     */
    void onPlayerChanged() {
        for (Fragment fragment : tabFragments) {
            // Only pages whose views exist are refreshed.
            if (fragment instanceof BaseFragment && fragment.getView() != null) {
                ((BaseFragment) fragment).btnPlayFragment();
            }
        }
    }

    public void hideToolBar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    public void showToolBar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    public void hideTabLayout() {
        if (tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    public void showTabLayout() {
        if (tabLayout != null) {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }
}
