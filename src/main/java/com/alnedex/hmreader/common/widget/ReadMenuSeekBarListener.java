/*
 * Passes each event of the chapter seek bar unchanged to the matching ReadMenuView_ method:
 * progress changes with their fromUser flag, touch start and touch stop. Nothing is filtered here,
 * so programmatic progress changes also reach onChapterProgressChanged, with fromUser false.
 */
package com.alnedex.hmreader.common.widget;

class ReadMenuSeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {
  final ReadMenuView_ readMenuView_;

  ReadMenuSeekBarListener(ReadMenuView_ readMenuView_) {
    this.readMenuView_ = readMenuView_;
  }

  @Override
  public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
    this.readMenuView_.onChapterProgressChanged(seekBar, progress, fromUser);
  }

  @Override
  public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
    this.readMenuView_.onChapterSeekStart(seekBar);
  }

  @Override
  public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
    this.readMenuView_.onChapterSeekStop(seekBar);
  }
}
