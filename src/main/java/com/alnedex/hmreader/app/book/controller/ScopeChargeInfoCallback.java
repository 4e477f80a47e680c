package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.book.chapter.ChapterChargeQuery;

import java.util.List;

/**
 * Handles the price query for one batch size.
 */
class ScopeChargeInfoCallback implements ChapterChargeQuery.ChapterChargeListener {

    final BatchScopeItemClickListener clickListener;

    ScopeChargeInfoCallback(BatchScopeItemClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess(List<ChaptersChargeInfo> availableRequests) {
        if (!ListUtils.isEmpty(availableRequests)) {
            // The last entry is taken as the charge for the requested count. It is added to
            // chargeInfos, so a later findChargeInfo (the balance refresh) finds it again.
            clickListener.dialog.chargeInfo = availableRequests.get(availableRequests.size() - 1);
            if (clickListener.dialog.chargeInfo != null) {
                clickListener.dialog.chargeInfos.add(clickListener.dialog.chargeInfo);
                clickListener.dialog.refreshPayView(clickListener.dialog.chargeInfo);
            }
        }
    }

    @Override
    public void onError(IflyException e) {
        if (e != null) {
            clickListener.dialog.showToast(e.getMessage());
        }
    }

}
