/*
 * Stand-in for the APK expansion downloader library (Play): starts the download service when the
 * expansion file is not in place, and carries the service's messages to the client on its thread.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.File;

public class DownloaderClientMarshaller {
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    public static final int MSG_ONDOWNLOADPROGRESS = 11;
    public static final int MSG_ONSERVICECONNECTED = 12;

    public static final String PARAM_NEW_STATE = "newState";
    public static final String PARAM_PROGRESS = "progress";
    public static final String PARAM_MESSENGER = DownloaderService.EXTRA_MESSAGE_HANDLER;

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
    public static final int DOWNLOAD_REQUIRED = 2;

    /**
     * The service class is ignored: connect and disconnect register the messenger with the
     * in-process service through static calls, where the real stub binds to the service.
     */
    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
        return new IStub() {
            private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_ONDOWNLOADSTATE_CHANGED:
                            client.onDownloadStateChanged(msg.getData().getInt(PARAM_NEW_STATE));
                            break;
                        case MSG_ONDOWNLOADPROGRESS:
                            long[] p = msg.getData().getLongArray(PARAM_PROGRESS);
                            client.onDownloadProgress(new DownloadProgressInfo(p[0], p[1], p[2],
                                    msg.getData().getFloat("speed")));
                            break;
                        case MSG_ONSERVICECONNECTED:
                            client.onServiceConnected(
                                    (Messenger) msg.getData().getParcelable(PARAM_MESSENGER));
                            break;
                    }
                }
            });

            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context c) {
                DownloaderService.connectClient(messenger);
            }

            @Override
            public void disconnect(Context c) {
                DownloaderService.disconnectClient(messenger);
            }
        };
    }

    /**
     * Starts the service unless the main expansion file of this version is already in place.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        // Only whether the main file for the installed version exists decides here, with no size
        // check, and starting the service always gives LVL_CHECK_REQUIRED; the real library can
        // also return DOWNLOAD_REQUIRED.
        int versionCode = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).versionCode;
        String fileName = Helpers.getExpansionAPKFileName(context, true, versionCode);
        if (new File(Helpers.generateSaveFileName(context, fileName)).exists()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(DownloaderService.EXTRA_PENDING_INTENT, notificationClient);
        context.startService(intent);
        return LVL_CHECK_REQUIRED;
    }

    public static Message stateMessageFor(int newState) {
        Message msg = Message.obtain(null, MSG_ONDOWNLOADSTATE_CHANGED);
        Bundle data = new Bundle();
        data.putInt(PARAM_NEW_STATE, newState);
        msg.setData(data);
        return msg;
    }
}
