package com.iflytek.lab.net;

import com.iflytek.lab.callback.ActionCallback;

class RequestManager$3
  implements Runnable
{
  final RequestManager this$0;
  final ActionCallback val$callback;
  final Object val$result;

  /**
   * Delivers the parsed result of the data node.
   */
  RequestManager$3(RequestManager manager, ActionCallback callback, Object result)
  {
    this.this$0 = manager;
    this.val$callback = callback;
    this.val$result = result;
  }

  public void run()
  {
    this.val$callback.onResponse(this.val$result);
  }
}
