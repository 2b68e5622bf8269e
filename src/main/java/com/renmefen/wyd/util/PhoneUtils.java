/*
 * Ends or answers the current call through the system TelecomManager. A SecurityException, which
 * is what happens without the phone-call permission, is printed and leaves the call as it was.
 */
package com.renmefen.wyd.util;

import android.content.Context;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

/**
 * 通过系统通话服务挂断/接听来电
 */
public class PhoneUtils {
	// 挂断电话
	public static void endPhone(Context context, TelephonyManager manager) {
		// TelecomManager.endCall exists from Android API 28.
		try {
			((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	// 接听电话
	public static void autoAnswerPhone(Context context, TelephonyManager manager) {
		// TelecomManager.acceptRingingCall exists from Android API 26.
		try {
			((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).acceptRingingCall();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
}
