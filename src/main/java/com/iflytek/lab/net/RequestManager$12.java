package com.iflytek.lab.net;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.R;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

class RequestManager$12
  implements Runnable
{
  final RequestManager this$0;
  final ActionCallback val$callback;

  /**
   * Used when reading the status or message nodes throws, and reports the fixed code "-2000".
   */
  RequestManager$12(RequestManager manager, ActionCallback callback)
  {
    this.this$0 = manager;
    this.val$callback = callback;
  }

  public void run()
  {
    IflyException exception = new IflyException("-2000", IflyApplication.getApp().getString(R.string.response_structure_err));
    this.val$callback.onFailure(exception);
  }
}
