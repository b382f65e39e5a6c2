/*
 * Immutable name and package pair: GetAppSponsorTask builds one per row, and AppInfoStore keys it
 * by package name.
 */
package com.prisavik.inads.model;

/**
 * An app of the in-house ads: its name and package.
 */
public class AppInfo {
    private String appName;
    private String packageName;

    public AppInfo(String appName, String packageName) {
        this.appName = appName;
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }
}
