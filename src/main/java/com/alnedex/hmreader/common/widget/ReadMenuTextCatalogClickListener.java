/*
 * Forwards a click to onCatalogClicked on its ReadMenuView_. ReadMenuView_ attaches it to the view
 * with id btn_text_catalog.
 */
package com.alnedex.hmreader.common.widget;

class ReadMenuTextCatalogClickListener implements android.view.View.OnClickListener {
  final ReadMenuView_ readMenuView_;

  ReadMenuTextCatalogClickListener(ReadMenuView_ readMenuView_) {
    this.readMenuView_ = readMenuView_;
  }

  @Override
  public void onClick(android.view.View view) {
    this.readMenuView_.onCatalogClicked();
  }
}
