package com.alnedex.hmreader.app.bookshelf.model;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the legacy info files newest first, as the shelf lists the most recently read book first.
 */
class BookFileComparator implements Comparator<File> {
    final BookShelfModel model;

    BookFileComparator(BookShelfModel model) {
        this.model = model;
    }

    @Override
    public int compare(File a, File b) {
        // b before a, so the later lastModified sorts first. Long.compare also avoids the overflow
        // of subtracting two longs.
        return Long.compare(b.lastModified(), a.lastModified());
    }
}
