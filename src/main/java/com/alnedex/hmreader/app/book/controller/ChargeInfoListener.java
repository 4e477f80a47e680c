/*
 * Copies a successful charge query into the owner's shared chargeInfos list, replacing the old
 * entries; an empty result keeps the previous ones. Only whole-book priced books redraw right
 * away, using the first entry. Per-chapter books read the list later through findChargeInfo.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.book.chapter.ChargeInfoQuery.ChaptersChargeCallback;

import java.util.List;

class ChargeInfoListener implements ChaptersChargeCallback {

	final ChapterDownloadFragment owner;

	ChargeInfoListener(ChapterDownloadFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(List<ChaptersChargeInfo> chaptersChargeInfos) {
		// 更新扣费相关视图
		if (!ListUtils.isEmpty(chaptersChargeInfos)) {
			owner.chargeInfos.clear();
			owner.chargeInfos.addAll(chaptersChargeInfos);
			if (owner.book.isChargeByBook()) {
				ChaptersChargeInfo info = chaptersChargeInfos.get(0);
				owner.refreshChargeViews(info);
			}
		}
	}

	@Override
	public void onError(IflyException error) {

	}
}
