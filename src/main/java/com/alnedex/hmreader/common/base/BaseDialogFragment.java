/*
 * Makes the dialog a frameless sheet at the bottom of the screen. onCreate picks the no-frame
 * style, and onCreateDialog sets the gravity, the enter/exit animation and a light dim behind the
 * window. onStart then widens the window to the full display width and keeps its current height.
 * Subclasses also get two showToast helpers that pass a message to TopNotifyView.
 */
package com.alnedex.hmreader.common.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.ant.topnotifyview.TopNotifyView;
import com.alnedex.hmreader.R;

public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only affects the dialog if it is called before onCreateDialog builds it; theme
        // 0 keeps the default theme for this style.
        setStyle(STYLE_NO_FRAME, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // getWindow can return null, in which case the window settings are skipped and the dialog
        // is returned unchanged.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.windowAnimations = R.style.DialogAnimation1;
            // A dimAmount of 0.3 darkens the content behind to 30%, and it only takes effect
            // because FLAG_DIM_BEHIND is added on the next line.
            lp.dimAmount = 0.3f;
            lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // This runs after super.onStart, when the dialog and its window exist. Width becomes the
        // display width in pixels and the height is whatever the window attributes already hold.
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
    }

    public void showToast(String msg) {
        try {
            // Any exception from building or showing the message is printed and swallowed, so it
            // does not reach the caller.
            TopNotifyView.a(getActivity(), msg).a();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showToast(int msgId) {
        TopNotifyView.a(getActivity(), getString(msgId)).a();
    }
}
