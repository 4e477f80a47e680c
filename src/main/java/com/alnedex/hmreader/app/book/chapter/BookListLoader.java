/*
 * Loads one page of books from BookApiClient, using the paging state and the result callback
 * inherited from ListDataLoader.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.callback.ActionCallback;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.book.model.BookApiClient;
import com.alnedex.hmreader.common.base.BaseCallback;
import com.alnedex.hmreader.common.base.ListDataLoader;

import java.util.List;

public class BookListLoader extends ListDataLoader<Book> {

  private BookApiClient bookModel;

  public BookListLoader(BaseCallback<Book> callback) {
    super(callback);
    bookModel = new BookApiClient();
  }

  /**
   * Only delegates; the base class's callback handles the result.
   */
  @Override
  protected ActionCallback<List<Book>> createCallback() {
    return super.createCallback();
  }

  public void loadBooks() {
    // Page index and size come from the inherited pager, and each call creates a new callback.
    bookModel.getBookList(pager.getPageIndex(), pager.getPageSize(), createCallback());
  }


}
