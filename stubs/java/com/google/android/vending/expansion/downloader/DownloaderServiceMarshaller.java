/*
 * Stand-in for the APK expansion downloader library (Play): a client's proxy to the service.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class DownloaderServiceMarshaller {

    /**
     * The messenger is ignored; calls go straight to the service's static methods instead of being
     * sent as messages.
     */
    public static IDownloaderService CreateProxy(Messenger serviceMessenger) {
        return new IDownloaderService() {
            @Override
            public void setDownloadFlags(int flags) {
                DownloaderService.setFlags(flags);
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                DownloaderService.connectClient(clientMessenger);
            }
        };
    }
}
