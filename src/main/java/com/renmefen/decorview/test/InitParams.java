/*
 * Holds the preferences file name and the private-mode constant that Improve_Registration passes
 * to getSharedPreferences when it reads and writes the isFirstScan flag.
 */
package com.renmefen.decorview.test;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class InitParams {

	public static final String sp_Name = "wydlogin";
	public static final int MODE_PRIVATE = Context.MODE_PRIVATE;
	private Activity activity;
	
	public InitParams(Activity activity){
		this.activity = activity;
		getSharedPreferences(sp_Name, MODE_PRIVATE);
	}

	private SharedPreferences getSharedPreferences(String string, int modePrivate) {
		return null;
	}
	
}
