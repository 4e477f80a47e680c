/*
 * Forwards a click to onDownloadClicked on its ReadMenuView_. ReadMenuView_ attaches it to the
 * view with id btn_download.
 */
package com.alnedex.hmreader.common.widget;

class ReadMenuDownloadClickListener implements android.view.View.OnClickListener {
  final ReadMenuView_ readMenuView_;

  ReadMenuDownloadClickListener(ReadMenuView_ readMenuView_) {
    this.readMenuView_ = readMenuView_;
  }

  @Override
  public void onClick(android.view.View view) {
    this.readMenuView_.onDownloadClicked();
  }
}
