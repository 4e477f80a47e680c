/*
 * Reports the result of joining the activity shown in the shelf's activity dialog. It supplies the
 * device id for the request. On success it opens a result dialog built from the returned book
 * token, and on failure it shows the error message as a toast. The start and finish hooks do
 * nothing.
 */
package com.alnedex.hmreader.app.bookshelf.view;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ParticipateInfo;
import com.alnedex.hmreader.app.mine.callback.ActivityCallback;
import com.alnedex.hmreader.common.util.ActivityUtil;

class ActivityParticipateCallback implements ActivityCallback {

    final ShelfFragment fragment;


    ActivityParticipateCallback(ShelfFragment fragment) {

        this.fragment = fragment;

    }

    @Override
    public String getDeviceId() {
        return IflyHelper.getDeviceId(fragment.getContext());
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onParticipateSuccess(ParticipateInfo participateInfo) {
        if (participateInfo != null) {
            // A null result shows nothing. The token is turned into text with String.valueOf
            // before it is handed to ActivityUtil.show.
            ActivityUtil.show(fragment.getContext(), String.valueOf(participateInfo.getBookToken()), R.drawable.activityresult, null);
        }

    }

    @Override
    public void onError(IflyException e) {
        if (e != null) {
            fragment.showToast(e.getMessage());
        }
    }

    @Override
    public void onFinish() {

    }
}
