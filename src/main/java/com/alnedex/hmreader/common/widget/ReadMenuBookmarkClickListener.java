/*
 * Holds the menu view it was built with and forwards every click, from whichever view, to that
 * view's onBookmarkClicked.
 */
package com.alnedex.hmreader.common.widget;

/**
 * Sends clicks on the bookmark button to ReadMenuView_.onBookmarkClicked.
 */
class ReadMenuBookmarkClickListener implements android.view.View.OnClickListener {
  final ReadMenuView_ readMenuView_;

  ReadMenuBookmarkClickListener(ReadMenuView_ readMenuView_) {
    this.readMenuView_ = readMenuView_;
  }

  @Override
  public void onClick(android.view.View view) {
    this.readMenuView_.onBookmarkClicked();
  }
}
