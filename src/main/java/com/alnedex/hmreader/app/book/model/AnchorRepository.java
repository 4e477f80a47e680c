/*
 * Handles anchors (voices): fetches pages from the server, caches them in the AnchorDao table
 * while flagging newly added ones, tracks offline voice package downloads through
 * DownloadTaskManager, and stores the chosen voice in preferences. saveAnchors fills the table
 * after a fetch and seeds UserSession.anchorList when that list is empty. startDownload consults
 * getDownloadState so a running or finished download is not started again.
 */
package com.alnedex.hmreader.app.book.model;

import android.text.TextUtils;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.download2.DownloadState;
import com.iflytek.lab.download2.DownloadTask;
import com.iflytek.lab.download2.DownloadTaskManager;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Anchor;
import com.alnedex.hmreader.app.bean.AnchorDao;
import com.alnedex.hmreader.app.book.parser.AnchorParser;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.config.ApiUrls;
import com.alnedex.hmreader.common.config.ConfigFlags;
import com.alnedex.hmreader.common.storage.ChapterFileStore;
import com.alnedex.hmreader.common.util.UserSession;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AnchorRepository {

    /**
     * 获取发音人列表
     */
    public void fetchAnchors(int pageNum, int pageSize, ActionCallback<List<Anchor>> callback) {
        // Builds a GET for one page; the "anchors" node of the response is parsed by AnchorParser
        // and passed to callback once the queued request completes.
        Request request = Request.newInstance()
                .get()
                .url(ApiUrls.getAnchorListUrl())
                .dataNode("anchors")
                .addParams("pageNum", pageNum)
                .addParams("pageSize", pageSize)
                .parser(AnchorParser.class)
                .callback(callback);

        // 其他包名需要额外传 mscAppId 参数
        if (!"com.alnedex.hmreader".equals(IflyHelper.getPackageName())
                && !"com.iflytek.ggread".equals(IflyHelper.getPackageName())) {
            request.addParams("mscAppId", HMApp.getApp().getResources().getString(R.string.iflytek_app_id_for_msc));
        }

        RequestManager.getInstance().enqueue(request);
    }

    public static List<Anchor> loadAllAnchors(){
        return HMApp.getApp().getDaoSession().getAnchorDao().loadAll();
    }

    /**
     * Null or empty input returns at once, leaving the table and UserSession untouched.
     */
    public void saveAnchors(List<Anchor> anchors) {
        if (anchors == null || anchors.size() == 0) {
            return;
        }

        //初始发音人
        if (UserSession.anchorList == null || UserSession.anchorList.size() == 0) {
            // The same list object is stored, so the isNew flags set below also show through
            // UserSession.anchorList.
            UserSession.anchorList = anchors;
        }

        try {
            AnchorDao anchorDao = HMApp.getApp().getDaoSession().getAnchorDao();

            // A non-blank "all_anchor_name" preference selects a one-off path: anchors are
            // inserted without clearing the table, flagged new unless their identifier occurs in
            // that string, and both keys are then removed so later saves take the else branch.
            String all_anchor_names = PreferenceUtils.getInstance().getString("all_anchor_name");
            if (!TextUtils.isEmpty(all_anchor_names.trim())) {
                for (Anchor anchor : anchors) {
                    if (all_anchor_names.contains(anchor.getIdentifier())) {
                        anchor.setIsNew(false);
                    } else {
                        anchor.setIsNew(true);
                        PreferenceUtils.getInstance().putBoolean("new_anchor_tag", true);
                    }

                    anchorDao.insert(anchor);
                    PreferenceUtils.getInstance().remove("all_anchor_name");
                    PreferenceUtils.getInstance().remove("new_anchor_name");
                }
            } else {
                // Old identifiers are captured before deleteAll empties the table.
                List<Anchor> oldAnchorList = anchorDao.loadAll();
                List<String> oldAnchorIdentifierList = new ArrayList<>();
                for (Anchor anchor : oldAnchorList) {
                    oldAnchorIdentifierList.add(anchor.getIdentifier());
                }

                anchorDao.deleteAll();

                for (Anchor anchor : anchors) {
                    // Flags new only when an earlier list existed and lacks the identifier; e.g.
                    // old {a,b} and new {a,c} flags only c, while a first save into an empty table
                    // flags none.
                    if (oldAnchorIdentifierList.size() > 0 && !oldAnchorIdentifierList.contains(anchor.getIdentifier())) {
                        anchor.setIsNew(true);
                        PreferenceUtils.getInstance().putBoolean("new_anchor_tag", true);
                    }
                    anchorDao.insert(anchor);
                }

                PreferenceUtils.getInstance().remove("all_anchor_name");
                PreferenceUtils.getInstance().remove("new_anchor_name");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Persists isNew = false; the anchor whose name equals the anchor_real string resource is left
     * unchanged.
     */
    public void markAsRead(Anchor anchor) {
        if (anchor == null) {
            return;
        }
        if (HMApp.getApp().getString(R.string.anchor_real).equals(anchor.getName())) {
            return;
        }

        anchor.setIsNew(false);
        AnchorDao anchorDao = HMApp.getApp().getDaoSession().getAnchorDao();
        anchorDao.update(anchor);
    }

    /**
     * Returns -1 with no offline URL or no known task, else 1 finished, 0 downloading, 2 failed;
     * with the built-in voice enabled, "xiaofeng" counts as finished.
     */
    public int getDownloadState(Anchor anchor) {
        if (anchor == null || TextUtils.isEmpty(anchor.absoluteOffLineUrl())) {
            return -1;
        }

        if (ConfigFlags.isBuiltInVoiceEnabled()) {
            if ("xiaofeng".equals(anchor.getIdentifier())) {
                return 1;
            }
        }

        // The local package is <identifier>.jet in the voice directory, e.g. "xiaofeng.jet".
        String fileUrl = anchor.getIdentifier() + ".jet";
        File fileDir = new File(ChapterFileStore.getInstance().getVoiceDir(), "");
        File file = new File(fileDir, fileUrl);
        DownloadTask task2 = DownloadTaskManager.getInstance(HMApp.getApp()).getDownloadingTask(anchor.absoluteOffLineUrl());//根据url判断
        // A state is reported only when the file exists and the manager has a task for this URL;
        // other task states fall through to -1.
        if (file.exists() && task2 != null) {
            if (task2.getDownloadState() == DownloadState.FINISHED) {
                return 1;
            }
            if (task2.getDownloadState() == DownloadState.DOWNLOADING) {
                return 0;
            }
            if (task2.getDownloadState() == DownloadState.FAILED) {
                return 2;
            }
        }
        return -1;
    }

    /**
     * Does nothing for a null anchor, a missing URL or identifier, or a download already running
     * or finished.
     */
    public void startDownload(Anchor anchor) {
        if (anchor == null || TextUtils.isEmpty(anchor.absoluteOffLineUrl()) || TextUtils.isEmpty(anchor.getIdentifier())) {
            return;
        }

        int state = getDownloadState(anchor);
        if (state == 0 || state == 1) {
            return;
        }
        String fileUrl = anchor.getIdentifier() + ".jet";
        File fileDir = new File(ChapterFileStore.getInstance().getVoiceDir(), "");
        File file = new File(fileDir, fileUrl);
        DownloadTask task2 = DownloadTaskManager.getInstance(HMApp.getApp()).getDownloadingTask(anchor.absoluteOffLineUrl());//根据url判断
        // Without a task for the URL a new one is created for the .jet file; otherwise the
        // existing task, e.g. a failed one, is continued.
        if (task2 == null) {
            DownloadTask task3 = new DownloadTask(anchor.absoluteOffLineUrl(), fileDir.getAbsolutePath(), fileUrl, fileUrl, anchor.absoluteAvatar());
            DownloadTaskManager.getInstance(HMApp.getApp()).startDownload(task3);
        } else {
            DownloadTaskManager.getInstance(HMApp.getApp()).continueDownload(task2);
        }
    }

    /**
     * Keeps the anchor as the listening voice: the identifier, effect and engine that AnchorLoader
     * reads when it picks the voice.
     */
    public void selectAnchor(Anchor anchor) {
        PreferenceUtils.getInstance().putString("anchor_identifier", anchor.getIdentifier());
        PreferenceUtils.getInstance().putInt("effect", anchor.getEffect());
        PreferenceUtils.getInstance().putString("engine_type", anchor.isOffLine() ? "local" : "cloud");
    }
}
