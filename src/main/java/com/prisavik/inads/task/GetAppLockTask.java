/*
 * Fetches the lock flag for the configured app id and reports it through GetAppLockListener on the
 * main thread.
 */
package com.prisavik.inads.task;

import android.content.Context;

import com.prisavik.inads.AdsConfig;
import com.prisavik.inads.AdsLogger;
import com.prisavik.inads.utils.AdsPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether the ads of this app id are locked: {"Lock": true|false}. The time of a fetch is
 * kept as the banned-app time; an unreachable server reports onNoInternet.
 */
public class GetAppLockTask extends DataLoadingTask {
    private GetAppLockListener listener;

    public GetAppLockTask(Context context, GetAppLockListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public String getUrl() {
        return "http://ads.example/AndroidInterstial.svc/GetAppLock?id=" + AdsConfig.getInstance(context).getAppId();
    }

    @Override
    protected void onPostExecute(String result) {
        // Null covers network errors and non-2xx replies alike, so both report onNoInternet.
        if (result == null) {
            if (listener != null) listener.onNoInternet();
            return;
        }
        try {
            boolean locked = new JSONObject(result).getBoolean("Lock");
            // Saved only after the JSON has parsed, and before the listener runs.
            AdsPreferences.getInstance(context).setBannedAppTime(System.currentTimeMillis());
            if (listener != null) listener.onLoaded(locked);
        } catch (JSONException e) {
            // Malformed JSON or a missing Lock key is only logged: no callback fires and the time
            // is not saved.
            AdsLogger.log(e.toString());
        }
    }
}
