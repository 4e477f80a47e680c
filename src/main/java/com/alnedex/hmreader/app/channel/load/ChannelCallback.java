package com.alnedex.hmreader.app.channel.load;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.Channel;

import java.util.List;

/**
 * Adapts one channel load request to the owner's ChannelListener, allowing a single retry through
 * the owner's reporter before reporting failure.
 */
class ChannelCallback extends ActionCallback {

	private boolean retried;

	final boolean reportRaw;

	final ChannelLoader owner;

	ChannelCallback(ChannelLoader owner, boolean reportRaw) {
		this.owner = owner;
		this.reportRaw = reportRaw;
	}

	@Override
	public void onResponse(Object object) {
		// The response object is cast unchecked, so a payload that is not a List<Channel> fails
		// only when a listener reads its elements.
		dispatchChannels((List<Channel>) object);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (owner.listener != null) {
			owner.listener.onLoadStart();
		}
	}

	public void dispatchChannels(final List<Channel> channels) {
		if (owner.listener != null) {
			owner.listener.onChannelsLoaded(channels);
		}
	}

	@Override
	public void onRawResponse(String s) {
		super.onRawResponse(s);
		if (reportRaw) {
			owner.reporter.reportRaw(s);
		}
	}

	@Override
	public void onFailure(IflyException error) {
		// The first failure always triggers one retry with this same callback; only a second
		// failure can reach the listener.
		if (!retried) {
			retried = true;
			owner.reporter.retry(this);
		} else {
			// Only a second failure with code "-7777" is reported; any other error after the retry
			// is dropped without a callback.
			if (error != null && "-7777".equals(error.getCode())) {
				if (owner.listener != null) {
					owner.listener.onChannelsFailed(error);
				}
			}
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();
		if (owner.listener != null) {
			owner.listener.onLoadFinish();
		}
	}

}
