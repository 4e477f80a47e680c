/*
 * Reads and writes a book's chapter catalog in the TEXT_CHAPTER_INFO table through the greenDAO
 * TextChapterInfoDao. Every query filters by book id and by the VT9 flag, stored as the string "1"
 * or "0", so each book can hold two separate catalogs. The navigation helpers combine lookups: a
 * missing chapter gives -1, and an empty catalog makes first and last ids fall back to 1. Several
 * methods log how long a query took. CatalogRepairTask uses the package-private members to fill in
 * the flag on older rows.
 */
package com.alnedex.hmreader.common.cache;

import android.util.Log;

import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapterInfoDao;
import com.alnedex.hmreader.common.base.HMApp;

import java.util.List;

public class TextChapterInfoHelper {

	/**
	 * Package-private so CatalogRepairTask can query it directly.
	 */
	TextChapterInfoDao dao;

	private static TextChapterInfoHelper instance;

	/**
	 * Created on the first call; the constructor gets the DAO from the app's DAO session.
	 */
	public static TextChapterInfoHelper getInstance() {
		if (instance == null)
			instance = new TextChapterInfoHelper();
		return instance;
	}

	private TextChapterInfoHelper() {
		dao = HMApp.getApp().getDaoSession().getTextChapterInfoDao();
	}

	public void repairCatalogs() {
		// Hands the repair to CommonExecutor instead of running it on the calling thread.
		CommonExecutor.execute(new CatalogRepairTask(this));
	}

	/**
	 * Sets the flag on every row, then writes all of them with one updateInTx call.
	 */
	void updateVT9Flags(List<TextChapterInfo> catalog, final boolean isVT9) {
		for (TextChapterInfo textChapterInfo : catalog) {
			textChapterInfo.setVT9(isVT9);
		}
		dao.updateInTx(catalog);
	}

	/**
	 * True for an empty list. Otherwise the result is true only when every chapter index string
	 * equals its chapter id as text; for example, index "3" with id 3 matches.
	 */
	final boolean isCatalogIndexConsistent(List<TextChapterInfo> catalog) {
		boolean isConsistent = true;
		for (TextChapterInfo textChapterInfo : catalog) {
			if (!textChapterInfo.getChapterIndex().equals(
					String.valueOf(textChapterInfo.getChapterId()))) { // 找出第一个不一致的
				isConsistent = false;
				break;
			}
		}
		return isConsistent;
	}

	public void updateChapter(TextChapterInfo chapter) {
		if (chapter == null) {
			return;
		}

		long start = System.currentTimeMillis();
		dao.update(chapter);
		long timeCast = System.currentTimeMillis() - start;
		Logging.d("[SQLite]", "[TEXT_CHAPTER_INFO] update book's text catalog cast " + timeCast + "ms");
	}

	/**
	 * Clears the book's existing rows first, then saves the new ones. Only the first chapter's
	 * book id and flag choose which rows are deleted, so the list is expected to be one book's
	 * catalog with a single flag value. Exceptions are printed, not thrown.
	 */
	public void saveChapters(List<TextChapterInfo> chapters) {
		try {
			if (ListUtils.isEmpty(chapters)) {
				return;
			}
			String bookId = chapters.get(0).getBookId();
			deleteChapters(bookId, chapters.get(0).isVT9());
			long start = System.currentTimeMillis();
			dao.saveInTx(chapters);
			long timeCast = System.currentTimeMillis() - start;
			Logging.d("[SQLite]", "[TEXT_CHAPTER_INFO] save book's text catalog (bookId:" + bookId + ") cast " + timeCast
					+ "ms");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteChapters(String bookId, final boolean isVT9) {
		if (StringUtils.isBlank(bookId)) {
			return;
		}

		long start = System.currentTimeMillis();
		String sql = "delete from TEXT_CHAPTER_INFO where " + TextChapterInfoDao.Properties.BookId.columnName
				+ "=? AND " + TextChapterInfoDao.Properties.IsVT9.columnName + "=?";
		// The flag is bound as "1" or "0", the same encoding the queries use.
		Object[] args = { bookId, isVT9 ? "1" : "0" };
		HMApp.getApp().getDaoSession().getDatabase().execSQL(sql, args);
		long timeCast = System.currentTimeMillis() - start;
		Logging.d("[SQLite]", "[TEXT_CHAPTER_INFO] delete book's text catalog (bookId:" + bookId + ") cast " + timeCast
				+ "ms");
	}

	public List<TextChapterInfo> queryChapters(String bookId, final boolean isVT9) {
		if (StringUtils.isBlank(bookId)) {
			return null;
		}

		long start = System.currentTimeMillis();
		List<TextChapterInfo> chapters = dao
				.queryBuilder()
				.where(TextChapterInfoDao.Properties.BookId.eq(bookId),
						TextChapterInfoDao.Properties.IsVT9.eq(isVT9 ? "1" : "0")).list();
		long timeCast = System.currentTimeMillis() - start;
		Logging.d("[SQLite]", "[TEXT_CHAPTER_INFO] query book's text catalog (bookId:" + bookId + ") cast " + timeCast
				+ "ms");
		return chapters;
	}

	/**
	 * When several rows match, the first one is returned. The timing is logged only when a row was
	 * found.
	 */
	public TextChapterInfo queryChapter(String bookId, final boolean isVT9, int chapterId) {
		if (StringUtils.isBlank(bookId)) {
			return null;
		}

		long start = System.currentTimeMillis();
		List<TextChapterInfo> chapters = dao
				.queryBuilder()
				.where(TextChapterInfoDao.Properties.BookId.eq(bookId),
						TextChapterInfoDao.Properties.IsVT9.eq(isVT9 ? "1" : "0"),
						TextChapterInfoDao.Properties.ChapterId.eq(chapterId)).list();
		long timeCast = System.currentTimeMillis() - start;
		if (ListUtils.isEmpty(chapters)) {
			return null;
		}

		Logging.d("[SQLite]", "[TEXT_CHAPTER_INFO] query book's text chapter (bookId:" + bookId + ", textChapterId:"
				+ chapterId + ") cast " + timeCast + "ms");
		return chapters.get(0);
	}

	public long countChapters(String bookId, final boolean isVT9) {
		if (StringUtils.isBlank(bookId)) {
			return 0;
		}

		return dao
				.queryBuilder()
				.where(TextChapterInfoDao.Properties.BookId.eq(bookId),
						TextChapterInfoDao.Properties.IsVT9.eq(isVT9 ? "1" : "0")).count();

	}

	/**
	 * Only the first row the query returns is fetched, and the result is true only when that row
	 * has the given id.
	 */
	public boolean hasChapter(String bookId, final boolean isVT9, int currentTextChapterId) {
		List<TextChapterInfo> chapters = dao
				.queryBuilder()
				.where(TextChapterInfoDao.Properties.BookId.eq(bookId),
						TextChapterInfoDao.Properties.IsVT9.eq(isVT9 ? "1" : "0")).limit(1).list();
		if (chapters != null && chapters.size() > 0) {
			return chapters.get(0).getChapterId() == currentTextChapterId;
		}
		return false;
	}

	/**
	 * Counts the rows whose chapter id is at or below the given id; for example, ids 1 to 10 with
	 * chapterId 4 give 4.
	 */
	public int countChaptersUpTo(String bookId, final boolean isVT9, int chapterId) {
		List<TextChapterInfo> chapters = dao
				.queryBuilder()
				.where(TextChapterInfoDao.Properties.BookId.eq(bookId),
						TextChapterInfoDao.Properties.IsVT9.eq(isVT9 ? "1" : "0"),
						TextChapterInfoDao.Properties.ChapterId.le(chapterId)).list();

		if (chapters != null && chapters.size() > 0) {
			return chapters.size();
		}
		return 0;
	}

	/**
	 * An index of 0 or less gives the first id, and an index above the count gives the last id.
	 * Otherwise the method fetches the first index rows in query order and returns the id of the
	 * last one; for example, index 3 returns the third row's id. Failures return 0.
	 */
	public int getChapterIdAt(String bookId, final boolean isVT9, int index) {
		try {
			if (index <= 0) {
				return getFirstChapterId(bookId, isVT9);
			}
			long count = countChapters(bookId, isVT9);
			if (index > count) {
				return getLastChapterId(bookId, isVT9);
			}
			List<TextChapterInfo> chapters = dao
					.queryBuilder()
					.where(TextChapterInfoDao.Properties.BookId.eq(bookId),
							TextChapterInfoDao.Properties.IsVT9.eq(isVT9 ? "1" : "0")).limit(index).list();
			if (chapters != null && chapters.size() > 0) {
				return chapters.get(chapters.size() - 1).getChapterId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * The rows are sorted by descending chapter id, so the first row holds the highest id in the
	 * catalog.
	 */
	public boolean isLastChapter(String bookId, final boolean isVT9, int currentTextChapterId) {
		List<TextChapterInfo> chapters = dao
				.queryBuilder()
				.orderDesc(TextChapterInfoDao.Properties.ChapterId)
				.where(TextChapterInfoDao.Properties.BookId.eq(bookId),
						TextChapterInfoDao.Properties.IsVT9.eq(isVT9 ? "1" : "0")).limit(1).list();
		if (chapters != null && chapters.size() > 0) {
			return chapters.get(0).getChapterId() == currentTextChapterId;
		}
		return false;
	}

	/**
	 * A stored previous id of 0 means the method uses the current id minus one; for example,
	 * current 7 gives 6. A missing chapter or an exception gives -1.
	 */
	public int getPreChapterId(String bookId, final boolean isVT9, int currentTextChapterId) {
		try {
			TextChapterInfo currentContentInfo = queryChapter(bookId, isVT9, currentTextChapterId);
			if (currentContentInfo != null)
				return currentContentInfo.getIntPreChapterId() == 0 ? currentTextChapterId - 1 : currentContentInfo
						.getIntPreChapterId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int getIntChapterIndex(String bookId, final boolean isVT9, int currentTextChapterId) {
		try {
			TextChapterInfo currentContentInfo = queryChapter(bookId, isVT9, currentTextChapterId);
			// a missing chapter fails here and ends in -1; a blank index keeps the chapter id
			if (currentContentInfo == null || !StringUtils.isBlank(currentContentInfo.getChapterIndex())) {
				currentTextChapterId = Integer.parseInt(currentContentInfo.getChapterIndex());
			}
		} catch (Exception e) {
			currentTextChapterId = -1;
		}
		return currentTextChapterId;
	}

	public int getNextChapterId(String bookId, final boolean isVT9, int currentTextChapterId) {
		try {
			TextChapterInfo currentContentInfo = queryChapter(bookId, isVT9, currentTextChapterId);
			// A stored next id of 0 means current plus one, unless the current id equals the
			// chapter count; in that case, as with a missing chapter, the result is -1.
			if (currentContentInfo != null)
				if (currentContentInfo.getIntNextChapterId() == 0) {
					if (currentTextChapterId == countChapters(bookId, isVT9))
						Log.d("xxx", "");
					else {
						return currentTextChapterId + 1;
					}
				} else {
					return currentContentInfo.getIntNextChapterId();
				}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * An empty catalog returns 1 rather than signalling that nothing was found.
	 */
	public int getFirstChapterId(String bookId, final boolean isVT9) {
		List<TextChapterInfo> chapters = dao.queryBuilder()
				.where(TextChapterInfoDao.Properties.BookId.eq(bookId), TextChapterInfoDao.Properties.IsVT9.eq(isVT9 ? "1" : "0"))
				.limit(1).list();
		return chapters != null && chapters.size() > 0 ? chapters.get(0).getChapterId() : 1;
	}

	public TextChapterInfo getFirstChapter(String bookId, final boolean isVT9) {
		List<TextChapterInfo> chapters = dao.queryBuilder()
				.where(TextChapterInfoDao.Properties.BookId.eq(bookId), TextChapterInfoDao.Properties.IsVT9.eq(isVT9 ? "1" : "0"))
				.limit(1).list();
		return chapters != null && chapters.size() > 0 ? chapters.get(0) : null;
	}

	public int getLastChapterId(String bookId, final boolean isVT9) {
		List<TextChapterInfo> chapters = dao
				.queryBuilder()
				.orderDesc(TextChapterInfoDao.Properties.ChapterId)
				.where(TextChapterInfoDao.Properties.BookId.eq(bookId),
						TextChapterInfoDao.Properties.IsVT9.eq(isVT9 ? "1" : "0")).limit(1).list();
		return chapters != null && chapters.size() > 0 ? chapters.get(0).getChapterId() : 1;
	}

	/**
	 * Fills up to five rows of {chapterId, parsed chapterIndex} with the chapters that follow the
	 * given id, in query order. For example, with ids 1 to 10 and id 3, rows hold 4 to 8. Rows
	 * that are not reached stay {0, 0}, and if the id is absent the whole table stays zero. A
	 * non-numeric index throws NumberFormatException out of this method.
	 */
	public int[][] getChapterIdIndexTable(String bookId, final boolean isVT9, int textChapterId) {
		int[][] table = new int[5][2];
		List<TextChapterInfo> chapters = dao
				.queryBuilder()
				.where(TextChapterInfoDao.Properties.BookId.eq(bookId),
						TextChapterInfoDao.Properties.IsVT9.eq(isVT9 ? "1" : "0")).list();
		if (chapters != null && chapters.size() > 0) {
			int i = 0;
			boolean start = false;
			for (int j = 0; j < chapters.size(); j++) {
				if (start) {
					if (i < 0 || i > 4) {
						break;
					}
					table[i][0] = chapters.get(j).getChapterId();
					table[i][1] = Integer.parseInt(chapters.get(j).getChapterIndex());
					i++;
				}

				if (chapters.get(j).getChapterId() == textChapterId) {
					start = true;
				}
			}
		}
		return table;
	}

	/**
	 * Parses the stored index and subtracts one; for example, index "5" gives 4. A missing chapter
	 * gives 0.
	 */
	public long getZeroBasedIndex(String bookId, final boolean isVT9, int chapterId) {
		long index = 0;
		try {
			TextChapterInfo textChapterInfo = queryChapter(bookId, isVT9, chapterId);
			if (textChapterInfo != null) {
				index = Integer.parseInt(textChapterInfo.getChapterIndex()) - 1;
			}

		} catch (Exception e) {
			// an unparsable index leaves 0
		}

		return index;
	}
}
