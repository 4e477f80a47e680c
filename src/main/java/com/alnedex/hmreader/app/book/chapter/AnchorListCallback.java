/*
 * Receives the result of an anchor-list request for an AnchorPresenter. A non-empty list is saved
 * through the presenter's anchor model and kept in the presenter's static anchors field. Start,
 * result, failure and end events are forwarded to the presenter's view whenever a view is
 * attached.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.Anchor;

import java.util.List;

class AnchorListCallback extends ActionCallback<List<Anchor>> {

    final AnchorPresenter owner;

    AnchorListCallback(AnchorPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(List<Anchor> data) {
        onAnchors((List<Anchor>) data);
    }

    public void onStart() {
        super.onStart();
        if (owner.view != null) {
            owner.view.onAnchorLoadStart();
        }
    }

    public void onAnchors(List<Anchor> anchors) {
        // Saving needs both a model and at least one anchor, yet the view below is still told
        // about null or empty lists.
        if (owner.anchorModel != null && anchors != null && anchors.size() > 0) {
            owner.anchorModel.saveAnchors(anchors);
        }
        if (!ListUtils.isEmpty(anchors)) {
            AnchorPresenter.anchors = anchors;
        }
        if (owner.view != null) {
            owner.view.onAnchorsLoaded(anchors);
        }
    }

    @Override
    public void onFailure(IflyException e) {
        if (owner.view != null) {
            owner.view.onAnchorLoadFailed(e);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (owner.view != null) {
            owner.view.onAnchorLoadEnd();
        }
    }
}
