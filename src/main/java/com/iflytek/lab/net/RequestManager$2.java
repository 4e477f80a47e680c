package com.iflytek.lab.net;

import com.iflytek.lab.callback.ActionCallback;

class RequestManager$2
  implements Runnable
{
  final RequestManager this$0;
  final ActionCallback val$callback;
  final String val$data;

  /**
   * Delivers the whole body of an enveloped answer whose status is "0000", before its result.
   */
  RequestManager$2(RequestManager manager, ActionCallback callback, String data)
  {
    this.this$0 = manager;
    this.val$callback = callback;
    this.val$data = data;
  }

  public void run()
  {
    this.val$callback.onRawResponse(this.val$data);
  }
}
