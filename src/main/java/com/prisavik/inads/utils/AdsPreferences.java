/*
 * Stores ad counters, first-run flags, timestamps and ad timing limits in the app's default
 * SharedPreferences through one lazily created shared instance. Each getter reads a fixed key and
 * falls back to a default when the key is absent. Each setter writes that same key with commit,
 * which finishes the disk write before returning.
 */
package com.prisavik.inads.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 
 * This class reads/writes some information to SharedPreferences. Ex: Number of
 * Admobs will show, ....
 *
 */
public class AdsPreferences {
	private SharedPreferences preferences;

	private AdsPreferences(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static AdsPreferences instance = null;

	/**
	 * The first caller's context decides which preferences are opened; later calls return the same
	 * instance and ignore their context argument.
	 */
	public static AdsPreferences getInstance(Context context) {
		if (instance == null)
			instance = new AdsPreferences(context);

		return instance;
	}

	public int getAdsNum() {
		return preferences.getInt("ads_num", 0);
	}

	public void setAdsNum(int num) {
		preferences.edit().putInt("ads_num", num).commit();
	}

	public boolean isFirstRun() {
		// Reads true until setFirstRun(false) has stored otherwise, so a fresh install counts as a
		// first run.
		return preferences.getBoolean("first_run", true);
	}

	public void setFirstRun(boolean isFirst) {
		preferences.edit().putBoolean("first_run", isFirst).commit();
	}

	public void setFirstRunTime(long time) {
		preferences.edit().putLong("first_run_time", time).commit();
	}

	public long getBannedAppTime() {
		return preferences.getLong("get_banned_app_time", 0);
	}

	public void setBannedAppTime(long time) {
		preferences.edit().putLong("get_banned_app_time", time).commit();
	}

	public boolean isFirstRunGetAndroidId() {
		return preferences.getBoolean("first_run_getandroidid", true);
	}

	public void setFirstRunGetAndroidId(boolean isFirst) {
		preferences.edit().putBoolean("first_run_getandroidid", isFirst).commit();
	}

	/**
	 * The caller supplies the fallback, as in the two duration getters below, so a key never
	 * written returns that value rather than zero.
	 */
	public int getPopupAdsMaxNum(int defaultValue) {
		return preferences.getInt("popup_ads_max_num", defaultValue);
	}

	public void setPopupAdsMaxNum(int num) {
		preferences.edit().putInt("popup_ads_max_num", num).commit();
	}

	public int getImpAdsDuration(int defaultValue) {
		return preferences.getInt("imp_ads_duration", defaultValue);
	}

	public void setImpAdsDuration(int num) {
		preferences.edit().putInt("imp_ads_duration", num).commit();
	}

	public int getShortenAdsDuration(int defaultValue) {
		return preferences.getInt("shorten_ads_duration", defaultValue);
	}

	public void setShortenAdsDuration(int num) {
		preferences.edit().putInt("shorten_ads_duration", num).commit();
	}

	/**
	 * The key is built from the id, so id 3 reads ads_time_config_3; a key never written yields 0.
	 */
	public long getAdsTimeConfig(int id) {
		return preferences.getLong("ads_time_config_" + id, 0);
	}
}
