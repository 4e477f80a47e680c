/*
 * Forwards a click to onFontPanelClicked on its ReadMenuView_. ReadMenuView_ attaches it to the
 * view with id btn_listen.
 */
package com.alnedex.hmreader.common.widget;

class ReadMenuListenClickListener implements android.view.View.OnClickListener {
  final ReadMenuView_ readMenuView_;

  ReadMenuListenClickListener(ReadMenuView_ readMenuView_) {
    this.readMenuView_ = readMenuView_;
  }

  @Override
  public void onClick(android.view.View view) {
    this.readMenuView_.onFontPanelClicked();
  }
}
