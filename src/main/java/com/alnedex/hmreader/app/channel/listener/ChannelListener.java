package com.alnedex.hmreader.app.channel.listener;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.Channel;

import java.util.List;

/**
 * Callbacks for one channel load, arriving in the order start, loaded or failed, then finish.
 */
public interface ChannelListener {

    /**
     * 开始频道
     */
    void onLoadStart();

    /**
     * 加载频道成功回调
     *
     * @param channels 频道列表
     */
    void onChannelsLoaded(List<Channel> channels);

    /**
     * 加载频道失败回调
     *
     * @param e 异常
     */
    void onChannelsFailed(IflyException e);

    /**
     * 完成一次频道加载，无论成功还是失败
     */
    void onLoadFinish();
}
