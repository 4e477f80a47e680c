/*
 * Forwards a click to onMoreClicked on its ReadMenuView_. ReadMenuView_ attaches it to the view
 * with id btn_more.
 */
package com.alnedex.hmreader.common.widget;

class ReadMenuMoreClickListener implements android.view.View.OnClickListener {
  final ReadMenuView_ readMenuView_;

  ReadMenuMoreClickListener(ReadMenuView_ readMenuView_) {
    this.readMenuView_ = readMenuView_;
  }

  @Override
  public void onClick(android.view.View view) {
    this.readMenuView_.onMoreClicked();
  }
}
