/*
 * Shows a title-less popup with a reward image and text. Tapping the image dismisses it. Every
 * dismissal, including one by the back key, then calls the optional listener's onRefreshRequest.
 */
package com.alnedex.hmreader.common.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.hmreader.R;

/**
 * The reward popup of a sign-in or a campaign: a picture and the reward text. Closing it asks the
 * listener, if any, to reload what the reward changed.
 */
public class ActivityUtil {

    public interface ActivityListener {
        void onRefreshRequest();
    }

    public static void show(Context context, String text, int drawableRes, final ActivityListener listener) {
        final Dialog dialog = new Dialog(context);
        // Must come before setContentView, because requesting a window feature after content is
        // added throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_activity_result);
        ((ImageView) dialog.findViewById(R.id.result_image)).setImageResource(drawableRes);
        ((TextView) dialog.findViewById(R.id.result_text)).setText(text);
        // Tapping the image only closes the popup; the refresh itself runs from the dismiss
        // listener below.
        dialog.findViewById(R.id.result_image).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dialog.dismiss();
            }
        });
        // A dismiss listener also runs when the popup is cancelled, since cancelling dismisses it,
        // so the refresh is not tied to the image tap.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // With no listener, closing the popup does nothing more.
                if (listener != null) {
                    listener.onRefreshRequest();
                }
            }
        });
        dialog.show();
    }
}
