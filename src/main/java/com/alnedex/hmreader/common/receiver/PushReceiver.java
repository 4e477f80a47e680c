/*
 * Handles Baidu push callbacks. Bind and tag callbacks only log or do nothing. When a notification
 * arrives, its custom JSON is parsed into a PushMessageInfo and saved. When one is clicked, the
 * same JSON is routed by msgType to a book page, an article or a web page. Parse errors in either
 * path are printed and swallowed, so a bad payload saves or opens nothing.
 */
package com.alnedex.hmreader.common.receiver;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.article.controller.ArticleNavigator;
import com.alnedex.hmreader.app.bean.PushMessageInfo;
import com.alnedex.hmreader.app.book.controller.BookDetailPage;
import com.alnedex.hmreader.app.common.controller.CommonNavigator;
import com.alnedex.hmreader.app.mine.model.UserMessageModel;

import java.util.List;

import org.json.JSONObject;

public class PushReceiver extends PushMessageReceiver {

    private final static String TAG = PushReceiver.class.getName();
    /**
     * Recreated on each notification arrival and used only for that one save.
     */
    UserMessageModel userMessageModel;

    /**
     * Ignores the bind result and its error code entirely.
     */
    @Override
    public void onBind(Context context, int errcode, String appid,
                       String userid, String channelid, String requestid) {
    }

    @Override
    public void onUnbind(Context arg0, int arg1, String arg2) {
        Logging.d(TAG, "onUnbind");
    }

    @Override
    public void onSetTags(Context arg0, int arg1, List<String> arg2,
                          List<String> arg3, String arg4) {
        Logging.d(TAG, "onSetTags");
    }

    @Override
    public void onDelTags(Context arg0, int arg1, List<String> arg2,
                          List<String> arg3, String arg4) {
        Logging.d(TAG, "onDelTags");
    }

    @Override
    public void onListTags(Context arg0, int arg1, List<String> arg2, String arg3) {
        Logging.d(TAG, "onListTags");
    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        Logging.d(TAG, "onMessage" + customContentString);
    }

    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {

        Logging.d(TAG, title + " onNotificationClicked " + description + "  s2  " + customContentString);

        try {
            // Malformed or absent JSON throws here and is caught below, so the click opens
            // nothing.
            JSONObject customObj = new JSONObject(customContentString);

            // 书籍
            String msg = "1";
            String articleMsg = "2";
            // optString returns an empty string for a missing key, so mmsgType is never null here.
            // For example, msgType "1" opens a book, "2" opens an article, and "" or "3" falls
            // through to the web-page branch.
            String mmsgType = customObj.optString("msgType");
            if (mmsgType.equals(msg)) {
                String mbookID = customObj.optString("id");

                // The book id is read from the same "id" key that the article branch uses.
                BookDetailPage.openBookDetailInNewTask(context, mbookID);
            }
            // 文章
            else if (mmsgType.equals(articleMsg)) {
                ArticleNavigator.openArticle(context, customObj.optString("id"));
            }
            // 跳转html
            else{
                // A missing webUrl or title reaches the page as an empty string.
                CommonNavigator.openWebPage(context,customObj.optString("webUrl"),customObj.optString("title"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 接收通知到达的函数。
    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {
        Logging.d(TAG, title + " onNotificationArrived " + description + " ----------JSON ------------ " + customContentString);
        // A fresh model is built per notification rather than reused across calls.
        userMessageModel = new UserMessageModel();
        try {
            // Each field is read with optString, so absent keys are stored as empty strings
            // instead of failing the save.
            JSONObject itemJson = new JSONObject(customContentString);
            PushMessageInfo pushMessageInfo = new PushMessageInfo();
            pushMessageInfo.setMsgId(itemJson.optString("id"));
            pushMessageInfo.setMsgTitle(itemJson.optString("title"));
            pushMessageInfo.setMsgCover(itemJson.optString("coverUrl"));
            pushMessageInfo.setMsghtml(itemJson.optString("webUrl"));
            pushMessageInfo.setMsgType(itemJson.optString("msgType"));
            pushMessageInfo.setMsgTime(itemJson.optString("msgTime"));
            pushMessageInfo.setMsgContent(itemJson.optString("msgContent"));
            // Saved on arrival, before any click, so stored messages include notifications the
            // user never opened.
            userMessageModel.save(pushMessageInfo);
        } catch (Exception e) {
            // A parse failure leaves nothing saved for this notification.
            e.printStackTrace();
        }
    }
}
