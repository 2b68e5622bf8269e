/*
 * Shows the signed-in user's custom message templates as a paged list fetched from a SOAP web
 * service, and lets the user add, edit, delete or set a default template. QueryUserTemplateTask
 * prepares the views and starts a worker thread running searchDataList, which calls the service
 * and parses the reply. The parser posts the new rows to the main-thread Handler hd, then sends it
 * a status code, so rows are merged before handleMessage switches the visible layout and
 * notifyDataListView advances paging. The flags blLoadMore and blLoading, the page and total
 * counters, and mList are shared by the scroll listener, the worker thread and hd. Deleting or
 * setting a default changes the local TemplateOperate store first, then the server through an
 * AsyncTask behind a progress dialog.
 */
package com.renmefen.wyd.activity.system;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.renmefen.wyd.R;
import com.renmefen.wyd.db.TemplateOperate;
import com.renmefen.wyd.net.ConnectWebservice2;
import com.renmefen.wyd.util.Const;
import com.renmefen.wyd.util.DES;
import com.renmefen.wyd.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class QueryTemplateActivity extends Activity {

	public int MID;
	LayoutInflater inflater;
	Activity activity;

	private Button newtemplate;
	private ListView mListView;

	private LinearLayout layout_progress;
	private LinearLayout layout_prompt;
	private LinearLayout ll_back;
	private ImageView imageview_back;
	private Button btn_add_temp;
	private ImageView img_nodata;
	private LinearLayout ll_add;
	private LinearLayout ll_updata;
	private LinearLayout ll_delete;
	private LinearLayout ll_exit;
	private Button btn_reload;

	private Button btn_manager;
	private ImageView img_load_fail;
	private TextView tv_prompt;
	private DataAdapter dataAdapter;
	private View loadmoreView;
	private Dialog progressDialog;
	private TextView tv_loadmore;
	private ProgressBar pb_progress;
	/**
	 * True when the running request appends the next page instead of replacing the list; every
	 * handleMessage resets it to false, so any later call is a fresh load unless the scroll
	 * listener sets it again.
	 */
	private boolean blLoadMore = false;
	/**
	 * Loading lock: the scroll listener starts a page load only while this is false, and
	 * handleMessage clears it first thing when any result arrives.
	 */
	private boolean blLoading = false;
	/**
	 * 1-based page number sent to the service; reset to 1 for a fresh load and increased by
	 * notifyDataListView only after a successful page when more pages remain.
	 */
	private int page = 1;
	/**
	 * Record count reported by the server; it sets the page count and also caps how many rows
	 * mList may hold.
	 */
	private int total = 0;
	/**
	 * Set by onScroll when the last row, footer included, comes into view; consumed by
	 * onScrollStateChanged once scrolling stops.
	 */
	private boolean isLastRow = false;
	/**
	 * Each row is a string map keyed template_id, app_id, type, content, contentaddr, signature,
	 * addr_id and tempstatus; the list is changed only on the main thread.
	 */
	private ArrayList<Map<String, String>> mList = new ArrayList<Map<String, String>>();// 用于存放数据
	private View popView;
	private boolean popflag = false;
	/**
	 * Index into mList of the row last tapped or long-pressed; showTempOperateDialog reads it to
	 * pick the row.
	 */
	private int itemPosition;
	/**
	 * template_id of the long-pressed row; used to find the row to patch after an edit (request 2)
	 * and the row to drop after a server delete.
	 */
	private String TempId;
	private Dialog dialogTemp;
	private int temp = -1;
	/**
	 * Locally stored templates already marked default, reread from the database on each
	 * default-setting tap.
	 */
	private ArrayList<Map<String, String>> listTemplate;
	List<HashMap<String, Object>> aList;
	/**
	 * 滚动监听器
	 */
	OnScrollListener scrollListener = new OnScrollListener() {
		// Example: firstVisibleItem 15 and visibleItemCount 6 with totalItemCount 21 means the
		// last entry, which counts the footer, is on screen.
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 判断是否滚到最后一行
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount > 0) {
				isLastRow = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Pages load only when scrolling has stopped at the bottom and the footer is still
			// attached; notifyDataListView removes the footer after the last page, which ends
			// paging.
			if (isLastRow && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if (mListView.getFooterViewsCount() > 0) {
					// Rechecks that the final entry is really visible at rest, since isLastRow may
					// have been set during a fling that bounced back.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						isLastRow = false;
						if (!blLoading) {
							blLoadMore = true;
							blLoading = true;
							QueryUserTemplateTask();
						}
					}
				}
			}
		}
	};
	/**
	 * 按钮监听器
	 */
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_back:
			case R.id.imageview_back:
				onBackPressed();
				break;
			case R.id.btn_manager:
				Intent intent = new Intent();
				intent.setClass(QueryTemplateActivity.this,
						ManagerTemplateActivity.class);
				startActivityForResult(intent, 4);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置背景
		setContentView(R.layout.template);
		// findView must run before the listeners are attached and before the first query, since
		// both use the views and footer it sets up.
		findView();
		setOnClickListener();
		QueryUserTemplateTask();
	}

	/**
	 * Request 1 (add) and 4 (manager) reload from page 1; request 2 (edit) patches the edited row
	 * in place without a network call.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			QueryUserTemplateTask();
		} else if (requestCode == 2) {// 把返回的数据更新到listview显示
			switch (resultCode) {
			case RESULT_OK:
				// The edit screen returns action "update" with new Content, ContentAddr and
				// Signature extras; only these three fields change, and the row is found by TempId
				// set at the long press.
				if (data.getStringExtra("action").equals("update")) {
					for (int i = 0; i < mList.size(); i++) {
						Map<String, String> map = mList.get(i);
						if (map.get("template_id").equals(TempId)) {
							// 在这里把修改好的数据在显示在界面上
							System.out.println("333服务端模板ID------------------"
									+ TempId);
							map.put("content", data.getStringExtra("Content"));
							map.put("contentaddr",
									data.getStringExtra("ContentAddr"));
							map.put("signature",
									data.getStringExtra("Signature"));
							break;
						}
					}
					// Redraws whether or not a matching row was found; the loop stops at the first
					// match.
					dataAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		} else if (requestCode == 4) {
			QueryUserTemplateTask();
		}
	}

	private void setOnClickListener() {
		btn_add_temp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(QueryTemplateActivity.this,
						AddTemplateActivity.class);
				// Same request code 1 as the menu's add entry, so either path reloads the list
				// afterwards.
				startActivityForResult(intent, 1);
			}
		});

		btn_reload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A reload is always a fresh first-page load; setting blLoading stops a scroll
				// from starting a second request meanwhile.
				blLoadMore = false;// 设置不是加载更多
				blLoading = true;
				QueryUserTemplateTask();
			}
		});

	}

	private void findView() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		imageview_back = (ImageView) findViewById(R.id.imageview_back);
		btn_manager = (Button) findViewById(R.id.btn_manager);
		mListView = (ListView) findViewById(R.id.lv_template);
		btn_add_temp = (Button) findViewById(R.id.btn_add_temp);
		layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
		layout_prompt = (LinearLayout) findViewById(R.id.layout_prompt);
		btn_reload = (Button) findViewById(R.id.btn_reload);
		img_load_fail = (ImageView) findViewById(R.id.img_lodfail);
		img_nodata = (ImageView) findViewById(R.id.img_nodata);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);
		// 初始化底部查看更多栏
		loadmoreView = LayoutInflater.from(this).inflate(R.layout.loadmore_item,
				null);
		pb_progress = (ProgressBar) loadmoreView
				.findViewById(R.id.bottom_progress);
		tv_loadmore = (TextView) loadmoreView.findViewById(R.id.loadmore);
		// 初始化适配器，并设置listview数据适配器
		mListView.addFooterView(loadmoreView);
		loadmoreView.setVisibility(View.GONE);// 隐藏
		dataAdapter = new DataAdapter();
		mListView.setAdapter(dataAdapter);
		mListView.setOnScrollListener(scrollListener);
		btn_manager.setOnClickListener(clickListener);
		ll_back.setOnClickListener(clickListener);
		imageview_back.setOnClickListener(clickListener);
	}

	/**
	 * 4.5.4自定义模板查询
	 */
	private void QueryUserTemplateTask() {
		if (blLoadMore) {
			pb_progress.setVisibility(View.VISIBLE);
			tv_loadmore.setText("正在加载更多数据");
		} else {
			if (mListView.getFooterViewsCount() == 0) {
				mListView.addFooterView(loadmoreView);
			}
			pb_progress.setVisibility(View.GONE);
			tv_loadmore.setText("查看更多");
			layout_progress.setVisibility(View.VISIBLE);
			layout_prompt.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			page = 1;
		}
		new Thread() {
			public void run() {
				super.run();
				searchDataList();
			};
		}.start();
	}

	/**
	 * Codes go to hd on the main thread: 1 is success, 4 no data, Const.NETWORK_CONNECT_FAIL a
	 * network failure, and any other value, 0 included, a generic load failure.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		hd.sendMessage(msg);
	}

	/**
	 * 设置数据源，判断是否是加载更多数据，如果是在原来list添加加载更多数据，并更新所有数据源
	 */
	private void notifyDataListView() {
		int totalPage;
		if (total % Const.GET_ITEM_COUNT == 0) {// 每页20条
			totalPage = total / Const.GET_ITEM_COUNT;
		} else {
			totalPage = total / Const.GET_ITEM_COUNT + 1;
		}
		dataAdapter.notifyDataSetChanged();
		loadmoreView.setVisibility(View.VISIBLE);
		// When more pages remain, page moves to the next one for the next scroll; otherwise
		// removing the footer stops the scroll listener from loading further.
		if (page < totalPage) {
			page++;
			return;
		} else {
			mListView.removeFooterView(loadmoreView);
			return;
		}
	}

	/**
	 * Runs on the worker thread. It sends the DES-encrypted account (left empty if encryption
	 * throws), the app id, page and page size. A null reply becomes a network failure; otherwise
	 * the parsed state becomes the message code. The return value is always null, so results
	 * travel only through hd.
	 */
	private String searchDataList() {
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");
		String str = "";
		try {
			str = DES.encryptDES(Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		proInfo.setValue(str);
		proInfoList.add(proInfo);
		PropertyInfo proInfo1 = new PropertyInfo();
		proInfo1.setName("app_id");
		proInfo1.setValue(Util.uid);
		proInfoList.add(proInfo1);
		PropertyInfo proInfo2 = new PropertyInfo();
		proInfo2.setName("page");
		proInfo2.setValue(page);
		proInfoList.add(proInfo2);
		PropertyInfo proInfo3 = new PropertyInfo();
		proInfo3.setName("count");
		proInfo3.setValue(Const.GET_ITEM_COUNT);
		proInfoList.add(proInfo3);
		String jsondata;
		// With Util.debug set, a fixed one-row reply is used in place of the web-service call.
		if (Util.debug) {
			jsondata = "{'state':'1','total':'1','data':[{'rid':1.0,'template_id':'45','app_id':null,'type':'2','content':'cs ',"
					+ "'contentaddr':'8缤纷商汇有礼活动，详情欢迎点击：http://203.0.113.10:8888/dw.aspx【后缀】','signature':'yy','addr_id':'4'}]}";
		} else {
			jsondata = ConnectWebservice2.getInStance().connectWYD(
					Util.second_level_Msg, Util.third_level_Template,
					Util.queryUserTemplate_url, proInfoList);
		}
		System.out.println("4.5.4自定义模版查询请求参数---->：" + proInfoList
				+ "*******自定义模板jason---->：" + jsondata);
		if (jsondata == null) {
			sendMsg(Const.NETWORK_CONNECT_FAIL);
		} else {
			Bundle bundle = parseSearchDataList(jsondata);
			String strState = bundle.getString("state");
			// Any state other than null or "0" is forwarded as the code, so server state 1 shows
			// the list and 4 the no-data prompt; a parse failure or "0" sends 0, handled as a load
			// failure.
			if (strState != null && strState != "0" && !strState.equals("0")) {
				int ret = Integer.parseInt(strState);
				sendMsg(ret);
			} else {
				sendMsg(0);
			}
		}
		return null;
	}

	/**
	 * Runs on the worker thread and writes total directly. Org.json's getString yields the text
	 * "null" for JSON nulls, so those are replaced by empty strings; tempstatus is optional and
	 * optString gives "" when it is absent. A missing required key throws, and then no rows are
	 * posted at all.
	 */
	private Bundle parseSearchDataList(String jsondata) {
		Bundle bundle = new Bundle();
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			String state = jsonObject.getString("state");
			bundle.putString("state", state);
			if (jsonObject.has("total")) {
				this.total = jsonObject.getInt("total");
			}
			if (jsonObject.has("data")) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				final ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					String templateid = item.getString("template_id");
					String appid = item.getString("app_id");
					String type = item.getString("type");
					String content = item.getString("content");
					String contentaddr = item.getString("contentaddr");
					String signature = item.getString("signature");
					String addr_id = item.getString("addr_id");
					String tempstatus = item.optString("tempstatus");
					Map<String, String> map = new HashMap<String, String>();
					if (templateid == null || templateid.equals("null")) {
						templateid = "";
					}
					map.put("template_id", templateid);
					if (appid == null || appid.equals("null")) {
						appid = "";
					}
					map.put("app_id", appid);
					if (type == null || type.equals("null")) {
						type = "";
					}
					map.put("type", type);
					if (content == null || content.equals("null")) {
						content = "";
					}
					map.put("content", content);
					if (contentaddr == null || contentaddr.equals("null")) {
						contentaddr = "";
					}
					map.put("contentaddr", contentaddr);
					if (signature == null || signature.equals("null")) {
						signature = "";
					}
					map.put("signature", signature);
					if (addr_id == null || addr_id.equals("null")) {
						addr_id = "";
					}
					map.put("addr_id", addr_id);
					if (tempstatus == null || tempstatus.equals("null")) {
						tempstatus = "";
					}
					map.put("tempstatus", tempstatus);
					rows.add(map);
				}
				// 列表数据在主线程中更新
				hd.post(new Runnable() {
					public void run() {
						if (!blLoadMore) {
							mList.clear();
						}
						for (Map<String, String> map : rows) {
							if (mList.size() < total) {
								mList.add(map);
							}
						}
						dataAdapter.notifyDataSetChanged();
					}
				});
				return bundle;
			}
		} catch (JSONException e) {
			// Dropping the state makes searchDataList see null and send code 0.
			bundle.clear();
			e.printStackTrace();
		}
		return bundle;
	}

	/**
	 * Built during activity construction on the main thread, so its messages and posted runnables
	 * run there. Each branch chooses footer text in load-more mode or the whole-screen prompt in
	 * fresh mode.
	 */
	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 加载结束，解除加载锁
			blLoading = false;
			switch (msg.what) {
			case 1:
				if (blLoadMore) {
					pb_progress.setVisibility(View.GONE);
					tv_loadmore.setText("查看更多");
				} else {
					layout_progress.setVisibility(View.GONE);
					layout_prompt.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
				// Shows the footer and either moves page forward or removes the footer when the
				// last page is in.
				notifyDataListView();
				if (!blLoadMore) {
					// Only a fresh load jumps back to the top; after appending, the user stays at
					// the scroll position.
					mListView.setSelection(0);
				}
				break;
			// Code 4 is the server's no-data state; the reload button is hidden because retrying
			// would return the same result.
			case 4:
				if (blLoadMore) {
					pb_progress.setVisibility(View.GONE);
					img_load_fail.setVisibility(View.GONE);
					img_nodata.setVisibility(View.VISIBLE);
					btn_reload.setVisibility(View.GONE);
					tv_loadmore.setText("没有找到您想要的信息");
				} else {
					layout_progress.setVisibility(View.GONE);
					layout_prompt.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					img_load_fail.setVisibility(View.GONE);
					img_nodata.setVisibility(View.VISIBLE);
					btn_reload.setVisibility(View.GONE);
					tv_prompt.setText("没有找到您想要的信息");
				}
				break;
			case Const.NETWORK_CONNECT_FAIL:
				if (blLoadMore) {
					pb_progress.setVisibility(View.GONE);
					img_load_fail.setVisibility(View.VISIBLE);
					img_nodata.setVisibility(View.GONE);
					tv_loadmore.setText("网络连接失败,请检查您的网络");
				} else {
					layout_progress.setVisibility(View.GONE);
					layout_prompt.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					img_load_fail.setVisibility(View.VISIBLE);
					img_nodata.setVisibility(View.GONE);
					tv_prompt.setText("网络连接失败,请检查您的网络");
				}
				break;
			// Covers code 0 from parse failures or state "0" and any unexpected state value.
			default:
				if (blLoadMore) {
					pb_progress.setVisibility(View.GONE);
					img_load_fail.setVisibility(View.VISIBLE);
					img_nodata.setVisibility(View.GONE);
					tv_loadmore.setText("加载数据失败,点击重新加载");
				} else {
					layout_progress.setVisibility(View.GONE);
					layout_prompt.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					img_load_fail.setVisibility(View.VISIBLE);
					img_nodata.setVisibility(View.GONE);
					tv_prompt.setText("加载数据失败,点击重新加载");
				}
				break;
			}
			blLoadMore = false;
		}
	};

	/**
	 * listView数据适配器
	 * 
	 */
	private class DataAdapter extends BaseAdapter {
		private int selectedRadio = -1;

		public int getCount() {
			return (mList != null) ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (mList != null) ? mList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView tempid;
			TextView template_id;
			TextView app_id;
			TextView type;
			TextView content;
			TextView content_addr;
			TextView signature;
			TextView addr_id;
			ImageView img_radio_btn;
			TextView tv_moren;
			RelativeLayout rl_set_default;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater
					.from(QueryTemplateActivity.this);
			final ViewHolder localViewHolder;
			// Inflates and caches child lookups only for a new row view; a recycled one reuses the
			// holder from its tag.
			if (convertView == null) {
				localViewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.template_item, null);
				convertView.setFocusable(false);
				localViewHolder.img_radio_btn = (ImageView) convertView
						.findViewById(R.id.img_radio_btn);
				localViewHolder.tempid = (TextView) convertView
						.findViewById(R.id.tempid);// tempid
				localViewHolder.template_id = (TextView) convertView
						.findViewById(R.id.template_id);// 模板ID
				localViewHolder.app_id = (TextView) convertView
						.findViewById(R.id.app_id);// app_id
				localViewHolder.type = (TextView) convertView
						.findViewById(R.id.type);// 类型
				localViewHolder.content = (TextView) convertView
						.findViewById(R.id.content);// 内容
				localViewHolder.content_addr = (TextView) convertView
						.findViewById(R.id.content_addr);// 添加地址
				localViewHolder.signature = (TextView) convertView
						.findViewById(R.id.signature);// 签名
				localViewHolder.addr_id = (TextView) convertView
						.findViewById(R.id.addr_id);// 常用地址列表(ID)
				localViewHolder.tv_moren = (TextView) convertView
						.findViewById(R.id.tv_moren);
				localViewHolder.rl_set_default = (RelativeLayout) convertView
						.findViewById(R.id.rl_setdefault);
				convertView.setTag(localViewHolder);
			} else {
				localViewHolder = (ViewHolder) convertView.getTag();
			}
			// Sets a base radio look from selectedRadio; the tempstatus check below overrides it
			// when the value is "0" or "1". Colours are ARGB, grey for normal and orange for
			// default.
			if (position != selectedRadio) {
				localViewHolder.tv_moren.setTextColor(0xff939393);
				localViewHolder.img_radio_btn
						.setImageResource(R.drawable.no_select);
			} else {
				localViewHolder.tv_moren.setTextColor(0xffff5a3a);
				localViewHolder.img_radio_btn
						.setImageResource(R.drawable.select);
			}
			// 按默认状态显示单选按钮
			final Map<String, String> map = mList.get(position);
			String strTempstatus = map.get("tempstatus");
			// An empty or "null" status leaves the look chosen from selectedRadio.
			if (strTempstatus == null || strTempstatus.equals("")
					|| strTempstatus.equals("null")) {
			} else {
				if (strTempstatus.equals("0")) {
					localViewHolder.img_radio_btn
							.setImageResource(R.drawable.no_select);
					localViewHolder.tv_moren.setTextColor(0xff939393);
				} else if (strTempstatus.equals("1")) {
					localViewHolder.img_radio_btn
							.setImageResource(R.drawable.select);
					localViewHolder.tv_moren.setTextColor(0xffff5a3a);
			}
			}
			String strTemplate_ID = map.get("template_id");
			// Fields patched by onActivityResult skip the parser, so the empty and "null" checks
			// are repeated here for display.
			if (strTemplate_ID == null || strTemplate_ID.equals("")
					|| strTemplate_ID.equals("null")) {
				localViewHolder.template_id.setText("");
			} else {
				localViewHolder.template_id.setText(strTemplate_ID);
			}
			String strApp_id = map.get("app_id");
			if (strApp_id == null || strApp_id.equals("")
					|| strApp_id.equals("null")) {
				localViewHolder.app_id.setText("");
			} else {
				localViewHolder.app_id.setText(strApp_id);
				// tempid is app_id with every occurrence of Util.uid removed and trimmed; the same
				// derived value keys the local database in setDefault and DeleteTemplateById.
				String strTempId = strApp_id.replace(Util.uid, "");
				localViewHolder.tempid.setText(strTempId.trim());
			}
			String strType = map.get("type");
			if (strType == null || strType.equals("") || strType.equals("null")) {
				localViewHolder.type.setText("");
			} else {
				localViewHolder.type.setText(strType);
			}
			String strContent = map.get("content");
			if (strContent == null || strContent.equals("")
					|| strContent.equals("null")) {
				localViewHolder.content.setText("");
			} else {
				localViewHolder.content.setText(strContent);
			}
			String strContentAddr = map.get("contentaddr");
			if (strContentAddr == null || strContentAddr.equals("")
					|| strContentAddr.equals("null")) {
				localViewHolder.content_addr.setText("");
			} else {
				localViewHolder.content_addr.setText(strContentAddr);
			}
			String strSignature = map.get("signature");
			if (strSignature == null || strSignature.equals("")
					|| strSignature.equals("null")) {
				localViewHolder.signature.setText("");
			} else {
				localViewHolder.signature.setText(strSignature);
			}
			String strAddr_ID = map.get("addr_id");
			if (strAddr_ID == null || strAddr_ID.equals("")
					|| strAddr_ID.equals("null")) {
				localViewHolder.addr_id.setText("");
			} else {
				localViewHolder.addr_id.setText(strAddr_ID);
			}

			// Recreated on every bind so it captures this row's position and map. It clears the
			// default flag on every locally stored default, sets it on this row's derived id, and
			// only if that local update succeeds asks the server, which reloads the list on
			// success.
			localViewHolder.rl_set_default.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					itemPosition = position;
					TemplateOperate templateOperate = new TemplateOperate(QueryTemplateActivity.this);
					// 再读取数据库所有数据
					listTemplate = templateOperate.selectTemplateByStatus();// 已经设置默认的模板ID集合
					System.out.println("已经是默认模板的list======" + String.valueOf(listTemplate));
					if (listTemplate == null) {

					} else {
						for (int i = 0; i < listTemplate.size(); i++) {
							// Database maps use the key "Template_ID", unlike the lowercase keys
							// of mList rows.
							String valueid = listTemplate.get(i).get("Template_ID");
							boolean blstatus = templateOperate.setNoDefault(valueid);
							if (blstatus) {
								System.out.println("默认模板改为【否】成功！！======" + blstatus);
							} else {
								System.out.println("默认模板改为【否】失败！！======" + blstatus);
							}
						}
					}
					System.out.println("设为默认===============tempid===" + map.get("app_id").replace(Util.uid, "").trim());
					boolean blresult = templateOperate.setDefault(map.get("app_id").replace(Util.uid, "").trim());
					if (blresult) {
						System.out.println("模板设置为【默认】成功！！======" + blresult);
						UpdataDefaultTemplate(map.get("template_id"));
					} else {
						System.out.println("模板设置为默认失败！！======" + blresult);
					}
					// Redraws at once; the server reload triggered above finishes later through
					// the AsyncTask.
					dataAdapter.notifyDataSetChanged();
				}
			});

			convertView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Position and TempId must be stored before the menu opens, since its actions
					// and later results read them.
					itemPosition = position;
					TempId = map.get("template_id");
					showTempOperateDialog();
					// Returning false reports the long press as not consumed.
					return false;
				}
			});

			return convertView;
		}
	}

	private void showTempOperateDialog() {
		// The row map is captured when the menu opens, so every action applies to that row even if
		// the list changes meanwhile.
		final Map<String, String> map = mList.get(itemPosition);
		System.out.println("长摁行map-----" + map);
		popView = getLayoutInflater().inflate(R.layout.comm_popmenu, null,
				false);
		ll_add = (LinearLayout) popView.findViewById(R.id.ll_add);
		ll_updata = (LinearLayout) popView.findViewById(R.id.ll_edit);
		ll_delete = (LinearLayout) popView.findViewById(R.id.ll_delete);
		ll_exit = (LinearLayout) popView.findViewById(R.id.ll_exit);
		ll_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogTemp.dismiss();
				Intent intent = new Intent();
				intent.setClass(QueryTemplateActivity.this,
						AddTemplateActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		ll_updata.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogTemp.dismiss();
				Intent intent = new Intent();
				// Every field of the row travels as an extra; the edit screen's reply is matched
				// back by TempId under request code 2.
				intent.putExtra("Templateid", map.get("template_id"));// 模板ID
				intent.putExtra("AppId", map.get("app_id"));
				intent.putExtra("Type", map.get("type"));// 类型
				intent.putExtra("Content", map.get("content"));
				intent.putExtra("ContentAddr", map.get("contentaddr"));
				intent.putExtra("Signature", map.get("signature"));
				intent.putExtra("Addr_Id", map.get("addr_id"));
				intent.putExtra("Tempstatus", map.get("tempstatus"));
				System.out.println("行编辑的类型----传值-----------------" + map.get("type"));
				intent.setClass(QueryTemplateActivity.this,
						UpdataTemplateActivity.class);
				startActivityForResult(intent, 2);

			}
		});
		ll_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strTempId = map.get("template_id");
				String strAppid = map.get("app_id");
				dialogTemp.dismiss();
				// Deletion runs locally first, then on the server; the menu is dismissed before
				// either starts.
				DeleteOperate(strAppid, strTempId);
			}
		});

		ll_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogTemp.dismiss();
			}
		});
		// Shown at the bottom of the screen and widened to the full screen width through its
		// window attributes.
		dialogTemp = new Dialog(QueryTemplateActivity.this, R.style.dialog);
		dialogTemp.setContentView(popView);
		Window dialogWindow = dialogTemp.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度为屏幕的宽度！
		dialogWindow.setAttributes(p);
		dialogTemp.show();
	}

	/**
	 * A null app id does nothing. The local row is keyed by app_id minus Util.uid; the server
	 * delete starts only if the local delete succeeded and template_id is not null.
	 */
	private void DeleteOperate(String Id, String strTemplateid) {
		if (Id != null) {
			String strTemp_id = Id.replace(Util.uid, "");
			TemplateOperate templateOperate = new TemplateOperate(
					QueryTemplateActivity.this);
			boolean blDeleteValue = templateOperate
					.DeleteTemplateById(strTemp_id);
			if (blDeleteValue) {
				System.out.println("删除=【本地库】模板操作成功");
				if(strTemplateid != null){
				DeleteTemplateTask(strTemplateid);// 删除服务端模板
				}
			} else {
				System.out.println("删除=【本地库】模板操作失败");
			}
		}
	}

	/**
	 * 删除服务端模板
	 * 
	 */
	private void DeleteTemplateTask(String templateId) {
		new AsyncTask<String, Void, String>() {
			// 任务启动，显示加载进度提示
			@Override
			protected void onPreExecute() {
				showProgressDialog();
			}

			// 该方法运行在后台线程中，不能在该线程中更新UI
			@Override
			protected String doInBackground(String... params) {
				return deleteTemplate(params[0]);
			}

			// 该方法运行在UI线程中，可以对UI空进行设置
			@Override
			protected void onPostExecute(String jsondata) {
				int ret;
				if (jsondata == null) {
					ret = Const.NETWORK_CONNECT_FAIL;
				} else {
					Bundle bundle = parseDeleteTemplate(jsondata);
					String strState = bundle.getString("state");
					if (strState == null) {
						ret = 0;
					} else {
						ret = Integer.parseInt(strState);
					}
				}
				switch (ret) {
				case 0:
					dismissProgressDialog();
					Util.showToast(QueryTemplateActivity.this, "模板删除失败！");
					break;
				case 1:
					dismissProgressDialog();
					Util.showToast(QueryTemplateActivity.this, "模板删除成功！");
					for (int i = 0; i < mList.size(); i++) {
						// Matches TempId from the long press, which is also the id passed to this
						// task by the delete menu.
						if (mList.get(i).get("template_id")
								.equals(TempId)) {
							mList.remove(i);
							break;
						}
					}
					dataAdapter.notifyDataSetChanged();
					break;
				case Const.NETWORK_CONNECT_FAIL:
					dismissProgressDialog();
					Util.showToast(QueryTemplateActivity.this, "网络连接失败！");
					break;
				default:
					dismissProgressDialog();
					Util.showToast(QueryTemplateActivity.this, "模板删除失败！");
					break;
				}
			}
		}.execute(templateId);
	}

	/**
	 * A reply that is not JSON or lacks "state" leaves the bundle empty, which the caller treats
	 * as a failed delete.
	 */
	private Bundle parseDeleteTemplate(String jsondata) {
		Bundle bundle = new Bundle();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsondata);
			String state = jsonObject.getString("state");
			bundle.putString("state", state);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}

	/**
	 * Runs on the AsyncTask's background thread; sends the encrypted account and the server
	 * template id. With Util.debug set, a fixed success reply is returned without a call.
	 */
	private String deleteTemplate(String id) {

		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");
		String str = "";
		try {
			str = DES.encryptDES(Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		proInfo.setValue(str);
		proInfoList.add(proInfo);

		PropertyInfo proInfo1 = new PropertyInfo();
		proInfo1.setName("template_id");
		proInfo1.setValue(id);
		proInfoList.add(proInfo1);

		String jsondata;
		if (Util.debug) {
			jsondata = "{'state':1}";
		} else {
			jsondata = ConnectWebservice2.getInStance().connectWYD(
					Util.second_level_Msg, Util.third_level_Template,
					Util.delTemplate_url, proInfoList);
			System.out.println("删除服务端模板--->" + proInfoList + "--jsondata---->"
					+ jsondata + "====模板id=======>" + id);
		}
		return jsondata;
	}

	/**
	 * 显示进度条对话框
	 */
	private void showProgressDialog() {
		if (progressDialog == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.loading, null);
			progressDialog = new Dialog(QueryTemplateActivity.this,
					R.style.dialog);
			progressDialog.setContentView(view);
			progressDialog.setCancelable(false);// 不能用“取消”按钮取消
			progressDialog.show();
		}

	}

	/**
	 * 关闭进度条对话框
	 */
	private void dismissProgressDialog() {
		// Clearing the field lets the next show build a new dialog; onDestroy calls this so no
		// dialog outlives the activity.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 修改服务端默认模板
	 * 
	 */
	private void UpdataDefaultTemplate(String id) {
		new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog();

			}

			@Override
			protected String doInBackground(String... params) {
				return setTemplate(params[0]);
			}

			@Override
			protected void onPostExecute(String jsondata) {
				int ret;
				if (jsondata == null) { // 网络连接失败
					ret = Const.NETWORK_CONNECT_FAIL;
				} else {
					Bundle bundle = praseTemplatedefault(jsondata);
					String strState = bundle.getString("state");
					if (strState == null) {
						// 解析失败
						ret = 0;
					} else {
						ret = Integer.parseInt(strState);
					}
				}
				switch (ret) {
				case 0:
					dismissProgressDialog();
					Util.showToast(QueryTemplateActivity.this, "设为默认失败!");
					break;
				case 1:
					dismissProgressDialog();
					QueryUserTemplateTask();
					Util.showToast(QueryTemplateActivity.this, "设为默认成功!");
					break;
				case Const.NETWORK_CONNECT_FAIL:
					dismissProgressDialog();
					Util.showToast(QueryTemplateActivity.this, "网络连接失败!");
					break;
				default:
					dismissProgressDialog();
					Util.showToast(QueryTemplateActivity.this, "设为默认失败!");
					break;
				}
			}
		}.execute(id);
	}

	/**
	 * Like parseDeleteTemplate, an unparsable reply leaves the state null, which the caller turns
	 * into code 0.
	 */
	private Bundle praseTemplatedefault(String jsondata) {
		Bundle bundle = new Bundle();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsondata);
			String state = jsonObject.getString("state");
			bundle.putString("state", state);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}

	/**
	 * 自定义默认模版设置
	 */
	private String setTemplate(String id) {
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");
		String str = "";
		try {
			str = DES.encryptDES(Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		proInfo.setValue(str);
		proInfoList.add(proInfo);

		PropertyInfo proInfo1 = new PropertyInfo();
		proInfo1.setName("template_id");
		proInfo1.setValue(id);
		proInfoList.add(proInfo1);

		String jsondata;
		if (Util.debug) {
			jsondata = "{'state':'1'}";
		} else {
			jsondata = ConnectWebservice2.getInStance().connectWYD(
					Util.second_level_Msg, Util.third_level_Template,
					Util.setTemplate_url, proInfoList);
		}
		System.out.println("4.5.8自定义默认模版设置请求参数---->："
				+ proInfoList + "*******默认设置模板jason---->：" + jsondata
				+ "-----------templateid====>" + id);
		return jsondata;
	}

	public void onResume() {
		// Paired with StatService.onPause in onPause, bracketing the time the activity is in the
		// foreground.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		super.onDestroy();
	}
}
