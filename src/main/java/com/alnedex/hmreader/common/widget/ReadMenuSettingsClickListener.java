/*
 * Holds the menu view it was built with and forwards every click, from whichever view, to that
 * view's showFontPanel.
 */
package com.alnedex.hmreader.common.widget;

/**
 * Sends clicks on the settings button to ReadMenuView_.showFontPanel.
 */
class ReadMenuSettingsClickListener implements android.view.View.OnClickListener {
  final ReadMenuView_ readMenuView_;

  ReadMenuSettingsClickListener(ReadMenuView_ readMenuView_) {
    this.readMenuView_ = readMenuView_;
  }

  @Override
  public void onClick(android.view.View view) {
    this.readMenuView_.showFontPanel();
  }
}
