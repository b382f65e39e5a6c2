/*
 * GetAppSponsorTask's result: a non-empty list of apps, or onEmpty.
 */
package com.prisavik.inads.task;

import com.prisavik.inads.model.AppInfo;

import java.util.ArrayList;

public interface GetAppSponsorListener {
    void onSuccess(ArrayList<AppInfo> apps);

    void onEmpty();
}
