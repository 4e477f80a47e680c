package com.alnedex.hmreader.common.widget;

/**
 * Sends clicks on the font name to ReadMenuView_.onOnlineFontClicked, which opens the font dialog.
 */
class ReadMenuChangeFontClickListener implements android.view.View.OnClickListener {
  /**
   * The menu every click is forwarded to.
   */
  final ReadMenuView_ readMenuView_;

  ReadMenuChangeFontClickListener(ReadMenuView_ readMenuView_) {
    this.readMenuView_ = readMenuView_;
  }

  @Override
  public void onClick(android.view.View view) {
    // The clicked view is ignored; the menu opens the dialog.
    this.readMenuView_.onOnlineFontClicked();
  }
}
