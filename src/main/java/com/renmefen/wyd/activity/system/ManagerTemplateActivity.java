/*
 * Shows the signed-in user's message templates as a paged, single-select list and lets the user
 * edit or delete the selected one. QueryUserTemplateTask switches the screen into full-screen or
 * footer loading mode, then runs searchDataList on a worker thread. searchDataList calls the web
 * service, and parseSearchDataList posts the parsed rows into mList through the Handler hd.
 * searchDataList then sends the result code to that same Handler, so the list update is queued
 * ahead of handleMessage, which sets visibility and advances paging in notifyDataListView. The
 * flags blLoadMore and blLoading, the counters page and total, and itemPosition are shared by the
 * scroll listener, the click listener, the worker thread and the Handler.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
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

public class ManagerTemplateActivity extends Activity {
	private Dialog progressDialog;
	Activity activity;
	LayoutInflater inflater;
	public int MID;
	List<HashMap<String, Object>> aList;
	private ArrayList<Map<String, String>> listTemplate;
	private DataAdapter dataAdapter;
	private LinearLayout ll_template;
	private LinearLayout ll_back;
	private LinearLayout ll_add;
	private LinearLayout ll_updata;
	private LinearLayout ll_delete;
	private Button manager_edit, manager_detele;
	private Button newtemplate;// 新建模板
	private View popView;
	private PopupWindow popupWindow;
	int resID;

	private ImageView imageview_back, img_load_fail, img_nodata;// 叉号标识
	private Button btn_manager;// 管理
	private ListView mListView;// 模板管理列表

	private LinearLayout layout_progress;// 正在加载页面
	private ProgressBar pb_progress;// 进度跳
	private LinearLayout layout_prompt;// 提示页面
	private TextView tv_prompt;// 提示信息
	private Button btn_reload;

	private TextView tv_loadmore;// 底部小进度条
	private View loadmoreView;// 底部小进度条
	/**
	 * True while the current request appends the next page under the footer rather than reloading
	 * from page 1. It is set before QueryUserTemplateTask is called and reset at the end of every
	 * handleMessage.
	 */
	private boolean blLoadMore = false;
	/**
	 * Keeps the scroll listener from starting a second load-more while one is running.
	 * handleMessage clears it as soon as any result arrives.
	 */
	private boolean blLoading = false;
	/**
	 * Page number sent with the next request. A full reload resets it to 1, and notifyDataListView
	 * increments it after each successful page while more pages remain.
	 */
	private int page = 1;// 加载的页面数
	/**
	 * Record count reported by the server. It sets the page count and caps how many rows mList may
	 * hold.
	 */
	private int total = 0;// 总记录数
	/**
	 * Set by onScroll once the last adapter item, including the footer, is on screen. It is
	 * consumed by onScrollStateChanged.
	 */
	private boolean isLastRow = false;// 是否是最后一条

	/**
	 * Rows backing the adapter, one map per template keyed by the JSON field names. It is changed
	 * only inside Runnables posted to hd, so changes happen on the main thread.
	 */
	private ArrayList<Map<String, String>> mList = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_manager);
		findView();
		// The first load runs with blLoadMore false, so it is a full reload starting at page 1.
		QueryUserTemplateTask();// 查询出所有模板
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the whole list from page 1 after returning from the edit screen, whatever the
		// result code, so any edits show up.
		QueryUserTemplateTask();// 查询出所有模板
	}
	

	private void findView() {
		ll_template = (LinearLayout) findViewById(R.id.ll_template);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		imageview_back = (ImageView) findViewById(R.id.imageview_back);
		btn_manager = (Button) findViewById(R.id.btn_manager);
		mListView = (ListView) findViewById(R.id.manager_lv_template);
		manager_edit = (Button) findViewById(R.id.btn_manager_edit);
		manager_detele = (Button) findViewById(R.id.btn_manager_detele);
		layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
		layout_prompt = (LinearLayout) findViewById(R.id.layout_prompt);
		btn_reload = (Button) findViewById(R.id.btn_reload);
		img_load_fail = (ImageView) findViewById(R.id.img_lodfail);
		img_nodata = (ImageView) findViewById(R.id.img_nodata);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);
		// 添加底部小进度条
		loadmoreView = LayoutInflater.from(this).inflate(
				R.layout.loadmore_item, null);
		pb_progress = (ProgressBar) loadmoreView.findViewById(R.id.bottom_progress);
		tv_loadmore = (TextView) loadmoreView.findViewById(R.id.loadmore);
		// The footer is added before setAdapter, which older ListView versions require.
		// QueryUserTemplateTask re-adds it later if notifyDataListView has removed it.
		mListView.addFooterView(loadmoreView);// 给Listview加上尾
		// Stays hidden until the first successful load makes it visible in notifyDataListView.
		loadmoreView.setVisibility(View.GONE);// 隐藏
		
		dataAdapter = new DataAdapter();
		mListView.setAdapter(dataAdapter);
		mListView.setOnScrollListener(scrollListener);
		
		btn_manager.setOnClickListener(clickListener);
		ll_back.setOnClickListener(clickListener);
		imageview_back.setOnClickListener(clickListener);
		btn_reload.setOnClickListener(clickListener);
		manager_edit.setOnClickListener(clickListener);
		manager_detele.setOnClickListener(clickListener);

	}

	OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScroll(AbsListView view,
				int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// When the last item (the footer, once it is attached) is visible, the list has
			// reached its end.
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount > 0) {
				isLastRow = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view,
				int scrollState) {
			// Loading waits until scrolling stops at the bottom. It also requires the footer to
			// still be attached, because notifyDataListView removes the footer on the last page,
			// which stops further requests.
			if (isLastRow && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if (mListView.getFooterViewsCount() > 0
						&& view.getLastVisiblePosition() == view
								.getCount() - 1) {
					isLastRow = false;
					if (!blLoading) {
						blLoadMore = true;
						blLoading = true;
						QueryUserTemplateTask();
					}
				}
			}
		}

	};

	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_back:// 返回首页
			case R.id.imageview_back:// 返回首页
				onBackPressed();
				break;
			case R.id.btn_reload:// 重新加载
				// Reload is a full reload. QueryUserTemplateTask resets page to 1, and the posted
				// rows replace mList instead of being appended.
				blLoadMore = false;
				blLoading = true;
				QueryUserTemplateTask();
				break;
			case R.id.btn_manager:// 返回
				onBackPressed();
				break;
			case R.id.btn_manager_edit:// 编辑
				System.out.println("【管理界面的编辑】-----管理界面的编辑");
                // itemPosition stays -1 until a row is tapped, and it is reset to -1 after a
                // successful delete.
                if(itemPosition == -1){
                	Util.showToast(ManagerTemplateActivity.this, "请选择");
                }else {
                	
                	Map<String, String> mapitem = mList.get(itemPosition);
                	
					// Passes every field of the selected row to the edit screen. Request code 2
					// brings control back to onActivityResult, which reloads the list.
					Intent intent = new Intent();
					intent.putExtra("Templateid", mapitem.get("template_id"));
					intent.putExtra("AppId", mapitem.get("app_id"));
					intent.putExtra("Type", mapitem.get("type"));
					intent.putExtra("Content", mapitem.get("content"));
					intent.putExtra("ContentAddr", mapitem.get("contentaddr"));
					intent.putExtra("Signature", mapitem.get("signature"));
					intent.putExtra("Addr_Id", mapitem.get("addr_id"));
					intent.putExtra("Tempstatus", mapitem.get("tempstatus"));
					intent.setClass(ManagerTemplateActivity.this,
							UpdataTemplateActivity.class);
				    startActivityForResult(intent, 2);
                }
				break;
			case R.id.btn_manager_detele:// 删除
				 if(itemPosition == -1){
                   	Util.showToast(ManagerTemplateActivity.this, "请选择");
                 }else {
						Map<String, String> mapitem = mList.get(itemPosition);
						String strApp_id = mapitem.get("app_id");
						String strTempid = mapitem.get("template_id");
						System.out.println("【管理界面的删除操作】strApp_id======"
								+ strApp_id);
						// The local record id is app_id with Util.uid removed. For example, with
						// uid "u1" and app_id "u17" the local id becomes "7", while the server
						// delete uses template_id.
						String temp_id = strApp_id.replace(Util.uid, "");
						System.out.println("管理界面的删除操作Util.uid=======" + Util.uid);
						System.out.println("管理界面的删除操作temp_id========" + temp_id);
						System.out
								.println("管理界面的删除操作=============管理界面的删除操作");
						DeleteOperate(temp_id, strTempid);
				 }
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Prepares the UI for the kind of load set by blLoadMore, then fetches on a new thread. The
	 * result comes back only through hd, as a posted row update followed by a status message.
	 */
	private void QueryUserTemplateTask() {
		if (blLoadMore) {
			pb_progress.setVisibility(View.VISIBLE);
			tv_loadmore.setText("正在加载更多数据");
		} else {
			// A previous last-page load may have removed the footer, so a full reload puts it back
			// to allow paging again.
			if (mListView.getFooterViewsCount() == 0) {
				mListView.addFooterView(loadmoreView);// 给Listview加上尾部
			}
			pb_progress.setVisibility(View.GONE);
			tv_loadmore.setText("查看更多");

			layout_progress.setVisibility(View.VISIBLE);
			layout_prompt.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			ll_template.setVisibility(View.GONE);
			// Only full reloads restart paging. Load-more keeps the page that notifyDataListView
			// already advanced.
			page = 1;
		}
		new Thread() {
			public void run(){
				super.run();
				searchDataList();
			}
		}.start();

	}

	private class DataAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Counts only data rows. The footer added to the ListView is not part of this
			// adapter's count.
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mList != null ? mList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			
			ViewHolder localViewHolder;

			LayoutInflater inflater = LayoutInflater
					.from(ManagerTemplateActivity.this);
			// Row views are recycled. The ViewHolder stored in the tag avoids repeated
			// findViewById calls on reused views.
			if (convertView == null) {
				localViewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.manager_template_item,
						null);
				convertView.setFocusable(false);
				
				localViewHolder.template_id = (TextView) convertView
						.findViewById(R.id.m_template_id);// template_id
				localViewHolder.app_id = (TextView) convertView
						.findViewById(R.id.m_app_id);// app_id
				localViewHolder.type = (TextView) convertView
						.findViewById(R.id.m_type);// type
				localViewHolder.content = (TextView) convertView
						.findViewById(R.id.m_content);// content
				localViewHolder.content_addr = (TextView) convertView
						.findViewById(R.id.m_content_addr);// content_addr
				localViewHolder.signature = (TextView) convertView
						.findViewById(R.id.m_signature);// signature
				localViewHolder.addr_id = (TextView) convertView
						.findViewById(R.id.m_addr_id);// addr_id
				
			    localViewHolder.rdBtn = (RadioButton) convertView.findViewById(R.id.m_template_radio);
				convertView.setTag(localViewHolder);
			} else {
				localViewHolder = (ViewHolder) convertView.getTag();
			}
			// The check state is rebuilt from itemPosition on every bind. Otherwise a recycled row
			// view would keep the radio state of the row it showed before.
			if (position != itemPosition){
				localViewHolder.rdBtn.setChecked(false);
				
			}else {
				localViewHolder.rdBtn.setChecked(true);
			}
		
			final Map<String, String> map = mList.get(position);
			// 设置item中的数据
			String strTemplate_ID = map.get("template_id");
			// Empty, missing and literal "null" values are all shown as blank. The same test
			// repeats for each field below.
			if (strTemplate_ID != null && !strTemplate_ID.equals("")
					&& !strTemplate_ID.equals("null")) {
				localViewHolder.template_id.setText(strTemplate_ID);
			} else {
				localViewHolder.template_id.setText("");
			}

			String strApp_id = map.get("app_id");
			if (strApp_id != null && !strApp_id.equals("")
					&& !strApp_id.equals("null")) {
				localViewHolder.app_id.setText(strApp_id);
			} else {
				localViewHolder.app_id.setText("");
			}

			String strType = map.get("type");
			if (strType != null && !strType.equals("")
					&& !strType.equals("null")) {
				localViewHolder.type.setText(strType);
			} else {
				localViewHolder.type.setText("");
			}

			String strContent = map.get("content");
			if (strContent != null && !strContent.equals("")
					&& !strContent.equals("null")) {
				localViewHolder.content.setText(strContent);
			} else {
				localViewHolder.content.setText("");
			}

			String strContentAddr = map.get("contentaddr");
			if (strContentAddr != null && !strContentAddr.equals("")
					&& !strContentAddr.equals("null")) {
				localViewHolder.content_addr.setText(strContentAddr);
			} else {
				localViewHolder.content_addr.setText("");
			}

			String strSignature = map.get("signature");
			if (strSignature != null && !strSignature.equals("")
					&& !strSignature.equals("null")) {
				localViewHolder.signature.setText(strSignature);
			} else {
				localViewHolder.signature.setText("");
			}

			String strAddr_ID = map.get("addr_id");
			if (strAddr_ID != null && !strAddr_ID.equals("")
					&& !strAddr_ID.equals("null")) {
				localViewHolder.addr_id.setText(strAddr_ID);
			} else {
				localViewHolder.addr_id.setText("");
			}
			
			// A fresh listener is bound on each getView so the click records this bind's position,
			// not the position the recycled view first had.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Clears any radio a previous tap checked among the visible rows, so only one
					// row appears selected.
					setRadioDisChecked(parent);
					System.out.println("模板管理点击setRadioDisChecked=========================");
					((RadioButton)((ViewGroup)v).getChildAt(0)).setChecked(true);
					((RadioButton)((ViewGroup)v).getChildAt(0)).setTag(true);
					System.out.println("模板管理点击((RadioButton)((ViewGroup)v)=========================");
					// This selected position is what the edit and delete buttons read from mList.
					itemPosition =position;
					
				}
			});
			
			return convertView;
		}
		
		class ViewHolder {
			TextView template_id;
			TextView app_id;
			TextView type;
			TextView content;
			TextView content_addr;
			TextView signature;
			TextView addr_id;
			RadioButton rdBtn;
		}

	}

	/**
	 * Index into mList of the selected row, or -1 when nothing is selected.
	 */
	private int itemPosition = -1;// 当前选中的条目位置
	private int temp = -1;
	private boolean popflag = false;

	/**
	 * Runs on the main thread after a successful page. It computes the page count by rounding up,
	 * then either advances page or removes the footer. For example, if GET_ITEM_COUNT were 10 and
	 * total were 25, 25 % 10 = 5, so totalPage = 2 + 1 = 3. Pages 1 and 2 each advance page, and
	 * at page 3 the footer is removed.
	 */
	private void notifyDataListView() {
		int totalPage = 0;// 总页数
		if (total % Const.GET_ITEM_COUNT == 0) {// 计算总页数
			totalPage = total / Const.GET_ITEM_COUNT;
		} else {
			totalPage = total / Const.GET_ITEM_COUNT + 1;
		}

		dataAdapter.notifyDataSetChanged();

		// The footer starts hidden in findView. The first successful page makes it visible, even
		// if it is removed straight away because there is only one page.
		loadmoreView.setVisibility(View.VISIBLE);
		if (page < totalPage) {
			page++;
		} else {
			mListView.removeFooterView(loadmoreView);
		}
	}

	/**
	 * Runs on the worker thread and always returns null. Its result reaches the UI only through
	 * hd. It sends userid (the DES-encrypted account, or an empty string if encryption throws),
	 * app_id, page and page size.
	 */
	private String searchDataList() {
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");
		String encryptedAccount = "";
		try {
			encryptedAccount = DES.encryptDES(Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		proInfo.setValue(encryptedAccount);
		proInfoList.add(proInfo);

		proInfo = new PropertyInfo();
		proInfo.setName("app_id");
		proInfo.setValue(Util.uid);
		proInfoList.add(proInfo);

		proInfo = new PropertyInfo();
		proInfo.setName("page");
		proInfo.setValue(page);
		proInfoList.add(proInfo);

		proInfo = new PropertyInfo();
		proInfo.setName("count");
		proInfo.setValue(Const.GET_ITEM_COUNT);
		proInfoList.add(proInfo);

		String jsondata = "";
		// In debug mode a fixed JSON reply stands in for the network call, so the parsing and UI
		// paths can run offline.
		if (Util.debug) {
			jsondata = "{'state':'1','total':'1','data':[{'rid':1.0,'template_id':'45','app_id':null,'type':'2','content':'cs ','contentaddr':'8示例商城有礼活动，详情欢迎点击：http://203.0.113.10:8888/dw.aspx【后缀】','signature':'yy','addr_id':'4'}]}";
		} else {
			jsondata = ConnectWebservice2.getInStance().connectWYD(
					Util.second_level_Msg, Util.third_level_Template,
					Util.queryUserTemplate_url, proInfoList);
		}
		System.out.println("模版管理查询请求参数---->：" + proInfoList + "*******自定义模板jason---->："
				+ jsondata);
		// A null reply means the web service call failed, and it maps to the network-failure
		// screen.
		if (jsondata == null) {
			sendMsg(Const.NETWORK_CONNECT_FAIL);
			return null;
		} else {
			// Parsing posts the row update to hd before the status message below is sent. Because
			// both go through the same queue, the rows are in mList when handleMessage calls
			// notifyDataListView.
			Bundle bundle = parseSearchDataList(jsondata);
			String strState = bundle.getString("state");
			int ret = 0;
			// A missing state (for example, after a JSON parse error cleared the bundle) or "0"
			// sends 0, which handleMessage treats through its default failure branch.
			if (strState == null || strState == "0" || strState.equals("0")) {
				sendMsg(0);
			} else {
				ret = Integer.parseInt(strState);
				sendMsg(ret);
			}
			return null;
		}
	}

	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		hd.sendMessage(msg);
	}

	/**
	 * Created on the main thread, so it runs both the posted row updates and these status messages
	 * on the UI thread. Each case sets either the footer or the full-screen prompt, depending on
	 * whether this was a load-more or a full reload.
	 */
	private Handler hd = new Handler() {
		public void handleMessage(Message msg) {
			// 本次加载已结束,允许再次加载
			blLoading = false;
			switch (msg.what) {
			case 1:// 请求成功
				if (blLoadMore) {
					pb_progress.setVisibility(View.GONE);
					tv_loadmore.setText("查看更多");
				} else {
					layout_progress.setVisibility(View.GONE);
					layout_prompt.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
				notifyDataListView();
				if (!blLoadMore) {
					// After a full reload the list scrolls back to the top, while load-more keeps
					// the current scroll position.
					mListView.setSelection(0);
				}
				ll_template.setVisibility(View.VISIBLE);
				break;
			// Code 4 means the server answered but had no templates. This hides the reload button,
			// because retrying would not help.
			case 4:// 请求成功但是没找到信息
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
				ll_template.setVisibility(View.GONE);
				break;
			case Const.NETWORK_CONNECT_FAIL:// 服务器异常或者断网、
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
				ll_template.setVisibility(View.GONE);
				break;
			default:// 其他错误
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
				ll_template.setVisibility(View.GONE);
				break;
			}
			// Resets to full-reload mode. Only the scroll listener sets load-more for the next
			// request.
			blLoadMore = false;
			super.handleMessage(msg);
		}
	};

	/**
	 * Called on the worker thread. It returns state in a Bundle and also updates total. The rows
	 * themselves are handed to the main thread through hd.post rather than returned.
	 */
	private Bundle parseSearchDataList(String jsondata) {
		Bundle bundle = new Bundle();
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			// getString throws if state is missing or the text is not JSON. The catch then clears
			// the bundle so the caller sees a null state.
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
					// Every row must have these seven fields, or getString throws and the whole
					// page is dropped. Only tempstatus is optional and defaults to an empty
					// string.
					String templateid = item.getString("template_id");
					String appid = item.getString("app_id");
					String type = item.getString("type");
					String content = item.getString("content");
					String contentaddr = item.getString("contentaddr");
					String signature = item.getString("signature");
					String addr_id = item.getString("addr_id");
					String tempstatus = item.optString("tempstatus");
					Map<String, String> map = new HashMap<String, String>();

					// getString turns a JSON null into the text "null", so it is normalised to an
					// empty string here and for each field below.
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
						// A full reload replaces the list, and load-more appends to it.
						if (!blLoadMore) {
							mList.clear();
						}
						for (Map<String, String> map : rows) {
							// Caps mList at the server total so it cannot grow past the reported
							// record count. For example, with total 12, 10 rows held and 5 new
							// rows arriving, only 2 are added.
							if (mList.size() < total) {
								mList.add(map);
							}
						}
						dataAdapter.notifyDataSetChanged();
					}
				});
			}
		} catch (JSONException e) {
			bundle.clear();
			e.printStackTrace();
		}
		return bundle;
	}
	
	



	/**
	 * Deletes the local copy first. The server delete runs only if the local delete reports
	 * success.
	 */
	private void DeleteOperate(String temp_id, String strTempid) {

		TemplateOperate templateOperate = new TemplateOperate(this);
		boolean blDeleteValue = templateOperate.DeleteTemplateById(temp_id);
		if (blDeleteValue) {
			System.out.println("行删除=【本地库】模板操作成功");
			DeleteTemplateTask(strTempid);
		} else {
			System.out.println("行删除=【本地库】模板操作失败");
		}
	}
	
	

	/**
	 * Runs the server delete off the main thread behind a modal progress dialog. The reply is
	 * mapped to 0 (failure), 1 (success) or the network-failure code, and each outcome closes the
	 * dialog and shows a toast.
	 */
	private void DeleteTemplateTask(String templateId) {
		new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog();
			};

			@Override
			protected String doInBackground(String... args) {
				return deleteTemplate(args[0]);
			}

			@Override
			protected void onPostExecute(String jsondata) {
				int ret = 0;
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
					System.out.println("服务端模板删除失败");
					Util.showToast(ManagerTemplateActivity.this, "模板删除失败!");
					break;
				case 1:
					dismissProgressDialog();
					System.out.println("服务端模板删除成功");
					Util.showToast(ManagerTemplateActivity.this, "模板删除成功!");
					// Row positions shift after a delete, so the selection is cleared before the
					// full reload from page 1.
					itemPosition = -1;
					QueryUserTemplateTask();
					break;
				case Const.NETWORK_CONNECT_FAIL:
					dismissProgressDialog();
					System.out.println("网络连接失败");
					Util.showToast(ManagerTemplateActivity.this, "网络连接失败!");
					break;
				default:
					dismissProgressDialog();
					System.out.println("模板删除失败");
					Util.showToast(ManagerTemplateActivity.this, "模板删除失败!");
					break;
				}
			}
		}.execute(templateId);
	}

	/**
	 * Returns an empty bundle for malformed JSON, which the caller reads as state 0, a failure.
	 */
	private Bundle parseDeleteTemplate(String jsondata) {
		Bundle bundle = new Bundle();
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			String state = jsonObject.getString("state");
			bundle.putString("state", state);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}

	/**
	 * Runs on the AsyncTask's background thread and returns the raw reply, or null when the web
	 * service call fails.
	 */
	private String deleteTemplate(String id) {
		// 封装数据
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");
		String encryptedAccount = "";
		try {
			encryptedAccount = DES.encryptDES(Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		proInfo.setValue(encryptedAccount);
		proInfoList.add(proInfo);

		proInfo = new PropertyInfo();
		proInfo.setName("template_id");
		proInfo.setValue(id);
		proInfoList.add(proInfo);

		String jsondata = "";
		if (Util.debug) {
			// The debug reply's numeric state is still read as text by getString, so it parses to
			// 1, a success.
			jsondata = "{'state':1}";
		} else {
			jsondata = ConnectWebservice2.getInStance().connectWYD(
					Util.second_level_Msg, Util.third_level_Template,
					Util.delTemplate_url, proInfoList);
			System.out
					.println("删除服务端模板--->" + proInfoList + "--jsondata---->"
							+ jsondata + "====模板id=======>" + id);
		}
		return jsondata;
	}

	@Override
	protected void onDestroy() {
		// Closes any dialog still open when the activity goes away, so it does not outlive its
		// window.
		dismissProgressDialog();
		super.onDestroy();
	}

	/**
	 * 显示等待dialog
	 */
	private void showProgressDialog() {
		// Shows at most one dialog at a time. It cannot be cancelled by the user, so only
		// dismissProgressDialog removes it.
		if (progressDialog == null) {
			View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.loading, null);
			progressDialog = new Dialog(ManagerTemplateActivity.this,
					R.style.dialog);
			progressDialog.setContentView(view);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * 关闭等待dialog
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Setting the field to null lets the next showProgressDialog create a new dialog.
			progressDialog = null;
		}
	}

	/**
	 * 定制模板默认设置
	 * 
	 * @param tempid
	 */
	@SuppressWarnings("unused")
	private void UpdataDefaultTemplate(String tempid) {
		new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog();
			};

			@Override
			protected String doInBackground(String... args) {
				return setTemplate(args[0]);
			}

			@Override
			protected void onPostExecute(String jsondata) {
				int ret = 0;
				if (jsondata == null) {
					ret = Const.NETWORK_CONNECT_FAIL;
				} else {
					Bundle bundle = praseTemplatedefault(jsondata);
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
					Util.showToast(ManagerTemplateActivity.this, "设为默认失败!");
					break;
				case 1:
					dismissProgressDialog();
					Util.showToast(ManagerTemplateActivity.this, "设为默认成功!");
					break;
				case Const.NETWORK_CONNECT_FAIL:
					dismissProgressDialog();
					Util.showToast(ManagerTemplateActivity.this, "网络连接失败!");
					break;
				default:
					dismissProgressDialog();
					Util.showToast(ManagerTemplateActivity.this, "设为默认失败!");
					break;
				}
			}
		}.execute(tempid);
	}

	private Bundle praseTemplatedefault(String jsondata) {
		Bundle bundle = new Bundle();
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			String state = jsonObject.getString("state");
			bundle.putString("state", state);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}

	private String setTemplate(String tempid) {
		// 封装数据
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");
		String encryptedAccount = "";
		try {
			encryptedAccount = DES.encryptDES(Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		proInfo.setValue(encryptedAccount);
		proInfoList.add(proInfo);

		proInfo = new PropertyInfo();
		proInfo.setName("template_id");
		proInfo.setValue(tempid);
		proInfoList.add(proInfo);

		String jsondata = "";

		if (Util.debug) {
			jsondata = "{'state':'1'}";
		} else {
			jsondata = ConnectWebservice2.getInStance().connectWYD(
					Util.second_level_Msg, Util.third_level_Template,
					Util.setTemplate_url, proInfoList);
		}
		System.out.println("4.5.8自定义默认模版设置请求参数---->：" + proInfoList
				+ "*******默认设置模板jason---->：" + jsondata
				+ "-----------templateid====>" + tempid);
		return jsondata;
	}
	
	@Override
	public void onResume() {
		// Reports the start of a page view to the statistics service. It pairs with the onPause
		// call below.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
	
	/**
	 * Walks only the row views currently attached to the ListView and unchecks radios tagged as
	 * checked. Off-screen rows are handled later by getView's itemPosition check. It returns early
	 * when nothing has been selected yet.
	 */
	private void setRadioDisChecked(ViewGroup showViews) {
		if (itemPosition < 0)
			return;
		if (showViews == null || showViews.getChildCount() < 1)
			return;
		for (int i = 0; i < showViews.getChildCount(); i++) {
			ViewGroup showView = (ViewGroup) showViews.getChildAt(i);
			// The footer is among the ListView's children but has no radio, so it is skipped.
			if (showView == loadmoreView)
				continue;
			RadioButton checkedBtn = (RadioButton) showView.getChildAt(0);
			if (checkedBtn.getTag() != null) {
				boolean blCheck = (Boolean) checkedBtn.getTag();
				if (blCheck) {
					checkedBtn.setChecked(false);
				}
			}
		}
	}
}
