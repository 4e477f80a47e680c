package com.iflytek.lab.net;

import com.iflytek.lab.callback.ActionCallback;

class RequestManager$6
  implements Runnable
{
  final RequestManager this$0;
  final ActionCallback val$callback;
  final String val$finalData;

  /**
   * Delivers the same body through onResponse, right after RequestManager$5 has delivered it
   * through onRawResponse.
   */
  RequestManager$6(RequestManager manager, ActionCallback callback, String finalData)
  {
    this.this$0 = manager;
    this.val$callback = callback;
    this.val$finalData = finalData;
  }

  public void run()
  {
    this.val$callback.onResponse(this.val$finalData);
  }
}
