package com.iflytek.lab.net;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.Logging;

class RequestManager$8
  implements Runnable
{
  final RequestManager this$0;
  final Exception val$e;
  final ActionCallback val$callback;

  /**
   * Converts any exception thrown while handling the response into an IflyException. onFinish is
   * posted separately by handleResponse.
   */
  RequestManager$8(RequestManager manager, Exception e, ActionCallback callback)
  {
    this.this$0 = manager;
    this.val$e = e;
    this.val$callback = callback;
  }

  public void run()
  {
    IflyException exception = IflyException.getException(this.val$e);
    Logging.d("RequestManager", exception.toString());
    this.val$callback.onFailure(exception);
  }
}
