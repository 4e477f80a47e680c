/*
 * Runs onFinish on the callback held by the given BookLoadRunnable.
 */
package com.alnedex.hmreader.app.bookshelf.model;

class LoadFinishRunnable implements Runnable {
    final BookLoadRunnable task;

    LoadFinishRunnable(BookLoadRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onFinish();
    }
}
