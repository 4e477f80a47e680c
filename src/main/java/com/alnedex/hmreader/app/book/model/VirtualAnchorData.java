package com.alnedex.hmreader.app.book.model;

import android.support.annotation.Keep;

import java.util.List;

/**
 * The voices the server offers: each anchor with its voices (online and offline).
 */
@Keep
public class VirtualAnchorData {

    public List<VirtualAnchor> anchors;
}
