/*
 * Callbacks GetAppLockTask delivers on the main thread after its fetch.
 */
package com.prisavik.inads.task;

public interface GetAppLockListener {
    void onLoaded(boolean locked);

    void onNoInternet();
}
