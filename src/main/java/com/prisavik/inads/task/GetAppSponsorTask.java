/*
 * Parses the sponsor reply for this app id into AppInfo rows, filters them, then calls exactly one
 * listener method.
 */
package com.prisavik.inads.task;

import android.content.Context;
import android.content.pm.PackageManager;

import com.prisavik.inads.AdsConfig;
import com.prisavik.inads.AdsLogger;
import com.prisavik.inads.model.AppInfo;
import com.prisavik.inads.provider.AppInfoStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches the sponsored apps of this app id: a JSON array of {"Name", "Package"}. Apps in the
 * AppInfoStore and apps already installed are left out.
 */
public class GetAppSponsorTask extends DataLoadingTask {
    private GetAppSponsorListener listener;

    public GetAppSponsorTask(Context context, GetAppSponsorListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public String getUrl() {
        return "http://ads.example/AndroidInterstial.svc/GetAppSponsor?id=" + AdsConfig.getInstance(context).getAppId();
    }

    @Override
    protected void onPostExecute(String result) {
        // Starts empty, so a failed fetch or an unparsable body ends in onEmpty.
        ArrayList<AppInfo> apps = new ArrayList<>();
        if (result != null) {
            try {
                JSONArray rows = new JSONArray(result);
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    String packageName = row.getString("Package");
                    // Checked row by row; the same package listed twice in the reply is added
                    // twice.
                    if (!AppInfoStore.contains(context, packageName) && !isInstalled(packageName))
                        apps.add(new AppInfo(row.getString("Name"), packageName));
                }
            } catch (JSONException e) {
                // A bad row ends the loop: rows before it are kept, rows after it are dropped.
                AdsLogger.log(e.toString());
            }
        }

        // With no listener, the parsed list is discarded.
        if (listener == null)
            return;
        if (apps.isEmpty())
            listener.onEmpty();
        else
            listener.onSuccess(apps);
    }

    private boolean isInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not on the device,
            // which is read as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
