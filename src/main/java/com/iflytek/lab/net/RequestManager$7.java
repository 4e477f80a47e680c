package com.iflytek.lab.net;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.R;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.Logging;

import okhttp3.Response;

class RequestManager$7
  implements Runnable
{
  final RequestManager this$0;
  final Response val$response;
  final ActionCallback val$callback;

  /**
   * Handles non-2xx HTTP responses. The HTTP status code becomes the error code, and it is also
   * formatted into the localized message.
   */
  RequestManager$7(RequestManager manager, Response response, ActionCallback callback)
  {
    this.this$0 = manager;
    this.val$response = response;
    this.val$callback = callback;
  }

  public void run()
  {
    String code = String.valueOf(this.val$response.code());
    String message = IflyApplication.getApp().getString(R.string.response_err, Integer.valueOf(this.val$response.code()));
    IflyException exception = new IflyException(code, message);
    Logging.d("RequestManager", exception.toString());
    this.val$callback.onFailure(exception);
  }
}
