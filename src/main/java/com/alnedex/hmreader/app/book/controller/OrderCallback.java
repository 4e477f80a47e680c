package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.book.callback.OrderInfoCallback;
import com.iflytek.lab.exception.IflyException;

/**
 * The buy sheet's order: a placed order keeps the auto-buy choice and closes the sheet with the
 * order as its result; a failed one is shown and the balance reloaded.
 */
class OrderCallback implements OrderInfoCallback {
    final BuyDialogActivity dialog;

    OrderCallback(BuyDialogActivity dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onLoadStart() {
        // Disabled for the whole request so a second tap cannot place another order. onLoadEnd
        // enables it again.
        dialog.confirmButton.setEnabled(false);
        dialog.showLoadingDialog(false);
    }

    @Override
    public void onOrderInfoLoaded(OrderChapterInfo orderChapterInfo) {
        dialog.orderResult = orderChapterInfo;
        // The auto-buy choice is saved only when its box is shown.
        if (dialog.autoBuyBox.getVisibility() == android.view.View.VISIBLE) {
            dialog.saveAutoBuy(dialog.autoBuyBox.isChecked());
        }
        dialog.finish();
    }

    @Override
    public void onOrderError(IflyException exception) {
        if (exception != null) {
            dialog.showToast(exception.getMessage());
        }
        // The balance is reloaded after any failure, whether or not there was a message to show.
        dialog.loadBalance(null);
    }

    @Override
    public void onLoadEnd() {
        dialog.hideLoadingDialog();
        dialog.confirmButton.setEnabled(true);
    }
}
