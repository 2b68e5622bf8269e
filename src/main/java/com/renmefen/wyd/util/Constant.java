/*
 * Groups the string keys for stored settings and saved login data into two nested holder classes.
 */
package com.renmefen.wyd.util;

/**
 * 贯穿整个应用的静态配置信息
 */
public class Constant {
	/**
	 * 设置相关的key值
	 */
	public static class SETTING {
		/**
		 * 消息提示
		 */
		public static final String MESSAGE_NOTIFY_SET = "message_notify_set";
		/**
		 * The keys are plain strings, so renaming one means values saved earlier under the old
		 * name are no longer found.
		 */
		public static final String MESSAGE_NOTIFY_KEY = "message_notify";
		public static final String MESSAGE_SOUND_KEY = "message_sound";
		
		
		
		
		public static final String USERID_ACCOUNT = "userid";
		public static final String APPID = "app_id";
		
		public static final String UserName = "username";
		
		public static final String MERCHANTNAME = "merchant_name";
	}

	public static class LOCAL {
		/**
		 * 保存到本地注册返回数据的key
		 */
		public static final String LOGNAME = "local.log.name";
		public static final String LOGPWD = "local.log.pwd";
	}
}
