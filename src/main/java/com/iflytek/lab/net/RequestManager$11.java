package com.iflytek.lab.net;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

class RequestManager$11
  implements Runnable
{
  final RequestManager this$0;
  final String val$code;
  final String val$message;
  final ActionCallback val$callback;

  /**
   * Reports a business status other than "0000". onFinish is not called here because
   * handleResponse posts it separately.
   */
  RequestManager$11(RequestManager manager, String code, String message, ActionCallback callback)
  {
    this.this$0 = manager;
    this.val$code = code;
    this.val$message = message;
    this.val$callback = callback;
  }

  public void run()
  {
    IflyException exception = new IflyException(this.val$code, this.val$message);
    this.val$callback.onFailure(exception);
  }
}
