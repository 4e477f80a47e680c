/*
 * Loads the anchor list once per process and hands it to an optional view. A list already held in
 * the static field is reused directly. Otherwise, when offline, the stored list is used if it is
 * non-empty, and the repository fetch is the fallback. The fetch result arrives through the
 * same-package AnchorListCallback, built on this presenter, not through the imported callback
 * type.
 */
package com.alnedex.hmreader.app.book.chapter;

import android.content.Context;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.Anchor;
import com.alnedex.hmreader.app.book.callback.AnchorListCallback;
import com.alnedex.hmreader.app.book.model.AnchorRepository;
import com.alnedex.hmreader.common.base.HMApp;

import java.util.List;

public class AnchorPresenter {

    /**
     * Static, so one list is shared by every presenter instance; once set, later loadAnchors calls
     * never reach the network or storage.
     */
    static List<Anchor> anchors;

    AnchorListCallback view;

    AnchorRepository anchorModel;

    public AnchorPresenter(AnchorListCallback view){
        this.view = view;
        this.anchorModel = new AnchorRepository();
    }

    /**
     * Without a view nothing is reported, though the offline path still fills the shared list.
     */
    public AnchorPresenter(){
        this.anchorModel = new AnchorRepository();
    }

    private void fetchAnchors(int type, int cachable) {
        anchorModel.fetchAnchors(type, cachable, new com.alnedex.hmreader.app.book.chapter.AnchorListCallback(this));
    }

    public void loadAnchors(int type, int cacheable) {
        if (anchors != null) {
            if (view != null) {
                view.onAnchorsLoaded(anchors);
            }
            return;
        }
        Context context = HMApp.getApp();
        if (!IflyHelper.isConnectNetwork(context)) {
            // offline: fall back to the locally stored anchors
            List<Anchor> anchorList = AnchorRepository.loadAllAnchors();
            if (!ListUtils.isEmpty(anchorList)) {
                anchors = anchorList;
                if (view != null) {
                    view.onAnchorsLoaded(anchors);
                }
            } else {
                fetchAnchors(type, cacheable);
            }
        } else {
            fetchAnchors(type, cacheable);
        }
    }
}
