/*
 * Runs an in-app upgrade in stages. A dialog shows the release notes. When the user confirms, a
 * loading dialog appears and a background thread opens an HTTP connection. The result is posted
 * back to the handler thread, which either reports failure or starts a second thread. That thread
 * copies the stream into a file on external storage and sends progress messages to hd, which
 * drives a progress dialog and a notification. When the copy finishes, the file's package name and
 * signatures are checked against the running app before the installer is launched. The threads
 * share state through instance fields (is, iFileSize, iDownLoadFileSize, fos), and
 * showUpgradeDialog must run first because it sets activity.
 */
package com.renmefen.wyd.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.renmefen.wyd.R;
import com.renmefen.wyd.activity.main.SlidingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * 作用：联网-版本更新类.
 */
public class VersionUpdate {
	private Dialog dialog_update;
	/**
	 * Static, so it is shared by every instance. It is created in the DOWNLOADING_FILE case and
	 * updated by each UPDATE_PROGRESS.
	 */
	private static Notification notif;
	public static NotificationManager manager;
	/**
	 * Holds the Content-Length. It is written by the connection thread and read by the handler and
	 * the download thread.
	 */
	private int iFileSize;
	/**
	 * Counts the bytes written so far. It is reset to 0 at the start of each download.
	 */
	private int iDownLoadFileSize;
	private String filePath;
	private FileOutputStream fos;
	private String versionRemark;
	private Activity activity;
	private Dialog progressDialog;
	private HttpURLConnection con;
	/**
	 * Holds the response stream when the status is 200, otherwise null. Its value decides which
	 * message alertCancleDownLoadMessage sends.
	 */
	private InputStream is = null;

	private String app_id;

	/**
	 * Runs posted Runnables on the Looper of the thread that constructs this object.
	 */
	private Handler handler = new Handler();

	/**
	 * Non-null from DOWNLOADING_FILE until UPGRADE_SUCCESS or a NETWORK_CONNECT_FAIL closes it.
	 * The failure path checks it before cancelling the notification.
	 */
	public static ProgressDialog pBar;
	private ProgressBar pb_download;

	public Activity getActivity() {
		return activity;
	}

	/**
	 * 作用：更新对话框.
	 * @param activity 界面指针
	 * @param strVerpath 应用文件下载地址
	 * @param remark 更新内容详细信息
	 * @param app_id 应用编号
	 */
	public void showUpgradeDialog(Activity activity, final String strVerpath, String app_id,
			String remark) {

		// These fields are stored before any view is built, because the button callbacks and the
		// handler read activity and versionRemark later.
		this.activity = activity;
		this.app_id = app_id;
		this.versionRemark = remark;

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View picdialogView = inflater.inflate(R.layout.upgradedialog, null);

		TextView tv_remark = (TextView) picdialogView.findViewById(R.id.tv_remark);
		tv_remark.setText(remark);

		Button btn_exit_app = (Button) picdialogView.findViewById(R.id.btn_exit_app);
		Button btn_update_version = (Button) picdialogView.findViewById(R.id.btn_update_version);

		btn_exit_app.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog_update.dismiss();
					}
				}
				);

		btn_update_version.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						try{
							
							dialog_update.dismiss();
							// downFileConnection only starts a thread and returns. The Runnable
							// therefore shows the loading dialog and returns at once, without
							// blocking the handler's thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									showProgressDialog();
									downFileConnection(strVerpath);
								}
							});
							
						}catch(Exception e){
							dialog_update.dismiss();
							Util.showToast(activity, "网络信号较弱，下载应用升级文件中断，请稍候再试！");
						}
					}
				}
				);

		// The dialog is assigned before show(), so it is non-null by the time either button can be
		// clicked.
		dialog_update = new Dialog(getActivity(), R.style.dialog);
		dialog_update.setContentView(picdialogView);
		dialog_update.getWindow().setGravity(Gravity.CENTER);
		dialog_update.show();
	}

	/**
	 * 作用：连接IP地址获取IS.
	 * @param strVerpath 应用文件下载地址
	 */
	public void downFileConnection(String strVerpath) {
		final String temp = strVerpath;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				con = null;
				try {
					URL url = new URL(temp);
					con = (HttpURLConnection) url.openConnection();
					// A 5000 ms limit applies to establishing the connection. No read timeout is
					// set here.
					con.setConnectTimeout(5000);
					// getResponseCode sends the request and waits for the status line.
					int rescode = con.getResponseCode();
					if (200 == rescode) {
						Log.d("HttpConnectionManager", "请求连接服务器成功");
						is = con.getInputStream();
						// getContentLength() is -1 when the server sends no length. That makes
						// iFileSize <= 0, which later leads to FILE_EMPTY instead of a download.
						iFileSize = con.getContentLength();
						System.out.println("downFileConnection文件大小----"+ iFileSize);
					} else {
						is = null;
						iFileSize = 0;
					}
					// Reached on success, on a non-200 status and on an exception, so the handler
					// always receives one outcome message for each attempt.
					alertCancleDownLoadMessage();
				} catch (Exception e) {
					e.printStackTrace();
					alertCancleDownLoadMessage();
				}
				
			}
		}).start();
	}
	
	/**
	 * 作用：初始化下载应用文件.
	 */
	protected void alertCancleDownLoadMessage() {
		// Posting moves the decision onto the handler's thread. downLoadFile then hands the actual
		// reading to another thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				try{
					// NETWORK_CONNECT_FAIL means no stream and FILE_EMPTY an unknown or zero size. Only a stream with
					// a positive size starts the download thread.
					if (is == null) {
						sendMsg(Const.NETWORK_CONNECT_FAIL);
					} else {
						if (iFileSize <= 0) {
							sendMsg(Const.FILE_EMPTY);
						} else {
							downLoadFile();
						}
					}
				}catch(Exception e){
					sendMsg(Const.NETWORK_CONNECT_FAIL);
				}
			}
		});
	}

	/**
	 * 作用：下载应用文件.
	 */
	protected void downLoadFile() {

		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					String upDateProgressFlag = "";// 进度标识
					// The size picks the progress throttle. Up to 1 KiB, a message is sent for
					// every chunk. Up to 1 MiB, one is sent after more than 1024 bytes. Up to 10
					// MiB, the threshold is more than 10 KiB, and up to 100 MiB it is more than 1
					// MiB. Above 100 MiB the flag stays "", so only the final update is sent.
					// Example: a 5 MiB file uses "lmb", and with full 1024-byte reads it updates
					// every 11th read (11264 > 10240).
					if (iFileSize > 0 && iFileSize <= 1 * 1024) {
						upDateProgressFlag = "byte";
					} else if (iFileSize > 1 * 1024 && iFileSize <= 1 * 1024 * 1024) {
						upDateProgressFlag = "kb";
					} else if (iFileSize > 1 * 1024 * 1024 && iFileSize <= 10 * 1024 * 1024) {
						upDateProgressFlag = "lmb";
					} else if (iFileSize > 10 * 1024 * 1024 && iFileSize <= 100 * 1024 * 1024) {
						upDateProgressFlag = "mmb";
					}
					// 判断是否安装了sd卡
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						// 下载文件的保存路径和文件名
						File file = new File(Environment.getExternalStorageDirectory(), Const.DOWNLOAD_APK_FILE_NAME);
						filePath = file.getPath();
						// With append set to false, any earlier file at this path is overwritten.
						fos = new FileOutputStream(file, false);
						
						byte[] buf = new byte[1024];
						int b = 0;
						iDownLoadFileSize = 0;
						int tempNum = 0;
						// Must precede every UPDATE_PROGRESS. DOWNLOADING_FILE creates pb_download and the
						// notification that UPDATE_PROGRESS updates, and both go through the same queue in
						// order.
						sendMsg(Const.DOWNLOADING_FILE);
						
						// 将文件读取到保存路径文件中
						while ((b = is.read(buf)) != -1) {
							fos.write(buf, 0, b);
							fos.flush();
							iDownLoadFileSize += b;
							tempNum += b;
							if (upDateProgressFlag.equals("byte")) {
								sendMsg(Const.UPDATE_PROGRESS);
							} else if (upDateProgressFlag.equals("kb")) {
								if (tempNum > 1024) {
									tempNum = 0;
									sendMsg(Const.UPDATE_PROGRESS);
								}
							} else if (upDateProgressFlag.equals("lmb")) {
								if (tempNum > 1024 * 10) {
									tempNum = 0;
									sendMsg(Const.UPDATE_PROGRESS);
								}
							} else if (upDateProgressFlag.equals("mmb")) {
								if (tempNum > 1024 * 1024) {
									tempNum = 0;
									sendMsg(Const.UPDATE_PROGRESS);
								}
							}
						}
						// Forces a last update after the loop, because throttling can skip the
						// final chunk. It is sent before UPGRADE_SUCCESS so the bar reaches its end before the
						// dialog closes.
						sendMsg(Const.UPDATE_PROGRESS);
						// 提示框消失
						sendMsg(Const.UPGRADE_SUCCESS);
						// Both streams are closed before installApk, so the archive parser sees
						// the complete file.
						is.close();
						fos.close();
						installApk();
					} else {
						sendMsg(Const.NO_SD_CARD);
					}
				} catch (Exception e) {
					// On any failure, both streams are closed and errors while closing are
					// ignored. The failure message then closes the progress dialog and
					// notification if they exist.
					try {
						is.close();
						if (fos != null) {
							fos.close();
						}
					} catch (Exception e1) {
					}
					sendMsg(Const.NETWORK_CONNECT_FAIL);
				}
			}
		}).start();
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the constructing thread's Looper.
	 * sendMsg can be called from any thread, and messages are handled in the order they were sent.
	 */
	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message closes the loading dialog first, whatever its outcome.
			dismissProgressDialog();
			switch (msg.what) {
			case Const.NETWORK_CONNECT_FAIL: 
				// 网络信号较弱，连接超时
				// A download that breaks after DOWNLOADING_FILE also closes its dialog and notification.
				if (pBar != null) {
					pBar.dismiss();
					pBar = null;
					// manager is non-null here, because it is set in the same DOWNLOADING_FILE
					// case that creates pBar.
					manager.cancel(0);
				}
				Util.showToast(activity, "网络信号较弱，连接超时，请稍候再试");
				break;
			case Const.FILE_EMPTY: 
				// 应用升级文件大小为0
				Util.showToast(activity, "应用升级文件大小为0");
				break;
			case Const.NO_SD_CARD:
				// 客户端没有安装sd卡
				Util.showToast(activity, "客户端没有安装SD卡");
				break;
			case Const.UPGRADE_SUCCESS:
				pBar.dismiss();
				pBar = null;
				break;
			case Const.DOWNLOADING_FILE:
				// 弹出下载应用文件的提示框
				LayoutInflater inflater = LayoutInflater.from(activity);
				View picdialogView = inflater.inflate(R.layout.progressbar, null);
				pb_download = (ProgressBar) picdialogView.findViewById(R.id.pb_download);
				TextView tv_remark = (TextView) picdialogView.findViewById(R.id.tv_remark);
				tv_remark.setText(versionRemark);
				pBar = new ProgressDialog(activity,R.style.dialog);
				pBar.show();
				pBar.setContentView(picdialogView);
				// A maximum of 100 matches the percentage computed in UPDATE_PROGRESS.
				pb_download.setMax(100);
				
				// 获取系统的通知服务
				manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
				notif = new Notification();
				notif.icon = R.drawable.logo120_120;
				notif.tickerText = "新通知";
				Intent intent = new Intent(activity, SlidingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				PendingIntent contentItent = PendingIntent.getActivity(activity,0, intent, 0);
				notif.setLatestEventInfo(activity, "", "", contentItent);
				notif.contentView = new RemoteViews("com.renmefen.wyd", R.layout.update_notice);
				// The notification id 0 is shared by the progress updates and cancel(0), so all of
				// them act on one notification.
				manager.notify(0, notif);
				
				break;
			case Const.UPDATE_PROGRESS:
				// iFileSize is positive here, because UPDATE_PROGRESS is only sent after the size check in
				// alertCancleDownLoadMessage. Example: 512000 of 2048000 bytes gives 25.
				int i = (int) (iDownLoadFileSize * 100L / iFileSize);
				pb_download.setProgress(i); 
				notif.contentView.setTextViewText(R.id.tv_update, "微预订版本更新："+i+"%");
			    notif.contentView.setProgressBar(R.id.pb_update, 100, i, false); 
			    manager.notify(0, notif);
			    break;
			default:
				break;
			}
		}
	};
	
	protected void sendMsg(int flag) {
		// A new Message is created for each call. Only its what field carries the flag.
		Message msg = new Message();
		msg.what = flag;
		hd.sendMessage(msg);
	}

	/**
	 * 作用：安装应用文件.
	 */
	protected void installApk() {

		// Points at the same path that downLoadFile wrote to.
		File file = new File(Environment.getExternalStorageDirectory(), Const.DOWNLOAD_APK_FILE_NAME);
		// The installer only opens if the file's package name and signatures match the running
		// app. Otherwise the file is deleted and the timeout toast (NETWORK_CONNECT_FAIL) is shown.
		if (!matchesInstalledPackage(file)) {
			file.delete();
			sendMsg(Const.NETWORK_CONNECT_FAIL);
			return;
		}
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(file), type);
		activity.startActivity(intent);
	}

	/**
	 * 作用：校验下载文件与当前应用的包名及签名是否一致.
	 */
	private boolean matchesInstalledPackage(File file) {
		try {
			PackageManager pm = activity.getPackageManager();
			// Returns null when the file cannot be parsed as a package. That case is rejected
			// below.
			PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !activity.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element, so the count and order of signatures must
			// both match.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// This is thrown if the running app's own package cannot be looked up, and the check
			// then fails.
			return false;
		}
	}

	/**
	 * 功能：正在升级提示框.
	 */
	private void showProgressDialog() {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.loading, null);
		progressDialog = new Dialog(activity,R.style.dialog);
		progressDialog.setContentView(view);
		progressDialog.show();
	}

	/**
	 * 功能：关闭正在升级提示框.
	 */
	private void dismissProgressDialog() {
		// The null check turns repeat calls into no-ops after the first dismiss. hd relies on
		// this, since it calls this method for every message.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 作用：解析json格式的登录数据.
	 * @param jsondata　JSON格式的登录信息
	 */
	@SuppressWarnings("unused")
	private Bundle praseLoginData(String jsondata) {
		// Returns a Bundle holding "state" when the JSON has that key. On malformed JSON or a
		// missing key, the exception is logged and an empty Bundle is returned.
		Bundle bundle = new Bundle();
		try {
			JSONObject obj = new JSONObject(jsondata);
			String state = obj.getString("state");
			bundle.putString("state", state);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return bundle;
	}
}
