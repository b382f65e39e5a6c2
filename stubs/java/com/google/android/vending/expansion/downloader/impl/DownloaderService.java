/*
 * Stand-in for the APK expansion downloader library's service (Play). Before a download it asks
 * the Play licence server for the file's location; that server cannot be had here, so the licence
 * check always refuses and the download ends in STATE_FAILED_UNLICENSED, which is sent to every
 * connected client.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.util.ArrayList;
import java.util.List;

public class DownloaderService extends Service {
    public static final String EXTRA_PENDING_INTENT = "EPI";
    public static final String EXTRA_MESSAGE_HANDLER = "EMH";

    private static final List<Messenger> clients = new ArrayList<>();
    private static int state = IDownloaderClient.STATE_IDLE;
    private static int flags;
    private static Messenger serviceMessenger;

    @Override
    public void onCreate() {
        super.onCreate();
        // This handler acts on no message, so requests sent to the service are dropped; the real
        // service handles requests such as pause and resume.
        serviceMessenger = new Messenger(new Handler(Looper.getMainLooper()));
        for (Messenger client : new ArrayList<>(clients)) {
            sendConnected(client);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int startFlags, int startId) {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        // The licence server refuses: there is no location to download the file from.
        setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        serviceMessenger = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return serviceMessenger == null ? null : serviceMessenger.getBinder();
    }

    /**
     * Clients join a static list shared with the marshallers instead of a bound connection; a new
     * client gets the last state unless it is still idle.
     */
    public static synchronized void connectClient(Messenger client) {
        if (clients.contains(client)) {
            return;
        }
        clients.add(client);
        if (serviceMessenger != null) {
            sendConnected(client);
        }
        if (state != IDownloaderClient.STATE_IDLE) {
            send(client, DownloaderClientMarshaller.stateMessageFor(state));
        }
    }

    public static synchronized void disconnectClient(Messenger client) {
        clients.remove(client);
    }

    public static void setFlags(int newFlags) {
        flags = newFlags;
    }

    private static synchronized void setState(int newState) {
        state = newState;
        for (Messenger client : new ArrayList<>(clients)) {
            send(client, DownloaderClientMarshaller.stateMessageFor(newState));
        }
    }

    private static void sendConnected(Messenger client) {
        Message msg = Message.obtain(null, DownloaderClientMarshaller.MSG_ONSERVICECONNECTED);
        Bundle data = new Bundle();
        data.putParcelable(EXTRA_MESSAGE_HANDLER, serviceMessenger);
        msg.setData(data);
        send(client, msg);
    }

    private static void send(Messenger client, Message msg) {
        try {
            client.send(msg);
        } catch (RemoteException e) {
            clients.remove(client);
        }
    }
}
