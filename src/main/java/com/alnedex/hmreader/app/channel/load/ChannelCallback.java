/*
 * Connects a network action's callbacks to the owning ChannelLoader's listener. Start, loaded
 * channels, failure and finish events are forwarded to it, and when reportRaw is set the raw
 * response text is passed to the owner's reporter. The first failure is handed back to
 * owner.reporter.request for one more attempt before any failure reaches the listener.
 */
package com.alnedex.hmreader.app.channel.load;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.Channel;

import java.util.List;

class ChannelCallback extends ActionCallback<List<Channel>> {

	/**
	 * Set on the first failure, so each callback instance asks for only one more attempt; it is
	 * never cleared.
	 */
	private boolean retried;

	final boolean reportRaw;

	final ChannelLoader owner;

	ChannelCallback(ChannelLoader owner, boolean reportRaw) {
		this.owner = owner;
		this.reportRaw = reportRaw;
	}

	@Override
	public void onResponse(List<Channel> object) {
		// Gson builds the channels from this callback's type argument.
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
		if (!retried) {
			retried = true;
			owner.reporter.request(this);
		} else {
			// A second failure is reported, whatever its code.
			if (error != null) {
				// A second failure with a null error reaches no listener.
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
