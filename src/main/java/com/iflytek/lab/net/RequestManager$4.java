package com.iflytek.lab.net;

import com.iflytek.lab.callback.ActionCallback;

class RequestManager$4
  implements Runnable
{
  final RequestManager this$0;
  final ActionCallback val$callback;

  /**
   * Used when the answer has no data node: the request succeeded with no result, so onResponse
   * gets null.
   */
  RequestManager$4(RequestManager manager, ActionCallback callback)
  {
    this.this$0 = manager;
    this.val$callback = callback;
  }

  public void run()
  {
    this.val$callback.onResponse(null);
  }
}
