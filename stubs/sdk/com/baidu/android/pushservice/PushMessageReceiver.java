package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu push SDK's receiver. No push server is reached; a message is an intent sent to the
 * app's subclass (by a test or adb), which this class hands to the matching callback:
 * <ul>
 * <li>{@link #ACTION_MESSAGE}: extras "message", "custom_content" to onMessage;</li>
 * <li>{@link #ACTION_NOTIFICATION_ARRIVED} / {@link #ACTION_NOTIFICATION_CLICKED}: extras "title",
 * "description", "custom_content" to onNotificationArrived / onNotificationClicked;</li>
 * <li>{@link #ACTION_METHOD}: the answer to a request, extra "method" ("bind", "unbind", "set_tags", "del_tags"
 * or "list_tags") with "error_code" (int), "request_id", and "app_id", "user_id", "channel_id" (bind) or the
 * string lists "tags", "failed_tags".</li>
 * </ul>
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_NOTIFICATION_ARRIVED = "com.baidu.android.pushservice.action.notification.ARRIVED";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.baidu.android.pushservice.action.notification.CLICK";
    public static final String ACTION_METHOD = "com.baidu.android.pushservice.action.RECEIVE";

    public abstract void onBind(Context context, int errorCode, String appId, String userId, String channelId,
                                String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags,
                                   List<String> failedTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags,
                                   List<String> failedTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description,
                                               String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description,
                                               String customContentString);

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String custom = intent.getStringExtra("custom_content");
        if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra("message"), custom);
        } else if (ACTION_NOTIFICATION_ARRIVED.equals(action)) {
            onNotificationArrived(context, intent.getStringExtra("title"), intent.getStringExtra("description"), custom);
        } else if (ACTION_NOTIFICATION_CLICKED.equals(action)) {
            onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"), custom);
        } else if (ACTION_METHOD.equals(action)) {
            int code = intent.getIntExtra("error_code", 0);
            String requestId = intent.getStringExtra("request_id");
            List<String> tags = list(intent, "tags");
            String method = String.valueOf(intent.getStringExtra("method"));
            switch (method) {
                case "bind":
                    onBind(context, code, intent.getStringExtra("app_id"), intent.getStringExtra("user_id"),
                            intent.getStringExtra("channel_id"), requestId);
                    break;
                case "unbind":
                    onUnbind(context, code, requestId);
                    break;
                case "set_tags":
                    onSetTags(context, code, tags, list(intent, "failed_tags"), requestId);
                    break;
                case "del_tags":
                    onDelTags(context, code, tags, list(intent, "failed_tags"), requestId);
                    break;
                case "list_tags":
                    onListTags(context, code, tags, requestId);
                    break;
                default:
                    break;
            }
        }
    }

    private static List<String> list(Intent intent, String name) {
        ArrayList<String> values = intent.getStringArrayListExtra(name);
        return values != null ? values : new ArrayList<String>();
    }
}
