/*
 * Fills the dialog's scope grid once the batch order scopes are computed, and preselects the first
 * scope as the dialog's selectedScope.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.ConfigInfo;
import com.alnedex.hmreader.app.book.adapter.BatchOrderAdapter;
import com.alnedex.hmreader.app.book.chapter.BatchOrderCalculator;

import java.util.List;

class BatchScopeLoadCallback implements BatchOrderCalculator.BatchOrderScopeCallback{

    final BuyDialogActivity dialog;

    BatchScopeLoadCallback(BuyDialogActivity dialog){
        this.dialog = dialog;
    }

    @Override
    public void onScopes(List<ConfigInfo.BatchOrderChapterScope> scopes) {
        // A null or empty list leaves the grid, the adapter and selectedScope untouched, so
        // selectedScope can stay null.
        if (!ListUtils.isEmpty(scopes)) {
            dialog.scopeAdapter = new BatchOrderAdapter(dialog.context, scopes);
            dialog.scopeGrid.setAdapter(dialog.scopeAdapter);
            dialog.selectedScope = (ConfigInfo.BatchOrderChapterScope) dialog.scopeAdapter.getItem(0);
        }
    }
}
