/*
 * Holds the shared integer codes for results, network and upgrade states, along with validation
 * patterns and paging sizes, as static constants.
 */
package com.renmefen.wyd.util;

public class Const {

	public static final boolean DEBUG_ENABLE = true;
	
	/**
	 * The upgrade and download codes run from 22 to 28 and do not overlap the other codes, which
	 * run from 0 to 13.
	 */
	public static final int UPGRADE_SUCCESS = 26;
	public static final int UPGRADE_APPLICATION = 22;
	/**
	 * 应用网络连接失败
	 **/
	public static final int NETWORK_CONNECT_FAIL = 23;
	/**
	 * [RET]文件为空
	 **/
	public static final int FILE_EMPTY = 24;
	/**
	 * [RET]没有SD卡
	 **/
	public static final int NO_SD_CARD = 25;
	/**
	 * [RET]下载进度
	 **/
	public static final int UPDATE_PROGRESS = 28;
	/**
	 * [RET]下载更新文件
	 **/
	public static final int DOWNLOADING_FILE = 27;

	/**
	 * 正在连接服务器
	 **/
	public static final int CONNECTING_SERVER = 13;

	/**
	 * [RET]电话用于人工号码
	 **/
	public static final int TEl_USERD_FOR_USER_AUTHENTICATION = 12;

	/**
	 * [RET]验证码已过期, 请重新获取验证码
	 */
	public static final int AUTHENTICATION_CODE_HAS_EXPIRED = 10;

	/**
	 * [RET]验证码不存在
	 */
	public static final int AUTHENTICATION_CODE_THERE_IS_NO = 9;

	/**
	 * [RET]用户超时
	 */
	public static final int RET_USER_TIMEOUT = 8;

	/**
	 * [RET]密码错误！
	 */
	public static final int RET_PWD_ERROR = 7;

	/**
	 * [RET]用户名为空
	 */
	public static final int RET_USER_NULL = 6;

	/**
	 * [RET]非法的入参
	 */
	public static final int RET_PARAM_illegal = 5;

	/**
	 * [RET]不存在结果
	 */
	public static final int RET_NO_RESULT = 4;

	/**
	 * [RET]本地已存在
	 */
	public static final int RET_LOCAL_EXIST = 3;

	/**
	 * [RET]方法调用失败（本地）
	 */
	public static final int RET_LOCAL_FAIL = 2;

	/**
	 * [RET]方法调用成功（本地）
	 */
	public static final int RET_LOCAL_SUCCESS = 1;

	/**
	 * 参数为空
	 */
	public static final int RET_PARAM_NULL = 2;

	/**
	 * 参数校验错误
	 */
	public static final int RET_PARAM_ERROR = 3;

	/**
	 * [RET]业务成功
	 */
	public static final int RET_SUCCESS = 1;

	/**
	 * [RET]业务失败
	 */
	public static final int RET_FAIL = 0;

	/**
	 * Matches exactly 11 digits starting with 13 and any digit, 15 and any digit except 4, or 18
	 * and 0 or 5–9; a plus sign or country prefix does not match.
	 */
	public static final String MOBILE_PHONENUMBERREGULAR = "^(13[0-9]|15[012356789]|18[056789])\\d{8}$";

	/**
	 * Local part and domain allow only letters, digits, underscore and hyphen, with at least one
	 * dot-separated suffix, so an address with a dot before the at sign does not match.
	 */
	public static final String EMAIL_EMAILNUMBERREGULAR = "^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";

	public static final int RET_CODE_MAX = 11;
		public static final String RootUrl = "http://203.0.113.6/api/";
	
	

	public static final String DOWNLOAD_APK_FILE_NAME = "wyd.apk";

	public static final int GET_ITEM_COUNT = 20;
	
	/**
	 * These paging sizes are held as strings, unlike the int GET_ITEM_COUNT, so callers use them
	 * as text.
	 */
	public static final String GET_NUM = "10";

	public static final String ORDER_NUM = "5";
}
