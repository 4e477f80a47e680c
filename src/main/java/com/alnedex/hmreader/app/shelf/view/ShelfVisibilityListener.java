/*
 * A single callback reporting the shelf's visibility as a boolean.
 */
package com.alnedex.hmreader.app.shelf.view;

public interface ShelfVisibilityListener {

    void onShelfVisible(boolean visible);
}
