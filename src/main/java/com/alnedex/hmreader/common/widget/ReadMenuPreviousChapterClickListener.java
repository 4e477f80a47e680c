/*
 * Forwards a click to onPrevChapterClicked on its ReadMenuView_. ReadMenuView_ attaches it to the
 * btn_previous_chapter view.
 */
package com.alnedex.hmreader.common.widget;

class ReadMenuPreviousChapterClickListener implements android.view.View.OnClickListener {
  final ReadMenuView_ readMenuView_;

  ReadMenuPreviousChapterClickListener(ReadMenuView_ readMenuView_) {
    this.readMenuView_ = readMenuView_;
  }

  @Override
  public void onClick(android.view.View view) {
    this.readMenuView_.onPrevChapterClicked();
  }
}
