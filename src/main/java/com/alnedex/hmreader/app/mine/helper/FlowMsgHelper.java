package com.alnedex.hmreader.app.mine.helper;

import com.google.gson.Gson;
import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.sunflower.FlowerCollector;
import com.alnedex.hmreader.app.bean.FlowMsg;

/**
 * The offer of the partner app that gives free data for downloads. It is set remotely, as the
 * online parameter "flow_msg" (a FlowMsg as JSON); without it there is no offer.
 */
public class FlowMsgHelper {

    static final String PARAM_FLOW_MSG = "flow_msg";

    public static String loadSaved() {
        // Blank or null when the parameter has not been set.
        return FlowerCollector.getOnlineParams(IflyApplication.getContext(), PARAM_FLOW_MSG);
    }

    /**
     * The offer, or null for a blank text.
     */
    public static FlowMsg parse(String json) {
        // Gson throws on malformed JSON rather than returning null.
        return StringUtils.isBlank(json) ? null : new Gson().fromJson(json, FlowMsg.class);
    }

    public static String getDownloadPackage(FlowMsg flowMsg) {
        // flowMsg must not be null, and parse gives null for a blank text.
        return flowMsg.getFlowAppPackageName();
    }

    /**
     * The partner app's page in the app market.
     */
    public static String getDownloadUrl(FlowMsg flowMsg) {
        return "market://details?id=" + getDownloadPackage(flowMsg);
    }
}
