/*
 * Builds the settings side menu, sized to four fifths of the screen width, whose rows open other
 * screens, check for a newer app version, fetch a share link with a QR image, or log out. Every
 * row uses one shared click listener, and each row action runs only while Util.blShowMenu is true.
 * The version and share requests run in AsyncTasks that call the web service off the main thread
 * with the DES-encrypted account. Each reply is parsed into a Bundle, and the task branches on its
 * "state" code back on the main thread. One progressDialog field is shown before each request and
 * cleared afterwards, so overlapping requests share a single loading dialog.
 */
package com.renmefen.wyd.activity.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renmefen.decorview.test.StatisticalTabActivity;
import com.renmefen.wyd.R;
import com.renmefen.wyd.activity.login.LoginActivity;
import com.renmefen.wyd.activity.system.AboutActivity;
import com.renmefen.wyd.activity.system.GiveFeedbackActivity;
import com.renmefen.wyd.activity.system.GuideActivity;
import com.renmefen.wyd.activity.system.HelpActivity;
import com.renmefen.wyd.activity.system.QueryTemplateActivity;
import com.renmefen.wyd.activity.system.TweCodeActivity;
import com.renmefen.wyd.net.ConnectWebservice2;
import com.renmefen.wyd.util.Const;
import com.renmefen.wyd.util.DES;
import com.renmefen.wyd.util.Util;
import com.renmefen.wyd.util.VersionUpdate;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

//设置
public class FragmentSet extends BaseFragment {
	/**
	 * Static, so it is shared by every instance of this fragment and keeps the last inflated menu
	 * view between creations.
	 */
	private static View view;
	private LinearLayout ll_setphone;
	private RelativeLayout rl_exit, rl_userguide, rl_checkupdate, rl_feedback,
			rl_manager, rl_statistical, rl_help, rl_about, rl_share;
	private ScrollView sv_setmenu;
	private TextView tv_phone;

	private String strWebPath, strWebVer;
	/**
	 * progressDialog is null whenever no loading dialog is up; showProgressDialog and
	 * dismissProgressDialog keep that rule.
	 */
	private Dialog dialog_tishi, progressDialog = null;
	// 二维码下载地址
	private String strApp_url, imgurl = "";
	/**
	 * Keeps the last parsed version-check reply; it is replaced on each check.
	 */
	private Bundle bundle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stays null and is returned as is when inflation throws, leaving the fragment without a
		// view.
		View view = null;
		// 复用已有的视图前先从旧的父容器中移除
		if (FragmentSet.view != null) {
			ViewGroup parent = (ViewGroup) FragmentSet.view.getParent();
			if (parent != null) {
				parent.removeView(FragmentSet.view);
				FragmentSet.view = null;
			}
		}
		try {
			// attachToRoot is false so the framework, not this call, adds the view to the
			// container.
			FragmentSet.view = inflater.inflate(R.layout.center_layput, container, false);
		} catch (Exception e) {
			return view;
		}
		view = FragmentSet.view;
		sv_setmenu = (ScrollView) view.findViewById(R.id.sv_setmenu);
		WindowManager w = this.getActivity().getWindow().getWindowManager();
		Display d = w.getDefaultDisplay();
		int screenWidth = d.getWidth();
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				screenWidth * 4 / 5, ViewGroup.LayoutParams.MATCH_PARENT);
		sv_setmenu.setLayoutParams(params);

		rl_exit = (RelativeLayout) view.findViewById(R.id.rl_exit);
		rl_userguide = (RelativeLayout) view.findViewById(R.id.rl_userguide);
		rl_checkupdate = (RelativeLayout) view
				.findViewById(R.id.rl_checkupdate);
		rl_feedback = (RelativeLayout) view.findViewById(R.id.rl_feedback);
		rl_manager = (RelativeLayout) view.findViewById(R.id.rl_moban_manager);
		rl_about = (RelativeLayout) view.findViewById(R.id.rl_about);
		rl_help = (RelativeLayout) view.findViewById(R.id.rl_help);
		rl_share = (RelativeLayout) view.findViewById(R.id.rl_share);
		rl_statistical = (RelativeLayout) view.findViewById(R.id.rl_statistical);
		tv_phone = (TextView) view.findViewById(R.id.tv_phone);
		ll_setphone = (LinearLayout) view.findViewById(R.id.ll_setphone);
		// All rows share clickListener, which tells them apart by view id.
		rl_userguide.setOnClickListener(clickListener);
		rl_checkupdate.setOnClickListener(clickListener);
		rl_feedback.setOnClickListener(clickListener);
		rl_manager.setOnClickListener(clickListener);
		rl_userguide.setOnClickListener(clickListener);
		rl_about.setOnClickListener(clickListener);
		rl_share.setOnClickListener(clickListener);
		rl_statistical.setOnClickListener(clickListener);
		rl_exit.setOnClickListener(clickListener);
		rl_help.setOnClickListener(clickListener);
		view = FragmentSet.view;
		return view;
	}

	/**
	 * Reads Util.UserAccount on every resume, so the greeting follows logins and logouts made on
	 * other screens; an empty account hides both the greeting and its container.
	 */
	@Override
	public void onResume() {
		if (Util.UserAccount.equals("")) {
			tv_phone.setVisibility(View.GONE);
			ll_setphone.setVisibility(View.GONE);
		} else {
			ll_setphone.setVisibility(View.VISIBLE);
			tv_phone.setVisibility(View.VISIBLE);
			String StrPhone = "尊敬的 " + Util.UserAccount + " ,欢迎您";
			tv_phone.setText(StrPhone);
		}
		super.onResume();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			// Every case is wrapped in a Util.blShowMenu check, so when that flag is false every
			// tap on the menu does nothing.
			switch (v.getId()) {
			case R.id.rl_moban_manager:// 模版管理
				if (Util.blShowMenu) {
					if (Util.blShowMenu) {
						intent = new Intent(getActivity(),
								QueryTemplateActivity.class);
						startActivity(intent);
					}
				}
				break;
			case R.id.rl_statistical: // 数据统计
				if (Util.blShowMenu) {
					intent = new Intent(getActivity(),
							StatisticalTabActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.rl_userguide:// 用户指南
				if (Util.blShowMenu) {
					intent = new Intent(getActivity(), GuideActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.rl_feedback:// 意见反馈
				if (Util.blShowMenu) {
					if (Util.blShowMenu) {
						intent = new Intent(getActivity(),
								GiveFeedbackActivity.class);
						startActivity(intent);
					}
				}
				break;
			case R.id.rl_checkupdate:// 检查更新
				if (Util.blShowMenu) {
					// A non-null VersionUpdate.pBar means an update dialog already exists, so it
					// is shown again instead of sending a new version request.
					if (VersionUpdate.pBar == null) {
						getVersionTask();
					} else {
						VersionUpdate.pBar.show();
					}
				}
				break;
			case R.id.rl_help:
				if (Util.blShowMenu) {// 帮助中心
					intent = new Intent(getActivity(), HelpActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.rl_about:// 关于
				if (Util.blShowMenu) {
					if (Util.blShowMenu) {
						intent = new Intent(getActivity(), AboutActivity.class);
						startActivity(intent);
					}
				}
				break;
			case R.id.rl_share:// 分享
				if (Util.blShowMenu) {
					getCQRUrlTask();
				}
				break;
			case R.id.rl_exit:// 退出
				if (Util.blShowMenu) {
					// Logout happens only after the user confirms; "取消" just closes the dialog.
					new AlertDialog.Builder(getActivity()).setTitle("退出")
							.setMessage("您确定注销账户并退出吗?")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The stored login values are read first so they can
											// be written back unchanged when the remember flag is
											// set.
											SharedPreferences sp = getActivity()
													.getSharedPreferences(
															"wydlogin",
															Context.MODE_PRIVATE);// 记录登陆密码
											System.out
													.println("【退出App应用时读取动画播放值】=========>"
															+ sp.getBoolean(
																	"guid_viewfliper",
																	false));

											Boolean bol_ifjizhu = sp
													.getBoolean("ifjizhu", false);
											System.out.println("是否点击了记住密码------>"
													+ bol_ifjizhu);
											String strname = sp.getString(
													"name", "");
											String strpwd = sp.getString("pwd",
													"");
											String userid = sp.getString(
													"userid", "");
											SharedPreferences uidsp = getActivity()
													.getSharedPreferences(
															"wyduid",
															Context.MODE_PRIVATE);
											System.out
													.println("【退出时=############################==uid==】"
															+ uidsp.getString(
																	"uid", ""));
											uidsp.getString("uid", "");

											System.out
													.println("【退出App应用时】读取登录文件中的值【name】===>"
															+ strname
															+ "【ifjizhu】-->"
															+ bol_ifjizhu
															+ "【userid】===>"
															+ userid);

											SharedPreferences.Editor editor = sp
													.edit();
											// With remember set, name, password and userid are
											// written back and the userid is restored to mainApp;
											// otherwise all three are blanked and the flag is
											// stored as false.
											if (bol_ifjizhu == true) {
												// 【当登陆记住密码时】
												mainApp.setUserid(userid);
												editor.putString("name",
														strname);
												editor.putString("pwd", strpwd);
												editor.putBoolean(
														"ifjizhu", true);
												editor.putString("userid",
														userid);
												// commit writes synchronously, so the values reach
												// storage before System.exit below ends the process.
												editor.commit();
												System.out
														.println("【记住退出】读取登录文件中的值【name】===>"
																+ sp.getString(
																		"name",
																		"")
																+ "【ifjizhu】-->"
																+ bol_ifjizhu
																+ "【userid】===>"
																+ userid
																+ "【mainApp】===>"
																+ mainApp.getUserid());
											} else {
												// 当未登陆记住密码时

												mainApp.setUserid("");
												editor.putString("name", "");
												editor.putString("pwd", "");
												editor.putString("userid", "");
												editor.putBoolean(
														"ifjizhu", false);
												editor.commit();
												System.out
														.println("【不记住退出】读取登录文件中的值【name】===>"
																+ strname
																+ "【ifjizhu】-->"
																+ bol_ifjizhu
																+ "【userid】===>"
																+ userid
																+ "【mainApp】===>"
																+ mainApp.getUserid());
											}
											// The app id is cleared in both branches.
											mainApp.setAppid("");
											System.out
													.println("【==退出】读取登录文件中的值【name】===>"
															+ strname
															+ "【ifjizhu】-->"
															+ bol_ifjizhu
															+ "【userid】===>"
															+ userid
															+ "【mainApp】===>"
															+ mainApp
																	.getUserid());

											System.out
													.println("【修改文件修改Util中的值==退出】userid===>"
															+ Util.UserAccount);
											System.out
													.println("【==退出Appid中的uid==】"
															+ mainApp.getAppid()
															+ "【uid】"
															+ uidsp.getString(
																	"uid", ""));

											/* 通知栏取消 */
											if (VersionUpdate.manager != null) {
												// Removes the notification posted with id 0, if the
												// notification manager was ever set.
												VersionUpdate.manager.cancel(0);
											}

											// 连接服务取消
											if (LoginActivity.intent != null) {
												System.out
														.println("关闭——监听——【点击退出】====================SET");
												getActivity().stopService(
														LoginActivity.intent);
											}
											getActivity().finish();
											// Ends the whole process after finishing the activity,
											// so static fields such as those in Util start fresh
											// on the next launch.
											System.exit(0);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									}).show();
				}
				break;
			default:
				break;
			}
		}
	};

	/** 读取二维码json数据,返回下载地址 */
	private void getCQRUrlTask() {
		// The progress dialog is shown on the main thread, the request runs in the background, and
		// the reply is handled on the main thread.
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			protected void onPreExecute() {
				showProgressDialog();
			}

			@Override
			protected String doInBackground(Void... params) {
				// 拿到Appurlt
				String jsondata = searchAppUrlt();
				return jsondata;
			}

			@Override
			protected void onPostExecute(String jsondata) {
				// If the fragment has been detached there is no activity for a toast or an Intent,
				// so the reply is dropped.
				if (getActivity() == null) {
					return;
				}
				int statecodeno;
				// A null reply counts as NETWORK_CONNECT_FAIL and a reply without a state counts
				// as 0; a non-numeric state makes parseInt throw NumberFormatException.
				if (jsondata == null) {
					statecodeno = Const.NETWORK_CONNECT_FAIL;
				} else {
					// 二维码返回数据下载地址
					Bundle strCQR = parseSearchAppUrl(jsondata);
					String strState = strCQR.getString("state");
					strApp_url = strCQR.getString("url");
					imgurl = strCQR.getString("imgurl");
					System.out.println("二维码结果state======" + strState);
					System.out.println("二维码结果下载地址======" + strApp_url);
					if (strState == null) {
						statecodeno = 0;
					} else {
						statecodeno = Integer.parseInt(strState);
					}
				}
				// Only state 1 opens TweCodeActivity, passing the link and image URL as extras;
				// the network-failure case also shows a toast, and every branch closes the loading
				// dialog.
				switch (statecodeno) {
				case 1:
					dismissProgressDialog();
					Intent intent = new Intent();
					intent.putExtra("appurl", strApp_url);
					intent.putExtra("from", "二维码");
					intent.putExtra("imgurl", imgurl);
					System.out.println("Apper二维码---下载地址------》" + strApp_url);
					intent.setClass(getActivity(), TweCodeActivity.class);
					startActivity(intent);
					break;
				case 4:
					dismissProgressDialog();
					break;
				case Const.NETWORK_CONNECT_FAIL:
					Toast.makeText(getActivity(), "网络连接失败,请检查您的网络",
							Toast.LENGTH_SHORT).show();
					dismissProgressDialog();
					break;
				default:
					dismissProgressDialog();
					break;
				}
			}
		};
		task.execute();
	}

	/** 请求服务器下载地址 */
	private String searchAppUrlt() {
		// Sends a single "userid" property holding the DES-encrypted account; if encryption
		// throws, an empty string is sent instead.
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");
		String userid = "";
		try {
			userid = DES.encryptDES(Util.UserAccount);
		} catch (Exception e1) {
			e1.printStackTrace();

		}
		proInfo.setValue(userid);
		proInfoList.add(proInfo);
		String jsondata = "";
		// In debug mode a fixed reply with state 0 is used, so the share flow only closes the
		// loading dialog.
		if (Util.debug) {
			// 测试：设置固定数据
			jsondata = "{'state':0,'total':0,'data':''}";
		} else {
			// A null result here reaches onPostExecute and is handled there as a network failure.
			jsondata = ConnectWebservice2.getInStance().connectWYD(Util.second_level_sys, Util.third_level_Sys, Util.getCodeUrl_url, proInfoList);
		}

		System.out.println("【APP二维码下载地址--proInfoList】======" + proInfoList
				+ "【  jsondata 】==========" + jsondata);
		return jsondata;
	}

	/** 读取二维码Json数据 */
	private Bundle parseSearchAppUrl(String data) {
		// Keys are added one by one, so a JSONException keeps whatever was stored before it; with
		// no "state" key the Bundle stays empty and the caller treats the state as 0.
		Bundle bundle = new Bundle();
		try {
			JSONObject jsonObject = new JSONObject(data);

			String state = jsonObject.getString("state");
			bundle.putString("state", state);
			if (jsonObject.has("data")) {
				// Throws when "data" is not an object; for example, with the debug reply, "state"
				// = "0" is already stored and the exception leaves url and imgurl out.
				JSONObject dataObject = jsonObject.getJSONObject("data");
				if (dataObject.has("url")) {
					String url = dataObject.getString("url");
					// Skips the literal text "null", so that text never reaches the Bundle as a
					// link.
					if (url != null && !url.equals("null")) {
						bundle.putString("url", url);
					}
				}
				if (dataObject.has("imgurl")) {
					String imgurl = dataObject.getString("imgurl");
					if (imgurl != null && !imgurl.equals("null")) {
						bundle.putString("imgurl", imgurl);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}

	/** 检查更新 */
	private void getVersionTask() {
		// Same flow as the share task: show the progress dialog, request the version off the main
		// thread, then act on the state code.
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			protected void onPreExecute() {
				showProgressDialog();
			}

			@Override
			protected String doInBackground(Void... params) {
				String jsondata = getVersionPath();
				return jsondata;
			}

			@Override
			protected void onPostExecute(String jsondata) {
				if (getActivity() == null) {
					return;
				}
				int statecodeno;
				String remark = "";
				String app_id = "";
				if (jsondata == null) {
					statecodeno = Const.NETWORK_CONNECT_FAIL;
				} else {
					bundle = praseVersionPathJsonData(jsondata);
					strWebPath = bundle.getString("path");
					strWebVer = bundle.getString("ver");
					remark = bundle.getString("remark");
					app_id = bundle.getString("app_id");
					String strState = bundle.getString("state");
					if (strState == null) {
						statecodeno = 0;
					} else {
						statecodeno = Integer.parseInt(strState);
					}
				}
				// State 0 only closes the dialog, 1 compares versions, and 4 reports that the app
				// is up to date without comparing.
				switch (statecodeno) {
				case 0:
					dismissProgressDialog();
					break;
				case 1:
					// Adds "V" to match the server's style; compareVersion strips letters anyway.
					// Example: local "2.1" becomes "V2.1", and against server "V2.0" the result is
					// 1, so the up-to-date dialog shows.
					String strLocalVer = "V" + getLocalVersionName();
					System.out.println("strWebVer------------" + strWebVer
							+ "LocalVer---》" + strLocalVer);
					if (compareVersion(strLocalVer, strWebVer) < 0) {
						// 更新
						VersionUpdate vu = new VersionUpdate();

						// The upgrade dialog receives the download path, app id and release notes
						// from the reply.
						vu.showUpgradeDialog(getActivity(), strWebPath, app_id,
								remark);
						dismissProgressDialog();
					} else if (compareVersion(strLocalVer, strWebVer) >= 0) {
						// 不更新
						dismissProgressDialog();

						alreadyLatestVersion();
					}
					break;
				case 4:
					dismissProgressDialog();
					alreadyLatestVersion();
					break;
				case Const.NETWORK_CONNECT_FAIL:
					dismissProgressDialog();
					break;
				default:
					dismissProgressDialog();
					break;
				}
			}
		};
		task.execute();
	}

	/**
	 * Builds a new tip dialog on each call and stores it in dialog_tishi, so tapping tv_version
	 * closes the most recent one.
	 */
	private void alreadyLatestVersion() {
		dismissProgressDialog();
		LayoutInflater factory = LayoutInflater.from(getActivity());
		final View picdialogView = factory.inflate(R.layout.versiondialog, null);
		TextView tv_version = (TextView) picdialogView.findViewById(R.id.tv_version);
		tv_version.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog_tishi.dismiss();
			}
		});

		dialog_tishi = new Dialog(getActivity(), R.style.dialog);
		dialog_tishi.setContentView(picdialogView);
		dialog_tishi.getWindow().setGravity(Gravity.CENTER);
		dialog_tishi.show();
	}

	/** 获取APP版本号 */
	private String getLocalVersionName() {
		PackageManager pkgManager = getActivity().getPackageManager();
		// If the package lookup throws NameNotFoundException, this default is returned as the
		// version.
		String s = "1.0.0.0";
		try {
			s = pkgManager.getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return s;

	}

	/** 按各段数字比较版本号（如V1.10高于V1.9），小于、等于、大于分别返回负数、0、正数 */
	private int compareVersion(String v1, String v2) {
		// Strips everything except digits and dots, then compares the dot-separated parts as
		// numbers. A missing or empty part counts as 0. Example: "V1.10" vs "V1.9" gives [1,10] vs
		// [1,9], and 10 > 9 returns 1. "V1.0" vs "1.0.0" returns 0. A part too large for an int
		// throws NumberFormatException.
		String[] a = v1.replaceAll("[^0-9.]", "").split("\\."), b = v2.replaceAll("[^0-9.]", "").split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length && a[i].length() > 0 ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length && b[i].length() > 0 ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	/** 获取服务器版本更新路径 */
	private String getVersionPath() {
		// Sends two properties, the encrypted "userid" (empty if encryption throws) and "no" taken
		// from Util.no.
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");
		String userid = "";
		try {
			userid = DES.encryptDES(Util.UserAccount);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		proInfo.setValue(userid);
		proInfoList.add(proInfo);
		proInfo = new PropertyInfo();
		proInfo.setName("no");
		proInfo.setValue(Util.no);
		proInfoList.add(proInfo);
		String jsondata = "";
		// In debug mode a fixed reply with state 1 and version "V1.0" is used instead of calling
		// the service.
		if (Util.debug) {
			// 测试：设置固定数据
			jsondata = "{'state':1,'data':{'remark':'test1','app_id':'1','version':'V1.0','apppath':'http://192.168.1.56/test1.apk'}}";
		} else {
			jsondata = ConnectWebservice2.getInStance().connectWYD(Util.second_level_sys, Util.third_level_Sys, Util.queryVersion_url, proInfoList);
			System.out.println("版本升级-jsondata-->" + jsondata+"-请求参数---->"+proInfoList);
		}
		return jsondata;
	}

	/** 解析版本更新Json数据 */
	private Bundle praseVersionPathJsonData(String data) {

		// "state" is stored first. All four data fields are required: the first one missing
		// throws, and the fields after it are left out while those before it stay.
		Bundle bundle = new Bundle();
		try {
			JSONObject jsonObject = new JSONObject(data);
			String state = jsonObject.getString("state");
			bundle.putString("state", state);
			if (jsonObject.has("data")) {
				JSONObject dataObject = jsonObject.getJSONObject("data");
				bundle.putString("app_id", dataObject.getString("app_id"));
				bundle.putString("ver", dataObject.getString("version"));
				bundle.putString("path", dataObject.getString("apppath"));
				bundle.putString("remark", dataObject.getString("remark"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}

	/** fragment生命初始化方法 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Only delegates to the base class.
		super.onActivityCreated(savedInstanceState);
	}

	private void showProgressDialog() {
		// When a dialog is already up, a second call reuses it, so overlapping tasks share one
		// loading dialog.
		if (progressDialog == null) {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.loading, null);
			progressDialog = new Dialog(getActivity(), R.style.dialog);
			progressDialog.setContentView(view);
			progressDialog.show();
		}

	}

	private void dismissProgressDialog() {
		// Nulling the field lets the next show build a new dialog; a call when it is already null
		// does nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
