/*
 * Holds process-wide mutable state as public static fields, plus stateless helpers. The state
 * covers session values, server address pieces and remote method names. The helpers show toasts,
 * test strings for blankness, convert between bitmaps, bytes and files, convert dp to px and build
 * a timestamp string. None of the fields are final, so any code can reassign them, and the values
 * last as long as the process.
 */
package com.renmefen.wyd.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;

public class Util {

	/**
	 * Starts empty. Like the other public statics, it is shared by every caller in the process.
	 */
	public static String   no="";
	public static boolean  debug = false;
	// 是否显示菜单图片
	public static boolean blShowMenu = false;
	// 是否开始同步短信以及电话信息[有一个成功，就为true]
	public static boolean blSync = false;
	// 判断是否同步短信或者电话语句执行成功
	public static String ValueSync = "";



	/**
	 * Starts empty, as do the account and name fields below it.
	 */
	public static String uid = "";
	
	public static String   UserAccount = "";
	public static String   UserName = "";
	public static String   merchant_name = "";
	// 服务器地址
	public static String   ip_addr = "server.example:8010";
	
	// 第一段地址
	public static String   first_level = "";
	
	//第二段地址
	public static String   second_level_sys = "/sys";
	/**
	 * Each second-level segment starts with a slash. The Share entry is a bare slash.
	 */
	public static String   second_level_Active = "/Active";
	public static String   second_level_Contacts = "/Contacts";
	public static String   second_level_Msg = "/Msg";
	public static String   second_level_Recerve = "/Recerve";
	public static String   second_level_TelList = "/TelList";
	public static String   second_level_Share = "/";
	
	//第三段地址
	public static String   third_level_Sys = "/Sys.asmx";
	/**
	 * Each third-level segment is a slash followed by a service file name ending in .asmx, except
	 * Share, which is a bare slash.
	 */
	public static String   third_level_Active = "/Active.asmx";
	public static String   third_level_Contacts = "/Contacts.asmx";
	public static String   third_level_Msg = "/Msg.asmx";
	public static String   third_level_Template = "/Template.asmx";
	public static String   third_level_Recerve = "/Recerve.asmx";
	public static String   third_level_TelList = "/TelList.asmx";
	public static String   third_level_Share = "/";
	
	// 申请使用
	public static String   applyuse_url = "";
	
	// 登录
	public static String   login_url = "Login";
	// 反馈建议
	public static String   addFeedBack_url = "AddFeedBack";
	// 版本更新
	public static String   queryVersion_url = "QueryVersion";
	// 统计未读预订个数
	public static String   activeCount_url = "ActiveCount";
	// 查询预订 
	public static String   queryActive_url = "QueryActive";
	// 预订标注已读
	public static String   readCount_url = "ReadCount";
	// 根据时间查询预订
	public static String   timeQuery_url = "TimeQuery";
	// 根据姓名查询预订
	public static String   nameQuery_url = "NameQuery";
	// 高级设置查询预订
	public static String   topQuery_url = "TopQuery";
	
	// 新增联系人
	public static String   addContacts_url = "AddContacts";
	// 删除联系人
	public static String   selContacts_url = "DelContacts";
	// 编辑联系人
	public static String   editContacts_url = "EditContacts";
	// 查询联系人
	public static String   queryTelFromInfo_url = "QueryTelFromInfo";
	// 查询联系人ID
	public static String   queryContactsID_url = "QueryContactsID";
	
	// 发短信
	public static String   addMsg_url = "AddMsg";
	// 短信模板列表查询
	public static String   queryShareTemp_url = "UserSet";
	// 添加短信模板
	public static String   addTemplate_url = "AddTemplate";
	// 删除短信模板
	public static String   delTemplate_url = "DelTemplate";
	// 编辑短信模板
	public static String   editTemplate_url = "EditTemplate";
	// 短信模板详情
	public static String   queryOneTemplate_url = "QueryOneTemplate";
	// 常用短信模板
	public static String   queryTemplate_url = "QueryTemplate";
	// 短信模板使用列表
	public static String   queryUserTemplate_url = "QueryUserTemplate";
	// 设置短信模板
	public static String   setTemplate_url = "SetTemplate";
	
	// 获取验证码
	public static String   getSmsCode_url = "GetSmsCode";
	// 用户加入
	public static String   userAdd_url = "UserAdd";
	// 验证验证码
	public static String   checkSmsCode_url = "CheckSmsCode";			
	// 重置密码
	public static String   resetpwd_url = "resetpwd";
	// 用户信息更新
	public static String   UserInfoUpdate_url = "UserInfoUpdate";
	
	// 获取邀请码地址
	public static String   getCodeUrl_url = "GetCodeUrl";
	
	// 分享地址
	public static String   getShareUrl_url = "GetShareUrl";
	
	// 新增邮箱信息
	public static String   addRecerve_url = "AddRecerve";
	public static String   comeRecerve_url = "ComeRecerve";
	// 编辑邮箱信息
	public static String   editRecerve_url = "EditRecerve";
	// 邮箱查询
	public static String   queryBoxs_url = "QueryBoxs";
	// 查询邮箱权限
	public static String   showRecerve_url = "ShowRecerve";
	// 删除邮箱预订
	public static String   delRecerve_url = "DelRecerve";
	
	// 新增电话管家
	public static String   addTelRecord_url = "AddTelRecord";
	// 删除电话管家
	public static String   delTelRecord_url = "DelTelRecord";
	// 查询电话管家
	public static String   queryTelRecord_url = "QueryTelRecord";
	
	
	
    /**
     * 显示给定的信息
     * 
     * @param msgcontent
     * 		   -要显示信息内容
     */
	public static void showToast(Context context, String msgcontent) {
		// Has the same effect as showLongToast, but takes its arguments in the opposite order.
		Toast.makeText(context, msgcontent, Toast.LENGTH_LONG).show();
	}

    /**
     * 显示比较长的信息
     * 
     * @param message
     *            要显示的信息内容
     */
    public static void showLongToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * 显示短信息
     * 
     * @param message
     *            要显示的文字信息
     */
    public static void showShortToast(String message, Context context) {
        // LENGTH_SHORT is the only difference from showLongToast.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

	/**
	 * @param str
	 *            -给定的字符串
	 * @return:给定的字符串是否为空，空格除
	 */
    public static boolean isEmpty(String str) {
		// Starts as true, so a null, an empty string or a string made only of skipped characters
		// falls through and returns true.
		boolean result = true;
		if (str == null || "".equals(str)) {
			result = true;
		} else {
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				// Only space, tab, CR and LF count as blank. Any other character, such as a form
				// feed or a non-breaking space, makes the string non-empty. Example: " \t\n"
				// returns true, while " a " stops at index 1 and returns false.
				if ((c != ' ') && (c != '\t') && (c != '\r') && (c != '\n')) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

    /**
     * 从bitmap提取byte格式的图片信息
     * 
     * @param bm
     *            -给定的bitmap图片
     * @return byte格式图片信息
     * @throws IOException
     */
    public static byte[] getBytesFromBitmap(Bitmap bm) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored. The output holds the full pixel
        // data in PNG encoding.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 将byte格式的数据转化为bitmap图片
     * 
     * @param bytes
     *            -byte格式的数据
     * @param opts
     *            -bitmapfactory参数
     * @return bitmap图片
     */
    public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
        // A null array gives null. A null opts falls back to the default decode. BitmapFactory
        // also returns null when the bytes are not a decodable image.
        if (bytes != null)
            if (opts != null)
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
                        opts);
            else
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return null;
    }

	/**
	 * 从文件名提取文件的byte类型信息
	 * 
	 * @param filepath
	 *            -文件名
	 * @return byte类型信息
	 */
    public static byte[] getBytesFromFile(String filepath) {
		byte[] ret = null;
		try {
			// new File throws NullPointerException for a null path. That exception is not an
			// IOException, so the catch below does not handle it.
			File file = new File(filepath);
			// A missing path or a directory returns null without opening anything.
			if (file == null || !file.isFile()) {
				return null;
			}
			FileInputStream in = new FileInputStream(file);
			byte[] b = null;
			// available() only sizes the first buffer. The loop below still reads until end of
			// stream, so the result holds the whole file even if the estimate is low.
			int lenth = in.available();
			ByteArrayOutputStream out = new ByteArrayOutputStream(lenth);
			// 空文件时缓冲区不能为0长度，否则read一直返回0
			b = new byte[lenth > 0 ? lenth : 1024];
			int n;
			while ((n = in.read(b)) != -1) {
				out.write(b, 0, n);
			}
			in.close();
			out.close();
			ret = out.toByteArray();
		} catch (IOException e) {
			// On a read or open error the method returns null, because ret is assigned only after
			// a complete read.
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * 从文件名判断是否为图片文件
	 */
    public static boolean IsImage(String filepath) {
		// The suffix check is case-sensitive and needs no dot. "photo.JPG" gives false and "xjpg"
		// gives true. A null path throws NullPointerException.
		return (filepath.endsWith("jpg") || filepath.endsWith("jpeg")
				|| filepath.endsWith("png") || filepath.endsWith("jif") || filepath
				.endsWith("bmp"));
	}

	/**
	 * 将resouces中间的图片转化为bitmap
	 * 
	 * @param act
	 *            -界面参数
	 * @param resId
	 *            -图片固定id编号
	 * @return bitmap图片
	 */
    public static Bitmap getBitmapFromResources(Activity act, int resId) {
		Resources res = act.getResources();
		// decodeResource returns null when the resource is not a decodable image.
		return BitmapFactory.decodeResource(res, resId);
	}
	
	/**
	 * 将bitmap图片转化为byte类型
	 */
    public static byte[] convertBitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 根据手机的分辨率从dp的单位 转成为px(像素)
	 */
    public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results half up. Example: at density 1.5,
		// 11 dp gives 16.5 + 0.5 = 17.0, which is 17 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为dp
	 */
    public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Uses the same rounding as dip2px. Example: at density 3, 100 px gives 33.33 + 0.5, which
		// truncates to 33 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 功能：根据时间得到字符串
	 * 参数：无
	 */
    public static String Img_dateString() {
		// Uses the default time zone and locale, so the string reflects local time.
		Calendar cal = Calendar.getInstance();
		String y = cal.get(Calendar.YEAR) + "";
		// Calendar.MONTH is zero-based, so 1 is added to give 1 to 12.
		String m = (cal.get(Calendar.MONTH) + 1) + "";
		String d = cal.get(Calendar.DATE) + "";
		String h = cal.get(Calendar.HOUR_OF_DAY) + "";
		String mi = cal.get(Calendar.MINUTE) + "";
		String s = cal.get(Calendar.SECOND) + "";
		// Each part except the year is padded to two digits, so month 3 becomes "03". With a
		// four-digit year the result is 14 characters in year, month, day, hour, minute, second
		// order.
		if (m.length() == 1) {
			m = "0" + m;
		}
		if (d.length() == 1) {
			d = "0" + d;
		}
		if (h.length() == 1) {
			h = "0" + h;
		}
		if (mi.length() == 1) {
			mi = "0" + mi;
		}
		if (s.length() == 1) {
			s = "0" + s;
		}
		return y + m + d + h + mi + s;
	}
	
}
