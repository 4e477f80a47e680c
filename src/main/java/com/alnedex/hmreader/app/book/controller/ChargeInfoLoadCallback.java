package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.book.chapter.ChapterChargeQuery;

import java.util.List;

/**
 * Stores all charge infos from the initial query and redraws the price with them, whether they
 * come before or after the balance.
 */
class ChargeInfoLoadCallback implements ChapterChargeQuery.ChapterChargeListener {

    final BuyDialogActivity dialog;

    ChargeInfoLoadCallback(BuyDialogActivity dialog){
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(List<ChaptersChargeInfo> availableRequests) {
        // An empty result keeps the earlier list.
        if (!ListUtils.isEmpty(availableRequests)) {
            dialog.chargeInfos.clear();
            dialog.chargeInfos.addAll(availableRequests);
            dialog.refreshPayView(dialog.findChargeInfo());
        }
    }

    @Override
    public void onError(IflyException e) {
        if (e != null) {
            dialog.showToast(e.getMessage());
        }
    }
}
