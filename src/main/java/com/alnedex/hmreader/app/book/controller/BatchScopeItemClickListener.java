/*
 * Handles taps on the batch-purchase scope grid. A tap on a new scope selects it in both the
 * adapter and the dialog, then redraws the pay view. A single-chapter scope redraws with no charge
 * info. A multi-chapter scope reuses a stored charge info whose chapter count matches, or queries
 * one and redraws when ScopeChargeInfoCallback answers.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;
import android.widget.AdapterView;

import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.bean.ConfigInfo;
import com.alnedex.hmreader.app.book.chapter.ChapterChargeQuery;

class BatchScopeItemClickListener implements AdapterView.OnItemClickListener {


    final BuyDialogActivity dialog;

    BatchScopeItemClickListener(BuyDialogActivity dialog){
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the scope that is already selected does nothing, so no repeat query is sent.
        if (dialog.scopeAdapter.getSelectedPosition() != position) {
            dialog.scopeAdapter.setSelectedPosition(position);
            dialog.selectedScope = (ConfigInfo.BatchOrderChapterScope) dialog.scopeAdapter.getItem(position);
            ConfigInfo.BatchOrderChapterScope scope = dialog.scopeAdapter.getSelectedScope();
            if (scope.count > 1) {
                // findChargeInfo also writes the dialog's chargeInfo field, setting it to null
                // when no stored info matches the count.
                ChaptersChargeInfo chargeInfo = dialog.findChargeInfo();
                if (chargeInfo == null) {
                    new ChapterChargeQuery().queryChapterCharge(dialog.book, dialog.chapter, scope.count, new ScopeChargeInfoCallback(this));
                } else {
                    dialog.refreshPayView(chargeInfo);
                }
            } else {
                dialog.refreshPayView(null);
            }
        }
    }

}
