package com.alnedex.hmreader.common.base;

import android.app.Activity;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.alnedex.hmreader.R;

/**
 * Prompts before playback: on a mobile network the user chooses to play now or not.
 */
public class DialogHelper {

    /**
     * Told true to play now, false to stay paused.
     */
    public interface DialogResultCallback {
        void onResult(boolean play);
    }

    /**
     * Off a mobile network the callback hears true at once; on one the user is asked first, and
     * closing the prompt without choosing leaves playback paused.
     */
    public static void showCellularDialog(Activity activity, int titleId, int messageId, final DialogResultCallback callback) {
        // Having no connection at all doesn't count as mobile, so the callback hears true at once.
        if (!NetworkHelper.isMobileNetwork(activity)) {
            callback.onResult(true);
            return;
        }
        // The dialog isn't shown on a finishing activity; in that case the callback is never
        // called at all.
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog(activity);
        dialog.setTitle(titleId);
        dialog.setMessage(messageId)
                .setLeftButton(R.string.cellular_play_later, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each button reports its answer once per tap. How the dialog closes is
                        // left to AlertDialog.
                        callback.onResult(false);
                    }
                })
                .setRightButton(R.string.cellular_play_now, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onResult(true);
                    }
                })
                .setHighlight(1);
        dialog.show();
    }
}
