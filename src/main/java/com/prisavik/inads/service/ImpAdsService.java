/*
 * Runs a self-rescheduling Handler timer: showAds calls PopupAdsAction.show and posts itself
 * again. Each start command clears the pending run before it either stops or schedules the first
 * run; subclasses change only the flag and the interval.
 */
package com.prisavik.inads.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.prisavik.inads.AdsConfig;
import com.prisavik.inads.task.PopupAdsAction;
import com.prisavik.inads.utils.AdsPreferences;

/**
 * Shows a full-screen ad every imp_ads_duration minutes while it runs. An intent with the action
 * "action.stop.service" stops it.
 */
public class ImpAdsService extends Service {
    private static final int DEFAULT_DURATION_MINUTES = 60;

    /**
     * Created with the service on the main thread, so showAds runs on that thread.
     */
    private final Handler handler = new Handler();
    private final Runnable showAds = new Runnable() {
        @Override
        public void run() {
            PopupAdsAction.show(ImpAdsService.this);
            // getDuration is read on every cycle, so a changed interval applies from the next
            // post.
            handler.postDelayed(this, getDuration());
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without this, each further start would add another timer running alongside the first.
        handler.removeCallbacks(showAds);
        if ((intent != null && "action.stop.service".equals(intent.getAction()))
                || !isEnabled()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        handler.postDelayed(showAds, getDuration());
        return START_STICKY;
    }

    protected boolean isEnabled() {
        return AdsConfig.getInstance(this).getImpAdEnabled();
    }

    protected long getDuration() {
        // Minutes to milliseconds: the default 60 gives 3,600,000 ms.
        return AdsPreferences.getInstance(this).getImpAdsDuration(DEFAULT_DURATION_MINUTES) * 60000L;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(showAds);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
