package com.alnedex.hmreader.app.share.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.alnedex.hmreader.common.config.ApiUrls;
import com.alnedex.hmreader.app.share.bean.ShareInfo;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.StringUtils;

/**
 * Shares a book or an article through the system's share intent, sent to the target's app (WeChat,
 * QQ, Qzone, Weibo); when that app is missing, the system's chooser offers the other apps.
 */
public class ShareHelper {

    static final String WECHAT = "com.tencent.mm";
    static final String WECHAT_MOMENTS = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    static final String QQ = "com.tencent.mobileqq";
    static final String QZONE = "com.qzone";
    static final String SINA = "com.sina.weibo";

    private final Context context;
    private ShareInfo shareInfo = new ShareInfo();

    public ShareHelper(Context context) {
        this.context = context;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    /**
     * The page of the shared book or article; an article with recorded audio shares its audio.
     */
    public String getShareLink() {
        // A blank audio link counts as none, so the article page is shared instead. Books never
        // share audio, even when a link is set.
        if (shareInfo.getShareType() == 2 && !StringUtils.isBlank(shareInfo.getShareAudioLink())) {
            return shareInfo.getShareAudioLink();
        }
        String page = shareInfo.getShareType() == 2 ? "pages/article.html?articleId=" : "pages/book.html?bookId=";
        // A null id gives a link that ends right after "articleId=" or "bookId=".
        return ApiUrls.toAbsoluteUrl(page + (shareInfo.getShareId() == null ? "" : shareInfo.getShareId()));
    }

    public void shareToMoments() {
        share(WECHAT, WECHAT_MOMENTS);
    }

    public void shareToWechat() {
        share(WECHAT, null);
    }

    public void shareToQq() {
        share(QQ, null);
    }

    public void shareToQzone() {
        share(QZONE, null);
    }

    public void shareToSina() {
        share(SINA, null);
    }

    /**
     * The title, the text (a book's author is named) and the link, as plain text.
     */
    String buildText() {
        StringBuilder text = new StringBuilder();
        if (!StringUtils.isBlank(shareInfo.getShareTitle())) {
            text.append(shareInfo.getShareTitle());
        }
        // The author is appended even when the title is blank. Title "A" with author "B" gives "A
        // / B"; with no title it gives " / B".
        if (!StringUtils.isBlank(shareInfo.getShareBookAuthor())) {
            text.append(" / ").append(shareInfo.getShareBookAuthor());
        }
        if (!StringUtils.isBlank(shareInfo.getShareText())) {
            text.append('\n').append(shareInfo.getShareText());
        }
        // The link always comes last on its own line. When title, author and text are all blank,
        // the result starts with a newline.
        return text.append('\n').append(getShareLink()).toString();
    }

    void share(String packageName, String activityName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareInfo.getShareTitle());
        intent.putExtra(Intent.EXTRA_TEXT, buildText());
        // The component or package is set only when the target app is installed. Otherwise the
        // chooser lists every app that accepts plain text.
        if (IflyHelper.isInstalled(context, packageName)) {
            if (activityName != null) {
                // Moments needs its own activity. The other targets let the app pick its activity.
                intent.setComponent(new ComponentName(packageName, activityName));
            } else {
                intent.setPackage(packageName);
            }
        } else {
            intent = Intent.createChooser(intent, shareInfo.getShareTitle());
        }
        // Required because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
