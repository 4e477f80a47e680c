package com.iflytek.lab.net;

import com.iflytek.lab.callback.ActionCallback;

class RequestManager$5
  implements Runnable
{
  final RequestManager this$0;
  final ActionCallback val$callback;
  final String val$result;

  /**
   * Delivers the unparsed body for non-enveloped responses; it is always posted before
   * RequestManager$6.
   */
  RequestManager$5(RequestManager manager, ActionCallback callback, String result)
  {
    this.this$0 = manager;
    this.val$callback = callback;
    this.val$result = result;
  }

  public void run()
  {
    this.val$callback.onRawResponse(this.val$result);
  }
}
