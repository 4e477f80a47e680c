/*
 * Maps the recommendation request's lifecycle onto the loader's listener: onShow at start, onHide
 * at finish, results and errors in between. The listener is read from the owner on each call.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.TextBooksRecommendedInfo;

class RecommendCallback extends ActionCallback<TextBooksRecommendedInfo> {

  final RecommendLoader owner;

  RecommendCallback(RecommendLoader loader) {
    owner = loader;
  }

  @Override
  public void onStart() {
    if (owner.listener != null)
      owner.listener.onShow();
  }

  @Override
  public void onRawResponse(String rawResponse) {}

  @Override
  public void onResponse(TextBooksRecommendedInfo response) {
    deliverRecommended(response);
  }

  public void deliverRecommended(TextBooksRecommendedInfo info) {
    // A null result produces no callback at all.
    if (owner.listener != null && info != null)
      owner.listener.onRecommendedLoaded(info);
  }

  @Override
  public void onFailure(IflyException exception) {
    if (owner.listener != null)
      owner.listener.onError(exception);
  }

  @Override
  public void onFinish() {
    if (owner.listener != null)
      owner.listener.onHide();
  }
}
