package com.iflytek.lab.net;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class RequestManager$1
  implements Callback
{
  final RequestManager this$0;
  final Request val$request;

  /**
   * OkHttp's callback for an enqueued request; both methods run on OkHttp's thread.
   */
  RequestManager$1(RequestManager manager, Request request)
  {
    this.this$0 = manager;
    this.val$request = request;
  }

  public void onFailure(Call call, IOException e)
  {
    this.this$0.handleFailure(this.val$request, e);
  }

  public void onResponse(Call call, Response response)
  {
    this.this$0.handleResponse(this.val$request, response);
  }
}
