/*
 * Forwards a click to decreaseFontSize on its ReadMenuView_. ReadMenuView_ attaches it to the view
 * with id btn_font_decrease.
 */
package com.alnedex.hmreader.common.widget;

class ReadMenuFontDecreaseClickListener implements android.view.View.OnClickListener {
  final ReadMenuView_ readMenuView_;

  ReadMenuFontDecreaseClickListener(ReadMenuView_ readMenuView_) {
    this.readMenuView_ = readMenuView_;
  }

  @Override
  public void onClick(android.view.View view) {
    this.readMenuView_.decreaseFontSize();
  }
}
