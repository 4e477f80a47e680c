/*
 * Builds a two-button AlertDialog that offers the partner app. Its message and right-button label
 * depend on appInstalled. The right button either launches the installed package or opens the URL
 * from FlowMsgHelper with ACTION_VIEW. No dialog is shown for a finishing activity, and the
 * caller's dismiss listener is attached as given.
 */
package com.alnedex.hmreader.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.FlowMsg;
import com.alnedex.hmreader.app.mine.helper.FlowMsgHelper;

/**
 * Offers the partner app's free data for a download: opens the app when it is installed, otherwise
 * its page in the app market.
 */
public class FlowDialogUtils {

    public static void show(final Context context, final FlowMsg flowMsg, final boolean appInstalled,
                            boolean canOpenDownloadPage, final String downloadPackage,
                            DialogInterface.OnDismissListener onDismiss) {
        // No dialog is shown for an activity that is finishing, because its window is going away;
        // a context that is not an activity always passes this check.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog(context);
        dialog.setTitle(R.string.flow_title);
        // AlertDialog dismisses itself before calling the right-button listener, so that listener
        // only has to start the activity.
        dialog.setMessage(appInstalled ? R.string.flow_open_message : R.string.flow_download_message)
                .setLeftButton(R.string.flow_cancel, null)
                .setRightButton(appInstalled ? R.string.flow_open : R.string.flow_download, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLaunchIntentForPackage returns null if the package has no launchable
                        // activity; the download branch always builds an intent.
                        Intent intent = appInstalled
                                ? context.getPackageManager().getLaunchIntentForPackage(flowMsg.getFlowAppPackageName())
                                : new Intent(Intent.ACTION_VIEW, Uri.parse(FlowMsgHelper.getDownloadUrl(flowMsg)));
                        if (intent == null) {
                            return;
                        }
                        // Starting an activity from a context that is not an activity needs
                        // FLAG_ACTIVITY_NEW_TASK, or the call throws.
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        // If no installed app handles the intent, the ActivityNotFoundException is
                        // reported instead of crashing the click.
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ExceptionHandler.report("error.flow", e);
                        }
                    }
                })
                .setHighlight(1);
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
    }
}
