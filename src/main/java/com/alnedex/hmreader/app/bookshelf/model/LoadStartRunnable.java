/*
 * Runs onStart on the callback held by the given BookLoadRunnable.
 */
package com.alnedex.hmreader.app.bookshelf.model;

class LoadStartRunnable implements Runnable {
    final BookLoadRunnable task;

    LoadStartRunnable(BookLoadRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onStart();
    }
}
