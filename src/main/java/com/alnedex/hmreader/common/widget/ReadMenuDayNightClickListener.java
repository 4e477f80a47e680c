/*
 * A click listener that calls toggleNightMode on its ReadMenuView_. ReadMenuView_ attaches it to
 * the btn_day_night_mode view.
 */
package com.alnedex.hmreader.common.widget;

class ReadMenuDayNightClickListener implements android.view.View.OnClickListener {
  final ReadMenuView_ readMenuView_;

  ReadMenuDayNightClickListener(ReadMenuView_ readMenuView_) {
    this.readMenuView_ = readMenuView_;
  }

  @Override
  public void onClick(android.view.View view) {
    this.readMenuView_.toggleNightMode();
  }
}
