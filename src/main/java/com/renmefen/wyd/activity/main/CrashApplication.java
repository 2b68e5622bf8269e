/*
 * Application subclass that, when the process starts, installs CrashHandler, keeps a static
 * reference to itself and opens the default SharedPreferences. Named getters and setters store the
 * merchant name, user name, user id and app id under fixed keys. setPreference removes a key when
 * given null or empty text, and getPreference returns "" for a missing key.
 */
package com.renmefen.wyd.activity.main;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class CrashApplication extends Application {
	private static CrashApplication instance;

	private SharedPreferences mPrefs;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		this.mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// 初始化crash日志处理
		CrashHandler.getInstance().init(getApplicationContext());
	}

	public static CrashApplication getInstance() {
		// Returns the object stored by onCreate. An object made here has never run onCreate, so
		// its mPrefs is unset.
		if (instance == null)
			instance = new CrashApplication();
		return instance;
	}

	/* 商户名称 */
	public void setMerchant_name(String name) {
		setPreference("merchant_name", name);
	}

	public String getMerchant_name() {
		return getPreference("merchant_name");
	}

	/* 用户名称 */
	public void setUserName(String username) {
		setPreference("username", username);
	}

	public String getUserName() {
		return getPreference("username");
	}

	/* 用户id */
	public void setUserid(String userid) {
		setPreference("userid", userid);
	}

	public String getUserid() {
		return getPreference("userid");
	}

	/* 用户商户id */
	public void setAppid(String appid) {
		setPreference("app_id", appid);
	}

	public String getAppid() {
		return getPreference("app_id");
	}

	public String getPreference(String PrefId) {
		return getPreference(PrefId, "");
	}

	public String getPreference(String PrefId, String defaultValue) {
		String value = mPrefs.getString(PrefId, defaultValue);
		return value;
	}

	public void setPreference(String PrefId, String value) {
		// An empty or null value deletes the key instead of storing "", so getters fall back to
		// their default. commit writes synchronously.
		if (TextUtils.isEmpty(value))
			mPrefs.edit().remove(PrefId).commit();
		else
			mPrefs.edit().putString(PrefId, value).commit();
	}

	public int getIntPreference(String PrefId, int defaultValue) {
		int value = mPrefs.getInt(PrefId, defaultValue);
		return value;
	}

}
