/*
 * Runs as a background job that classifies stored chapter rows whose VT9 flag was never set. It
 * loads every such row, groups the rows by book id, and asks TextChapterInfoHelper whether each
 * book's chapter indexes match their chapter ids. It then writes that verdict to every row of the
 * book. Any failure is reported through ExceptionHandler, and the elapsed time is logged in every
 * case.
 */
package com.alnedex.hmreader.common.cache;

import android.util.Log;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapterInfoDao;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CatalogRepairTask implements Runnable {

	final TextChapterInfoHelper helper;

	CatalogRepairTask(TextChapterInfoHelper helper) {
		this.helper = helper;
	}

	@Override
	public void run() {
		long start = System.currentTimeMillis();
		try {
			// Only rows with a null flag are selected, so rows that are already classified are
			// never rewritten.
			List<TextChapterInfo> catalog = helper.dao.queryBuilder().where(TextChapterInfoDao.Properties.IsVT9.isNull())
					.list();
			if (ListUtils.isEmpty(catalog)) {
				return;
			}

			// Rows with no book id are grouped together under the null key.
			Map<String, List<TextChapterInfo>> catalogs = new HashMap<String, List<TextChapterInfo>>();
			for (TextChapterInfo textChapterInfo : catalog) {
				if (textChapterInfo != null) {
					List<TextChapterInfo> catalogOfABook = catalogs.get(textChapterInfo.getBookId());
					if (catalogOfABook == null) {
						catalogOfABook = ListUtils.newList();
						catalogs.put(textChapterInfo.getBookId(), catalogOfABook);
					}
					catalogOfABook.add(textChapterInfo);
				}
			}

			for (String bookId : catalogs.keySet()) {
				List<TextChapterInfo> catalogOfABook = catalogs.get(bookId);
				if (!ListUtils.isEmpty(catalogOfABook)) {
					// A single mismatching chapter marks the whole book false.
					boolean flag = helper.isCatalogIndexConsistent(catalogOfABook);
					helper.updateVT9Flags(catalogOfABook, flag);
				}
			}
		} catch (Throwable e) {
			// Throwable is caught so that even errors are reported rather than ending the worker
			// thread.
			ExceptionHandler.report("error.screen.blank",
					new Exception("矫正目录失败, 可能会引起白屏", e));
		} finally {
			long timeCast = System.currentTimeMillis() - start;
			Log.d(TextChapterInfoHelper.class.getSimpleName(), "[TEXT_CHAPTER_INFO] , 矫正目录耗时: " + timeCast);
		}
	}
}
