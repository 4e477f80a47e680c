/*
 * Forwards a click to increaseFontSize on its ReadMenuView_. ReadMenuView_ attaches it to the view
 * with id btn_font_increase.
 */
package com.alnedex.hmreader.common.widget;

class ReadMenuFontIncreaseClickListener implements android.view.View.OnClickListener {
  final ReadMenuView_ readMenuView_;

  ReadMenuFontIncreaseClickListener(ReadMenuView_ readMenuView_) {
    this.readMenuView_ = readMenuView_;
  }

  @Override
  public void onClick(android.view.View view) {
    this.readMenuView_.increaseFontSize();
  }
}
