/*
 * Shows the user's message templates in a screen-wide window anchored to the bottom, loads them
 * page by page from a web service, and returns the fields of the one the user ticks to the calling
 * activity. onCreate binds the views and listeners and then starts the first query. An AsyncTask
 * runs searchDataList off the UI thread; parseSearchDataList then fills mList and total, and
 * onPostExecute switches the layout according to the returned state. The scroll listener, the
 * reload button, the task and the adapter all share blLoadMore, blLoading, page and
 * itemviewPosition, and the footer view is removed once the last page is in.
 */
package com.renmefen.wyd.activity.system;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmefen.wyd.R;
import com.renmefen.wyd.net.ConnectWebservice2;
import com.renmefen.wyd.util.Const;
import com.renmefen.wyd.util.DES;
import com.renmefen.wyd.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * @function 选择模板
 */
public class ChooseTempActivity extends Activity {

	private MyAdapter adapter;// 显示列表的适配器
	/**
	 * When true, a query appends to mList and reports its status in the footer; when false, it
	 * replaces mList and reports in the full-screen prompt layout.
	 */
	private boolean blLoadMore = false;// 是否属于加载更多
	/**
	 * Set before a query starts and cleared at the end of onPostExecute; the scroll listener
	 * starts no new page request while it is true.
	 */
	private boolean blLoading = false;// 是否正在加载
	private Button btn_close;
	private Button btn_reload;
	private Button btn_sure;
	private ImageView img_close;
	private ImageView img_load_fail;
	private ImageView img_nodata;

	private LinearLayout layout_progress;
	private LinearLayout layout_prompt;

	private View loadmoreView;

	private ListView mListView;

	private ProgressBar pb_progress;

	private TextView tv_loadmore;
	private TextView tv_prompt;

	public int MID;

	/**
	 * Sent as the "page" request parameter; reset to 1 on a full load and advanced in
	 * notifyDataListView only after a successful page when more pages remain.
	 */
	private int page = 1;// 分页查询时，第几页
	/**
	 * Item count reported by the server; used both to compute the number of pages and to cap the
	 * size of mList.
	 */
	private int total = 0;
	/**
	 * Set while scrolling once the last row is on screen, and consumed when scrolling stops.
	 */
	private boolean isLastRow = false;
	private ArrayList<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	/**
	 * Index into mList of the ticked row, -1 while nothing is ticked.
	 */
	private int itemviewPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.choose);
		
		//设置布局的宽度，位置在底部
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		getWindow().setAttributes(p); // 设置生效
		getWindow().setGravity(Gravity.BOTTOM);// 位置在底部
 
		// findView must run first, because OnClick and the query both dereference the view fields
		// it assigns.
		findView();
		OnClick();
		QueryUserTemplateTask();

	}

	/**
	 * @function 设置监听
	 */
	private void OnClick() {
		btn_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// 重新加载
		btn_reload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A reload is a fresh query, so onPreExecute resets page to 1 and re-attaches the
				// footer, and parseSearchDataList clears mList before refilling it.
				blLoadMore = false;// 非加载更多
				blLoading = true;// 正在加载
				QueryUserTemplateTask();// 调用异步任务，获取网络数据
			}
		});

		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("选择确认！！");
				// Until a row is tapped the index is -1, so the user gets a toast and mList is not
				// read.
				if (itemviewPosition == -1) {
					Util.showToast(ChooseTempActivity.this, "请选择");
				} else {
					// 返回选择的模板
					Map<String, String> mapitem = mList.get(itemviewPosition);
					// 传值
					String strRid = mapitem.get("rid");
					String strTemplate_ID = mapitem.get("templateid");
					String strType = mapitem.get("type");
					String strContent = mapitem.get("content");
					String strContentAddr = mapitem.get("contentaddr");
					String strSignature = mapitem.get("signature");
					String strAddr_ID = mapitem.get("addrid");
					String strAppid = mapitem.get("appid");

					// The map keys read above are the ones parseSearchDataList writes (for example
					// "addrid" from the server's "addr_id"); the extras hand them back under
					// different names.
					Intent intent = new Intent();
					intent.putExtra("Rid", strRid);
					intent.putExtra("Template_ID", strTemplate_ID);
					intent.putExtra("Type", strType);
					intent.putExtra("Content", strContent);
					intent.putExtra("ContentAddr", strContentAddr);
					intent.putExtra("Signature", strSignature);
					intent.putExtra("Addr_ID", strAddr_ID);
					intent.putExtra("App_id", strAppid);
					// setResult comes before finish so the caller receives RESULT_OK together with
					// these extras.
					setResult(RESULT_OK, intent);

					//返回消息区界面
					finish();

				}

			}
		});

	}

	private void findView() {
		btn_close = (Button) findViewById(R.id.btn_close);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		img_close = (ImageView) findViewById(R.id.img_close);
		mListView = (ListView) findViewById(R.id.lv_choose_template);

		layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
		layout_prompt = (LinearLayout) findViewById(R.id.layout_prompt);

		tv_prompt = (TextView) findViewById(R.id.tv_prompt);

		btn_reload = (Button) findViewById(R.id.btn_reload);
		img_load_fail = (ImageView) findViewById(R.id.img_lodfail);
		img_nodata = (ImageView) findViewById(R.id.img_nodata);

		// 加载"查看更多"
		loadmoreView = LayoutInflater.from(ChooseTempActivity.this).inflate(
				R.layout.loadmore_item, null);
		pb_progress = (ProgressBar) loadmoreView
				.findViewById(R.id.bottom_progress);
		tv_loadmore = (TextView) loadmoreView.findViewById(R.id.loadmore);

		// The footer is added before setAdapter, which older ListView versions require for
		// footers.
		mListView.addFooterView(loadmoreView);
		// The footer stays hidden until notifyDataListView shows it after the first successful
		// page.
		loadmoreView.setVisibility(View.GONE);// 隐藏掉
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnScrollListener(scrollListener);
	}

	// 控制模板列表，滚动到底部时加载更多
	OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// totalItemCount includes the footer; for example, first 5 + 4 visible = 9 total means
			// the footer row is on screen.
			if ((firstVisibleItem + visibleItemCount) == totalItemCount
					&& totalItemCount > 0) {
				isLastRow = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Paging starts only after scrolling stops at the end while the footer is still
			// attached, that is, while more pages remain.
			if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& mListView.getFooterViewsCount() > 0) {
				// getCount also counts the footer, so this checks that the footer is the last
				// visible position.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					// Clearing the flag here means one idle event triggers at most one request.
					isLastRow = false;
					if (!blLoading) {
						blLoadMore = true;// "加载更多"操作
						blLoading = true;// 正在加载
						QueryUserTemplateTask();// 执行异步任务
					}

				}
			}

		}
	};

	/**
	* @function 根据网络连接情况，加载相应的datalistview
	 */
	private void QueryUserTemplateTask() {
		new AsyncTask<Void, Void, String>() {
			protected void onPreExecute() {
				// A load-more only shows the footer spinner and keeps the current rows. A full
				// load re-attaches a footer removed by an earlier last page, hides the list behind
				// the progress layout and resets page before doInBackground reads it.
				if (blLoadMore) {// 更多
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
				// The confirm button stays hidden during loading and reappears only on success.
				btn_sure.setVisibility(View.GONE);

			};

			@Override
			protected String doInBackground(Void... params) {
				// Runs off the UI thread and returns the raw response text.
				return searchDataList();
			}

			@Override
			protected void onPostExecute(String jsondata) {
				// 0-无状态，1-查询成功，4-没有数据，23-连接异常
				int ret = 4;
				// A null or empty response counts as a connection failure; a response that cannot
				// be parsed yields an empty bundle, so its null state becomes 0 and falls to the
				// default branch.
				if (jsondata == null || jsondata.equals("")) {
					ret = Const.NETWORK_CONNECT_FAIL;
				} else {
					Bundle rtn = parseSearchDataList(jsondata);
					String strState = rtn.getString("state");
					if (strState == null) {
						ret = 0;
					} else {
						// The state is expected to be a decimal integer string.
						ret = Integer.parseInt(strState);
					}
				}

				// State 1 is success, 4 means no data, then connection failure, and any other
				// value is a general failure; each branch updates the footer on load-more or the
				// prompt layout on a full load.
				switch (ret) {
				case 1: 
                                        
					// 更新界面
					if (blLoadMore) {
						pb_progress.setVisibility(View.GONE);
						tv_loadmore.setText("查看更多");
					} else {
						layout_progress.setVisibility(View.GONE);
						layout_prompt.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}
					btn_sure.setVisibility(View.VISIBLE);
					// Besides refreshing the rows, this advances page or removes the footer.
					notifyDataListView();
					if (!blLoadMore) {
						// Only a full load scrolls back to the first row; a load-more keeps the
						// user's position.
						mListView.setSelection(0);
					}
					break;
				case 4:// 网络查询成功，但没有数据
					if (blLoadMore) {
						pb_progress.setVisibility(View.GONE);
						img_load_fail.setVisibility(View.GONE);
						img_nodata.setVisibility(View.VISIBLE);
						tv_loadmore.setText("没有找到您想要的信息");
					} else {
						layout_progress.setVisibility(View.GONE);
						layout_prompt.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
						img_load_fail.setVisibility(View.GONE);
						img_nodata.setVisibility(View.VISIBLE);
						tv_prompt.setText("没有找到您想要的信息");
					}
					break;
				case Const.NETWORK_CONNECT_FAIL:// 链接异常，连接服务器失败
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
				default: // 其他错误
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
				// Cleared after the UI is updated and also after failures; page is left unchanged
				// on failure, so the next scroll to the end retries the same page.
				blLoading = false;// 结束查询
			}
		}.execute();
	}

	private void notifyDataListView() {
		int totalPage;
		// Ceiling division: with a page size of 10, total 25 gives 2 remainder 5, so 3 pages, and
		// total 20 gives exactly 2.
		if (total % Const.GET_ITEM_COUNT == 0) {
			totalPage = total / Const.GET_ITEM_COUNT;
		} else {
			totalPage = total / Const.GET_ITEM_COUNT + 1;
		}

		adapter.notifyDataSetChanged();
		loadmoreView.setVisibility(View.VISIBLE);
		// page is advanced only after the current page is shown. On the last page the footer is
		// removed, which stops the scroll listener, since it checks getFooterViewsCount. A total
		// of 0 gives 0 pages, so the footer is removed.
		if (page < totalPage) {
			++page;
		} else {
			mListView.removeFooterView(loadmoreView);
		}
	}

	/***
	 * @function 向服务器发送请求，获取用户的模板信息 
	 */
	private String searchDataList() {
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();

		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");
		String str = "";
		// If encryption throws, userid is sent as the empty string.
		try {
			str = DES.encryptDES(Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		proInfo.setValue(str);
		proInfoList.add(proInfo);

		PropertyInfo proInfo1 = new PropertyInfo();
		proInfo1.setName("usetype");
		proInfo1.setValue("2");
		proInfoList.add(proInfo1);



		PropertyInfo proInfo2 = new PropertyInfo();
		proInfo2.setName("link_id");
		proInfo2.setValue("");
		proInfoList.add(proInfo2);

		PropertyInfo proInfo3 = new PropertyInfo();
		proInfo3.setName("type");
		proInfo3.setValue("");
		proInfoList.add(proInfo3);

		PropertyInfo proInfo4 = new PropertyInfo();
		proInfo4.setName("page");
		// Read on the background thread; its value was set in onPreExecute or notifyDataListView.
		proInfo4.setValue(page);
		proInfoList.add(proInfo4);

		PropertyInfo proInfo5 = new PropertyInfo();
		proInfo5.setName("count");
		proInfo5.setValue(Const.GET_ITEM_COUNT);
		proInfoList.add(proInfo5);
		
		//辅助测试数据
		String jsondata;
		// With Util.debug set, the network is skipped and a fixed one-item response is returned.
		if (Util.debug) {
			jsondata="{'state':'1','total':'1','data':[{'rid':2.0,'tempstatus':'0','template_id':'64','app_id':'APP_ID_PLACEHOLDER','type':'2','content':'011您好，为您预订的包厢是【包厢】,时间是【时间】。','contentaddr':'8示例商场有礼活动，详情欢迎点击：http://203.0.113.5:8888/dw.aspx【后缀】','signature':'示例公司:011','addr_id':'3'}]}";
		}else {
			// onPostExecute treats a null or empty result from this call as a connection failure.
			jsondata=ConnectWebservice2.getInStance().connectWYD(Util.second_level_Msg,
					Util.third_level_Template, Util.queryTemplate_url,
					proInfoList);
		}
		System.out.println("选择模板jsondata----" + jsondata + "请求参数--" + proInfoList);
		return jsondata;
	}

	/**
	* 解析返回数据串，返回信息列表数据
	 * 
	 * @param jsondata
	 * @return
	 */
	private Bundle parseSearchDataList(String jsondata) {
		// Only "state" goes into the returned bundle; the items and total are written straight
		// into fields, and this runs on the UI thread from onPostExecute.
		Bundle bundle = new Bundle();
		JSONObject jsonObject;
		String state;

		try {
			jsonObject = new JSONObject(jsondata);
			// getString throws when "state" is missing; the catch below then clears the bundle, so
			// the caller sees a null state.
			state = jsonObject.getString("state");
			bundle.putString("state", state);

			if (jsonObject.has("total")) {
				// If "total" is absent, the value from the previous response is kept.
				total = jsonObject.getInt("total");
			}

			if (jsonObject.has("data")) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");

				// A full load replaces the list, and a load-more appends to it.
				if (!blLoadMore)
					mList.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					// getString turns non-string values into text, so a numeric rid of 2.0 becomes
					// "2.0" and a JSON null becomes the text "null", which the checks below map to
					// "". A missing key throws and ends the loop.
					String rid = item.getString("rid");// 模板
					String tempstatus = item.getString("tempstatus");// 模板
					String templateid = item.getString("template_id");// 模板
					String appid = item.getString("app_id");// 素材
					String type = item.getString("type");
					String content = item.getString("content");// 模板
					String contentaddr = item.getString("contentaddr");// 素材
					String signature = item.getString("signature");// 模板
					String addr_id = item.getString("addr_id");

					Map<String, String> map = new HashMap<String, String>();

					if (tempstatus == null || tempstatus.equals("null")) {
						tempstatus = "";
					}
					map.put("tempstatus", tempstatus);

					if (rid == null || rid.equals("null")) {
						rid = "";
					}
					map.put("rid", rid);

					if (templateid == null || templateid.equals("null")) {
						templateid = "";
					}
					map.put("templateid", templateid);

					if (appid == null || appid.equals("null")) {
						appid = "";
					}
					map.put("appid", appid);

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
					map.put("addrid", addr_id);

					// Keeps mList at most total items; for example, with total 12, 10 rows already
					// held and 5 received, only 2 are added.
					if (mList.size() < total) {
						mList.add(map);
					}
				}
			}
		} catch (JSONException e) {
			// On a parse error the caller gets an empty bundle, but mList may already have been
			// cleared or partly extended.
			bundle.clear();
			e.printStackTrace();
		}
		return bundle;
	}

	/**
	 * @class MyAdapter,创建一个适配器，显示每项的模板列表
	 */
	public class MyAdapter extends BaseAdapter {
		/**
		 * Caches a row's child views on the recycled row through setTag, so findViewById runs once
		 * per inflated row.
		 */
		class ViewHolder {
			ImageView iv_radio;
			TextView tv_content;
		}

		@Override
		public int getCount() {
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
				ViewGroup parent) {
			LayoutInflater layoutInflater = LayoutInflater
					.from(ChooseTempActivity.this);
			ViewHolder localViewHolder;

			// 获取界面布局
			if (convertView == null) {
				localViewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.templatelist_item,
						null);

				localViewHolder.iv_radio = (ImageView) convertView
						.findViewById(R.id.iv_radio);
				localViewHolder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);

				convertView.setTag(localViewHolder);
			} else {
				localViewHolder = (ViewHolder) convertView.getTag();
			}

			// 获取信息
			Map<String, String> map = mList.get(position);
			// 设置显示
			if (position == itemviewPosition) {
				// Rows are recycled, so both branches must set the image; otherwise a stale tick
				// could appear on another row.
				localViewHolder.iv_radio.setImageResource(R.drawable.select);// 选择
			} else {
				localViewHolder.iv_radio.setImageResource(R.drawable.no_select);// 未选择
			}

			// The text shows content, contentaddr and signature joined by newlines.
			localViewHolder.tv_content.setText(map.get("content")
					+ "\n" + map.get("contentaddr") + "\n"
					+ map.get("signature"));

			// The listener is set again on every bind so that the captured position matches the
			// row's current item. A tap stores the index and redraws every row, which moves the
			// tick.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					itemviewPosition = position;
					adapter.notifyDataSetChanged();

				}
			});
			return convertView;
		} // end getView.

	}; // end adapter

}
