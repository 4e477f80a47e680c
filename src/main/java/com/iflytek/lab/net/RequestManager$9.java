package com.iflytek.lab.net;

import com.iflytek.lab.callback.ActionCallback;

class RequestManager$9
  implements Runnable
{
  final RequestManager this$0;
  final ActionCallback val$callback;

  /**
   * Posted last by handleResponse, so it runs after every other callback posted for that response.
   */
  RequestManager$9(RequestManager manager, ActionCallback callback)
  {
    this.this$0 = manager;
    this.val$callback = callback;
  }

  public void run()
  {
    this.val$callback.onFinish();
  }
}
