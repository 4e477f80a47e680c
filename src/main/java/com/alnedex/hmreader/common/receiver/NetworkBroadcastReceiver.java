/*
 * On each broadcast, while the network is connected, it registers the device if the stored serial
 * still equals the literal zero serial. It also loads the anchor list if the cached one is empty.
 * Any exception is printed and dropped so the receiver does not throw.
 */
package com.alnedex.hmreader.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.book.chapter.AnchorPresenter;
import com.alnedex.hmreader.app.mine.presenter.DeviceRegistration;
import com.alnedex.hmreader.common.util.UserSession;

public class NetworkBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if ("000000000000".equals(UserSession.getDeviceSn())
					&& IflyHelper.isConnectNetwork(context)) {
				// The presenter gets no view and the call is not awaited, so a later broadcast can
				// repeat it while the serial is unchanged.
				new DeviceRegistration(null).register(IflyHelper
						.getDeviceId(context));
			}
			if (ListUtils.isEmpty(UserSession.anchorList) && IflyHelper.isConnectNetwork(context)) {
				new AnchorPresenter(null).loadAnchors(1, 10000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
