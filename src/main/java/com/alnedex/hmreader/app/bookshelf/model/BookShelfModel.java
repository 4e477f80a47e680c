/*
 * Shelf data access for the bookshelf screen. It reads books from the shared BookManager store,
 * imports legacy books from an older SQLite table and from .info files in the book-info folder,
 * and sends shelf, update, progress and sync requests through RequestManager. Both legacy readers
 * can return null instead of an empty list, so callers must check for null. They fill every field
 * their source lacks with an empty or zero value. Progress sync builds indexed form parameters and
 * sends nothing when there are no books.
 */
package com.alnedex.hmreader.app.bookshelf.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookUpdateInfoWrapper;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.cache.BookManager;
import com.alnedex.hmreader.common.config.ApiUrls;
import com.alnedex.hmreader.common.parser.BookInfoParser;
import com.alnedex.hmreader.common.parser.BookListParser;
import com.alnedex.hmreader.common.parser.BookUpdateInfoParser;
import com.alnedex.hmreader.common.parser.SyncBookParser;
import com.alnedex.hmreader.common.storage.ChapterFileStore;
import com.alnedex.hmreader.common.util.UserSession;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 文件描述：书架页Model
 * </pre>
 */

public class BookShelfModel
{

  /**
   * Shared book store. BookLoadRunnable reads it through package access, and buildProgressParams
   * falls back to it when given no books.
   */
  BookManager bookStore = BookManager.getInstance();

  /**
   * 加载书架数据。
   *
   * @param callback
   *          回调
   */
  public void loadBooksAsync(ActionCallback<List<Book>> callback) {
    // Returns at once. The read runs on CommonExecutor, and results reach the callback on the UI
    // thread.
    CommonExecutor.execute(new BookLoadRunnable(this,callback));
  }

  /**
   * 加载书架数据。
   */
  public List<Book> loadBooksFromDatabase() {
    // Stays null if the database cannot be opened or the query throws before the list is made. A
    // table with no rows gives an empty list.
    List<Book> books = null;

    Log.d("aaa", "开始调用getDatebaseBookInfo");

    long startTime = System.currentTimeMillis();

    SQLiteDatabase mDataBase = HMApp.getApp()
        .openOrCreateDatabase("iflytek.db", Context.MODE_PRIVATE, null);
    if (mDataBase != null) {
      Cursor cursor = null;
      try {
        // Reads every row and column of the GuGuBook table, with no filter and no ordering.
        cursor = mDataBase.query("GuGuBook", null, null, null, null, null,
            null, null);
        if (cursor != null) {
          books = new ArrayList<Book>();

          Book bean;
          while (cursor.moveToNext()) {

            bean = new Book();
            bean.setName(cursor.getString(cursor
                .getColumnIndex("contentname")));
            bean.setCoverUrl(cursor.getString(cursor
                .getColumnIndex("coverurl")));
            // The legacy content ID gets a "jz_" prefix, so contentid 123 becomes "jz_123".
            // fetchSyncedBook and renameBookFile remove it again.
            bean.setBookId("jz_"
                + cursor.getString(cursor.getColumnIndex("contentid")));

            try {
              int readTypeValue = -1;
              // listenlasttime takes precedence over readtype: 0 means text reading, and any other
              // value means TTS. If neither column exists, the read type keeps the Book default.
              if ((readTypeValue = cursor.getColumnIndex("listenlasttime")) != -1) {
                if (cursor.getInt(readTypeValue) == 0) {
                  bean.setReadType(Book.BOOK_READ_TYPE_READ);
                } else {
                  bean.setReadType(Book.BOOK_READ_TYPE_TTS);
                }

              } else if ((readTypeValue = cursor.getColumnIndex("readtype")) != -1) {

                String type = cursor.getString(readTypeValue);
                // readtype "1", "2" and "3" map to read, TTS and audio. Any other value, including
                // null, falls back to read.
                if ("1".equals(type)) {
                  bean.setReadType(Book.BOOK_READ_TYPE_READ);
                } else if ("2".equals(type)) {
                  bean.setReadType(Book.BOOK_READ_TYPE_TTS);
                } else if ("3".equals(type)) {
                  bean.setReadType(Book.BOOK_READ_TYPE_AUDIO);
                } else {
                  bean.setReadType(Book.BOOK_READ_TYPE_READ);
                }

              }
            } catch (Exception e) {
              // A failed column read also falls back to text reading.
              bean.setReadType(Book.BOOK_READ_TYPE_READ);
            }
            try {
              int lastTimeValue = -1;
              if ((lastTimeValue = cursor.getColumnIndex("nextreadtime")) != -1) {
                // 将上次阅读时间设置为书籍上次阅读时间
                bean.setLastReadTime(cursor.getLong(lastTimeValue));
              }
            } catch (Exception e) {

            }
            try {
              int readChapterValue = -1;
              if ((readChapterValue = cursor.getColumnIndex("chapterindex")) != -1) {
                bean.setReadTextChapterId(cursor.getInt(readChapterValue));
              }
            } catch (Exception e) {
            }


            try {
              // There is no index check here. If the read throws, the catch leaves the offset
              // unset.
              bean.setReadTextChapterOffset(cursor.getInt(cursor
                  .getColumnIndex("bookmarkoffset")));
            } catch (Exception e) {

            }
            int shelfShowValue = -1;
            // Only shelfshow == 1 is visible, and any other value hides the book. A table without
            // the column shows every book.
            if ((shelfShowValue = cursor.getColumnIndex("shelfshow")) != -1) {
              if (cursor.getInt(shelfShowValue) != 1) {
                bean.setVisibility(false);
              } else {
                bean.setVisibility(true);
              }
            } else {
              bean.setVisibility(true);
            }
            // Fields the legacy table does not have get empty strings, false or 0, so none are
            // left unset.
            bean.setDescription("");
            bean.setWords("");
            bean.setAuthorId("");
            bean.setAuthor("");
            bean.setHomePage(false);
            bean.setAnchorId("");
            bean.setAnchorId("");
            bean.setAnchor("");
            bean.setSerialStatus("");
            bean.setFirstCategoryId("");
            bean.setFirstCategory("");
            bean.setSecondCategoryId("");
            bean.setSecondCategory("");
            bean.setThirdCategoryId("");
            bean.setThirdCategory("");
            bean.setLatestChapterName("");
            bean.setLatestChapterId(0);
            bean.setUpdateTime("");
            bean.setChapterUpdateTime("");
            bean.setLatestChapterCount(0);
            bean.setHasAudio(false);
            bean.setAudioUpdateTime("");
            bean.setAudioLatestChapterCount(0);

            books.add(bean);
          }
          Log.d("aaa", "getDatebaseBookInfo: 关闭cursor");
          cursor.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Reached even when the row loop throws, because the catch above swallows the exception, so
      // the database is closed either way.
      mDataBase.close();
      Log.d("aaa", "getDatebaseBookInfo: 关闭db");
    }

    long endTime = System.currentTimeMillis();

    Logging.d("BookShelfModel",
        "查询矩阵数据库的书本信息 time： " + (endTime - startTime));

    Log.d("aaa", "调用getDatebaseBookInfo完成");
    return books;
  }

  /**
   * 删除矩阵数据库书本信息。
   */
  public void deleteDatabaseBooks() {

    try {
      Log.d("aaa", "开始调用deleteDataBasesBook");

      SQLiteDatabase mDataBase = HMApp.getApp().openOrCreateDatabase("iflytek.db", Context.MODE_PRIVATE, null);
      if (mDataBase != null) {
        // Drops the whole legacy table. A later loadBooksFromDatabase query then throws, is
        // caught, and that method returns null.
        mDataBase.execSQL("DROP TABLE " + "GuGuBook");
        Log.d("aaa", "deleteDataBasesBook: 关闭db");
        mDataBase.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    Log.d("aaa", "调用deleteDataBasesBook完成");

  }

  /**
   * 遍历文件夹获取书籍信息异步
   *
   * @param callback
   *          回调
   */
  public void loadBooksFromFolderAsync(ActionCallback<List<Book>> callback) {

    // Loading happens in FolderBooksLoader, which is started here with this model and the
    // callback.
    new FolderBooksLoader(this,callback).start();
  }

  /**
   * 遍历文件夹获取书籍信息
   *
   */
  public List<Book> loadBooksFromFolder() {

    long start = System.currentTimeMillis();

    // Stays null when the folder is missing, unreadable or empty. Directories, non-.info files and
    // files the parser rejects are skipped, so the list may still come back empty.
    List<Book> books = null;

    String folderName = ChapterFileStore.getInstance().getBookInfoDir();

    File file = new File(folderName);
    if (file.exists()) {
      File[] files = file.listFiles();
      // listFiles returns null when the path is not a readable directory.
      if (files != null && files.length > 0) {
        books = new ArrayList<Book>();
        // Files are parsed in the order BookFileComparator gives, and the resulting list keeps
        // that order.
        Arrays.sort(files, new BookFileComparator(this));
        for (File childFile : files) {
          if (!childFile.isDirectory()) {
            // 如果是info的结尾
            if (childFile.getName().endsWith(".info")) {
              // A null parse result skips the file.
              Book book = BookInfoParser.parse(null, childFile.getAbsolutePath());

              if (book != null) {
                book.setVisibility(true);
                book.setDescription("");
                book.setWords("");
                // Author and author ID from the .info file are kept, and only missing ones become
                // empty strings. Every other extra field is reset.
                if (book.getAuthor() == null)
                  book.setAuthor("");
                if (book.getAuthorId() == null)
                  book.setAuthorId("");
                book.setHomePage(false);
                book.setAnchorId("");
                book.setAnchorId("");
                book.setAnchor("");
                book.setSerialStatus("");
                book.setFirstCategoryId("");
                book.setFirstCategory("");
                book.setSecondCategoryId("");
                book.setSecondCategory("");
                book.setThirdCategoryId("");
                book.setThirdCategory("");
                book.setLatestChapterName("");
                book.setLatestChapterId(0);
                book.setUpdateTime("");
                book.setChapterUpdateTime("");
                book.setLatestChapterCount(0);
                book.setHasAudio(false);
                book.setAudioUpdateTime("");
                book.setAudioLatestChapterCount(0);
                books.add(book);
              }
            }

          }
        }
      }
    }

    long end = System.currentTimeMillis();

    Logging.d("BookShelfModel",
        "查询矩阵文件夹保存的书籍信息 time: " + (end - start));

    return books;
  }

  /**
   * 删除Book文件夹
   */
  public void deleteBookFolder() {

    try {
      String folderName = ChapterFileStore.getInstance().getBookInfoDir();

      File file = new File(folderName);
      // Deletes the whole book-info folder that loadBooksFromFolder reads. Any failure is printed
      // and ignored.
      if (file.exists()) {
        // 如果存在删除旧文件件
        FileUtils.delDir(file);

      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 异步遍历Book文件夹获取书籍
   *
   * @param callback
   *          回调
   */
  public void loadBookFilesAsync(ActionCallback<List<Book>> callback) {

    new BookFilesLoader(this, callback).start();

  }

  /**
   * 书籍入库。
   */
  public void saveBooks(List<Book> importBeans) {

    try {
      // Books whose ID BookManager already holds are skipped. A null list or a failure part-way
      // through ends the loop in the catch, and books saved before that stay saved.
      for (int i = 0; i < importBeans.size(); i++) {
        if (!BookManager.getInstance().hasBook(importBeans.get(i).getBookId())) {
          BookManager.getInstance().saveBook(importBeans.get(i));
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 将Book保存下来
   */
  public void saveBook(Book importBean) {

    try {
      // Both branches call saveBook, so the book is saved whether or not its ID is already
      // present.
      if (!BookManager.getInstance().hasBook(importBean.getBookId())) {
        BookManager.getInstance().saveBook(importBean);
      } else {
        BookManager.getInstance().saveBook(importBean);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 删除指定的书籍。
   */
  public void deleteBook(String bookId) {
   BookManager.getInstance().deleteBook(bookId);

  }

  /**
   * 获取书籍更新信息。
   */
  public void fetchBookUpdateInfo(String bookIds,
      ActionCallback<BookUpdateInfoWrapper> callback) {
    // An empty ID string sends no request.
    if (!"".equals(bookIds)) {
      RequestManager.getInstance().enqueue(Request.newInstance().get()
          .url(ApiUrls.getBookUpdateUrl()).addParams("bookIds", bookIds)
          .addParams("cs", UserSession.getInstance().getChargeSwitch())
          .parser(BookUpdateInfoParser.class).callback(callback));
    }
  }

  /**
   * 同步书架全部书籍的阅读进度
   *
   * @param callback
   *          回调
   */
  public void syncReadProgress(ActionCallback callback){
    // Passing null makes buildProgressParams use every book in the store. With no books it returns
    // null, and updateReadProgress then sends nothing.
    updateReadProgress(buildProgressParams(null),callback);
  }

  /**
   * 书籍阅读进度同步接口。
   */
  public void updateReadProgress(Map<String,Object> params,ActionCallback callback){
    // A null map, which buildProgressParams returns when there are no books, sends no request.
    if (params != null) {
      RequestManager.getInstance().enqueue(Request.newInstance().put().url(ApiUrls.getReadProgressUrl()).params(params).callback(callback));
    }
  }

  /**
   * 获取服务端书架所有书籍。
   */
  public void fetchShelfBooks(ActionCallback<List<Book>> callback) {
    RequestManager.getInstance().enqueue(Request.newInstance().get().url(ApiUrls.getShelfBooksUrl()).parser(BookListParser.class).dataNode("books").callback(callback));
  }

  /**
   * 根据指定参数删除远程书籍
   */
  public void deleteRemoteBooks(Map<String, Object> params,
      final ActionCallback callback) {
    // A null parameter map sends no request.
    if (params != null) {
      RequestManager.getInstance().enqueue(Request.newInstance().delete().url(ApiUrls.getDeleteShelfBooksUrl()).params(params).parser(BookUpdateInfoParser.class).callback(callback));
    }
  }

  /**
   * 构造同步/更新参数
   */
  public Map<String, Object> buildProgressParams(List<Book> books) {

    Map<String, Object> params = new HashMap<>();

    // An empty argument list falls back to the whole store. If that is also empty, the method
    // returns null rather than an empty map.
    if (ListUtils.isEmpty(books)){
      books = bookStore.getBooks();
    }

    if (books==null || books.size()==0) {
      params=null;
    } else {

      // This stored offset is added to each book's last-read time before formatting.
      long timeGap = PreferenceUtils.getInstance()
          .getLong("time_millis_gap");

      Book book = null;
      for (int i = 0; i < books.size(); i++) {
        book = books.get(i);
        // A null entry is skipped but still uses up its index, so the key indices can have gaps.
        if (book != null) {
          String chapterId = "";
          int listened = 0;
          long progress = 0L;

          // Every type sends the text chapter ID. Audio sends listen time as progress, while TTS
          // and text send the chapter offset, each with its own type as listened.
          if (book.getReadType() == Book.BOOK_READ_TYPE_AUDIO) {// 音频
            chapterId = book.getReadTextChapterId() + "";
            listened = Book.BOOK_READ_TYPE_AUDIO;
            progress = book.getListenTime();
          } else if (book.getReadType() == Book.BOOK_READ_TYPE_TTS) {
            chapterId = book.getReadTextChapterId() + "";
            listened = Book.BOOK_READ_TYPE_TTS;
            progress = book.getReadTextChapterOffset();
          } else {
            chapterId = book.getReadTextChapterId() + "";
            listened = Book.BOOK_READ_TYPE_READ;
            // 文本
            progress = book.getReadTextChapterOffset();
          }
          // Example: book 0 with ID "jz_5", type TTS, chapter 3, offset 120, lastReadTime 1000 and
          // gap 200 gives updBooks[0].bookId "jz_5", chapterId "3", listened the TTS type,
          // progress 120 and updateTime millsToTime(1200).
          params.put("updBooks" + "[" + i + "].bookId", book.getBookId());
          params.put("updBooks" + "[" + i + "].chapterId", chapterId);
          params.put("updBooks" + "[" + i + "].listened", listened);
          params.put("updBooks" + "[" + i + "].progress", progress);
          params.put("updBooks" + "[" + i + "].updateTime",
              DateTimeUtil.millsToTime(book.getLastReadTime()+timeGap));
        }
      }
    }

    return params;
  }

  /**
   * 获取某本书同步详情
   */
  public void fetchSyncedBook(String bookId, final ActionCallback<Book> callback) {
    // Removes every "jz_" added by loadBooksFromDatabase and trims the result, so "jz_123" becomes
    // "123". That value is both the request parameter and the response node that is read.
    if (bookId.contains("jz_")) {
      bookId = bookId.replace("jz_", "").trim();
    }

    RequestManager.getInstance().enqueue(Request.newInstance().get().url(ApiUrls.getSyncBookUrl())
        .addParams("syncBookId",bookId).parser(SyncBookParser.class).dataNode(bookId).callback(callback));
  }

  /**
   * 重命名下载文件
   */
  public void renameBookFile(String oldBookId, String newBookId) {

    // Null IDs do nothing, and equal IDs only print a message.
    if (oldBookId == null || newBookId == null) {// 缺少书籍ID时不处理

    } else if (oldBookId.equals(newBookId)) {
      System.out.println("changeNewBookIdFiledir 新文件名和旧文件名相同...");
    } else {
      try {

        // 修改文件夹名
        String dir = ChapterFileStore.getInstance().getRootDir()
            + "/readApp/download/content/";
        // 旧ID含下划线时取下划线分割的第二部分
        String oldFileName = dir + (oldBookId.contains("_") ? oldBookId.split("_")[1] : oldBookId);
        // Only the text between the first and second underscore of the old ID is used. Old
        // "jz_123" with new "456" moves content/123 to content/hm_456.
        String newFileName = dir + "hm_" + newBookId;
        File oldName = new File(oldFileName);
        File newName = new File(newFileName);
        // Renames only when the old folder exists and the new one does not, so an existing target
        // is never overwritten.
        if (oldName.exists()) {
          if (!newName.exists()) {
            oldName.renameTo(newName);
          } else {
            System.out.println("changeNewBookIdFiledir 新文件已经存在.");
          }

        }

      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 将遗留的guguread名称改为readApp名
   */
  public void renameLegacyFolder() {

    String prefix = ChapterFileStore.getInstance().getRootDir();
    // A blank root skips the move. Otherwise root/guguread becomes root/readApp, the parent of
    // renameBookFile's download path, but only if readApp does not exist yet.
    if (!StringUtils.isBlank(prefix)) {
      String legacyFolderPath = prefix + "/guguread";
      File legacy = new File(legacyFolderPath);
      if (legacy.exists()) {
        String nowFolderPath = ChapterFileStore.getInstance().getRootDir() + "/readApp";
        File now = new File(nowFolderPath);
        if (!now.exists()) {
          legacy.renameTo(now);
        }
      }
    }
  }
}
