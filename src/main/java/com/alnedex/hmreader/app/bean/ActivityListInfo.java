/*
 * Wraps the campaign list; the getter returns the stored list, which is null if never set.
 */
package com.alnedex.hmreader.app.bean;

import java.util.List;

/**
 * The list of campaigns.
 */
public class ActivityListInfo {

    private List<ActivityInfo> activities;

    public List<ActivityInfo> getActivities() {
        return activities;
    }
}
