/*
 * Receives the batch sizes computed by ChapterChargeCalculator and installs a BatchDownloadAdapter
 * built from them on the owner fragment's grid. An empty list leaves chapterAdapter null, which
 * keeps the download button disabled for free and per-chapter books.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.book.adapter.BatchDownloadAdapter;
import com.alnedex.hmreader.app.book.chapter.ChapterChargeCalculator.BatchCountCallback;

import java.util.List;

class ChapterListListener implements BatchCountCallback {
	final ChapterDownloadFragment owner;

	ChapterListListener(ChapterDownloadFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onCounts(List<Integer> countList) {
		if (!ListUtils.isEmpty(countList)) {
			owner.chapterAdapter = new BatchDownloadAdapter(owner.getActivity(),
					owner.book, owner.startChapter, countList);
			owner.chapterGrid.setAdapter(owner.chapterAdapter);
		}
	}
}
