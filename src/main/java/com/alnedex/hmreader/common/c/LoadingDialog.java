package com.alnedex.hmreader.common.c;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.alnedex.hmreader.R;

/**
 * A small modal dialog with a spinner and a message, over the given activity.
 */
public class LoadingDialog extends Dialog {

    private final Activity activity;
    private final TextView messageView;

    public LoadingDialog(Activity activity) {
        super(activity, R.style.LoadingDialog);
        this.activity = activity;
        setContentView(R.layout.dialog_loading);
        // A tap outside doesn't close it; the back key is left to Dialog's default.
        setCanceledOnTouchOutside(false);
        messageView = (TextView) findViewById(R.id.loading_message);
    }

    @Override
    public void show() {
        // Without an argument it shows the standard loading text.
        show(activity.getString(R.string.loading));
    }

    /**
     * Nothing is shown once the activity is finishing.
     */
    public void show(String message) {
        // The text is updated even if the dialog is already showing, so a second call just changes
        // the message.
        messageView.setText(message);
        if (!activity.isFinishing() && !isShowing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // Dismissing when not shown does nothing, so calling it twice is harmless.
        if (isShowing()) {
            super.dismiss();
        }
    }
}
