/*
 * Keeps each book's AutoBuyInfo as Gson JSON in the preferences under KEY_PREFIX plus the book id,
 * so book 42 is kept under "auto_buy_42".
 */
package com.alnedex.hmreader.common.cache;

import com.google.gson.Gson;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.AutoBuyInfo;

/**
 * Each book's auto-buy switch, kept in the preferences; a book never asked about has none.
 */
public class AutoBuyManager {

    static final String KEY_PREFIX = "auto_buy_";
    private static AutoBuyManager instance;

    public static synchronized AutoBuyManager getInstance() {
        if (instance == null) {
            instance = new AutoBuyManager();
        }
        return instance;
    }

    public AutoBuyInfo getAutoBuyInfo(String bookId) {
        String json = PreferenceUtils.getInstance().getString(KEY_PREFIX + bookId);
        // A blank or absent string gives null, and isAutoBuy then hands that null to
        // AutoBuyInfo.isAutoBuy, which decides what no info means.
        return StringUtils.isBlank(json) ? null : new Gson().fromJson(json, AutoBuyInfo.class);
    }

    public boolean isAutoBuy(String bookId) {
        return AutoBuyInfo.isAutoBuy(getAutoBuyInfo(bookId));
    }

    public void saveInfo(AutoBuyInfo info) {
        // Info without a book id is dropped because it would have no key; saving again for the
        // same book overwrites the earlier JSON.
        if (info != null && info.getBookId() != null) {
            PreferenceUtils.getInstance().putString(KEY_PREFIX + info.getBookId(), new Gson().toJson(info));
        }
    }
}
