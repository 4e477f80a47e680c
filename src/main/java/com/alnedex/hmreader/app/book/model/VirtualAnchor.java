/*
 * Public-field data holder for a virtual anchor: name, type, icon, labels and its list of
 * VirtualAnchorIdentifierInfo voice options; @Keep stops shrinking tools from removing or renaming
 * it.
 */
package com.alnedex.hmreader.app.book.model;

import android.support.annotation.Keep;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.common.config.ApiUrls;

import java.util.ArrayList;
import java.util.List;

@Keep
public class VirtualAnchor {

    //真人
    public static final int TYPE_REAL = 1;
    public long id;
    public String name;
    public int sex;
    public int type;
    public String summary;
    public String iconUrl;
    public boolean isDefault;
    public List<String> labels;
    public List<VirtualAnchorIdentifierInfo> identifers;

    /**
     * Blank labels are ignored, and the list is created on the first label that is not blank.
     */
    public void addLabel(String label) {
        if (StringUtils.isBlank(label)) {
            return;
        }

        if (labels == null) {
            labels = new ArrayList<>();
        }
        labels.add(label);
    }

    /**
     * Returns null for no labels, else each label prefixed by a space, e.g. ["warm","calm"] gives
     * " warm calm" with a leading space.
     */
    public String buildLabels() {
        if (ListUtils.isEmpty(labels)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String label : labels) {
            builder.append(" ").append(label);
        }
        return builder.toString();
    }

    public String absoluteIconUrl() {
        return ApiUrls.toAbsoluteUrl(iconUrl);
    }


}
