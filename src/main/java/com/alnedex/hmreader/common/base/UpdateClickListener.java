/*
 * AlertDialog click handler that keeps an UpdateMsg from construction and passes it to the owning
 * BaseActivity's startUpdate when clicked.
 */
package com.alnedex.hmreader.common.base;

import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.alnedex.hmreader.app.bean.UpdateMsg;

class UpdateClickListener implements AlertDialog.OnClickListener {
	final BaseActivity owner;
    final UpdateMsg updateMsg;

	UpdateClickListener(BaseActivity owner, UpdateMsg updateMsg) {
		this.owner = owner;
        this.updateMsg = updateMsg;
	}

	@Override
	public void onClick(View v) {
		owner.startUpdate(updateMsg);
	}
}
