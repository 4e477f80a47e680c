package com.iflytek.lab.net;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.IflyHelper;

import java.io.IOException;

class RequestManager$10
  implements Runnable
{
  final RequestManager this$0;
  final Exception val$e;
  final ActionCallback val$callback;
  final Request val$request;

  /**
   * Failure runnable for transport errors; here onFinish is called in this runnable rather than
   * posted separately.
   */
  RequestManager$10(RequestManager manager, Exception e, ActionCallback callback, Request request)
  {
    this.this$0 = manager;
    this.val$e = e;
    this.val$callback = callback;
    this.val$request = request;
  }

  public void run()
  {
    // 请求被取消时不回调
    if ((this.val$e instanceof IOException) && ("Canceled".equals(this.val$e.getMessage()))) {
      Log.d("RequestManager", "用户取消了");
    } else {
      IflyException exception = IflyException.getException(this.val$e);
      this.val$callback.onFailure(exception);
      this.val$callback.onFinish();
      String url = this.val$request.getUrl();
      // 发送网络不可用广播
      if ((!IflyHelper.isConnectNetwork(IflyApplication.getApp())) && (!url.contains("/content/errCorrection")))
        LocalBroadcastManager.getInstance(IflyApplication.getApp()).sendBroadcast(new Intent("com.iflytek.ggread.action.NETWORK_NOT_AVAILABLE"));
    }
  }
}
