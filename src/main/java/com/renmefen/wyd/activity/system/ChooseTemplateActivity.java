/*
 * Shows a bottom-anchored, full-width picker that loads the user's message templates page by page
 * from a web service and returns the chosen one to the caller. A background task fetches JSON
 * through searchDataList. Its post-execute step parses the result into mList on the UI thread
 * through parseSearchDataList, then switches the progress, prompt and list views by the state
 * code. Scrolling to the footer row starts the same task in append mode. The blLoadMore,
 * blLoading, page and total fields are shared between the task, the scroll listener and the pager
 * math. Confirming puts the selected row's fields into the result intent and finishes.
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
import android.widget.RadioButton;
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

public class ChooseTemplateActivity extends Activity{
	private Button btn_close;									// 关闭（取消）
	private ImageView img_close;
	private Button btn_reload;									// 重新加载按钮
	private ImageView img_nodata;											// 无数据ICON
	private ImageView img_load_fail;										// 加载失败ICON
	private TextView tv_prompt;										// 提示信息
	private Button btn_sure;									// 确定
	private ProgressBar pb_progress;									// 进度框
	private ListView mListView;										// LIST
	private LinearLayout layout_progress;										// 进度框 加载图标
	private LinearLayout layout_prompt;										// 无数据提示 加载失败提示
	private TextView tv_loadmore; 											// 更多
	private View loadmoreView;
	private DataAdapter dataAdapter;							// 适配器

	/**
	 * True while a request appends the next page; false means a full reload that clears mList and
	 * restarts at page 1.
	 */
	private boolean blLoadMore = false;				// 加载更多
	/**
	 * Guards the scroll listener so a second load-more request is not started while one is in
	 * flight. It is reset at the end of every onPostExecute.
	 */
	private boolean blLoading = false;				// 是否在加载
	/**
	 * Page number sent with the next request. notifyDataListView advances it after each successful
	 * load while more pages remain.
	 */
	private int page = 1;						// 当前页
	/**
	 * Total item count reported by the server. It drives the page count and caps how many rows are
	 * kept in mList.
	 */
	private int total  = 0;						// 总条数
	/**
	 * Set by onScroll when the last row, counting the footer, is on screen, and consumed by
	 * onScrollStateChanged.
	 */
	private boolean isLastRow = false;				// 是否是最后一行

	/**
	 * Rows keyed by templateid, appid, type, content, contentaddr, signature, addrid, rid and
	 * tempstatus. The adapter, the parser and the confirm button all read this one list.
	 */
	private ArrayList<Map<String, String>> mList = new ArrayList<Map<String, String>>();

	public int MID;
	/**
	 * Index into mList of the checked row, or -1 while nothing is checked; the confirm button
	 * depends on it.
	 */
	private int itemviewPosition = -1;				// 列表ITEM下标
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose);
		
		// Widens the window to the full display width and docks it at the bottom, so the screen
		// appears as a bottom panel.
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		LayoutParams p = getWindow().getAttributes();
		p.width = d.getWidth();
		getWindow().setAttributes(p);
        // 底部显示
		getWindow().setGravity(Gravity.BOTTOM);

		// findView must run first because OnClick attaches listeners to the views it looks up. The
		// first load then runs as a full reload, since blLoadMore starts false.
		findView();
		OnClick();
		
		QueryUserTemplateTask();
	}
	
	/**
	 * 点击事件监听
	 */
	private void OnClick() {
		btn_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		btn_reload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A reload is always a full reload: onPreExecute resets page to 1 and parsing
				// clears the old rows.
				blLoadMore = false;
				blLoading = true;
				QueryUserTemplateTask();
			}
		});


		btn_sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("选择确认！！");
				// -1 means no row has been tapped yet, so the user is only prompted.
				if (itemviewPosition == -1){
					Util.showToast(ChooseTemplateActivity.this, "请选择");
				} else {
					// Copies the row into the result under the extra names the caller reads. The
					// result is set before finish so it is delivered when the screen closes.
					Map<String, String> mapitem = mList.get(itemviewPosition);
					String strRid = mapitem.get("rid");
					String strTemplate_ID = mapitem.get("templateid");
					String strType = mapitem.get("type");
					String strContent = mapitem.get("content");
					String strContentAddr = mapitem.get("contentaddr");
					String strSignature = mapitem.get("signature");
					String strAddr_ID = mapitem.get("addrid");
					String strAppid = mapitem.get("appid");
					Intent intent = new Intent();
					intent.putExtra("Rid", strRid);
					intent.putExtra("Template_ID", strTemplate_ID);
					intent.putExtra("Type", strType);
					intent.putExtra("Content", strContent);
					intent.putExtra("ContentAddr", strContentAddr);
					intent.putExtra("Signature", strSignature);
					intent.putExtra("Addr_ID", strAddr_ID);
					intent.putExtra("App_id", strAppid);

					ChooseTemplateActivity.this.setResult(RESULT_OK, intent);
					ChooseTemplateActivity.this.finish();
				}
			}
		});
		
	}

	/**
	 * 查询控件
	 */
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

		// The footer row serves as both the "more" trigger and the place where load-more progress
		// and errors are shown.
		loadmoreView = LayoutInflater.from(this).inflate(R.layout.loadmore_item, null);
		pb_progress = (ProgressBar) loadmoreView.findViewById(R.id.bottom_progress);
		tv_loadmore = (TextView) loadmoreView.findViewById(R.id.loadmore);

		// The footer is attached before the adapter is set and hidden until the first successful
		// load makes it visible.
		mListView.addFooterView(loadmoreView);
		loadmoreView.setVisibility(View.GONE);

		dataAdapter = new DataAdapter();
		mListView.setAdapter(dataAdapter);

		// The scroll listener is how load-more requests are started; nothing else triggers them.
		mListView.setOnScrollListener(scrollListener);

	}
	
	/**
	 * 查询
	 */
	private void QueryUserTemplateTask() {
		new AsyncTask<Void, Void, String>(){

			@Override
			protected void onPreExecute() {
				// In append mode only the footer shows progress, and the list stays visible with
				// its current rows.
				if (blLoadMore){
					pb_progress.setVisibility(View.VISIBLE);
					tv_loadmore.setText("正在加载更多数据");
				} else {
					// A full reload puts back the footer in case notifyDataListView removed it
					// after reaching the last page.
					if (mListView.getFooterViewsCount() == 0){
						mListView.addFooterView(loadmoreView);
					}

					pb_progress.setVisibility(View.GONE);
					tv_loadmore.setText("查看更多");

					// 加载数据
					layout_progress.setVisibility(View.VISIBLE);
					layout_prompt.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);

					page = 1;

				}
				// The confirm button stays hidden during every load and only reappears on success.
				btn_sure.setVisibility(View.GONE);
			}

			@Override
			protected String doInBackground(Void... arg0) {
				// Runs off the UI thread; only the network call happens here.
				return searchDataList();
			}

			@Override
			protected void onPostExecute(String jsondata) {
				int ret = 0;

				// A null or empty reply is treated as a network failure. A reply that fails to
				// parse leaves an empty bundle, so state is null and ret becomes 0, which falls to
				// the default "load failed" branch. Parsing also fills mList and total as a side
				// effect.
				if (jsondata != null && !jsondata.equals("")){
					String strState = parseSearchDataList(jsondata).getString("state");	// 状态码
					if (strState == null)	ret = 0;
					else	ret = Integer.parseInt(strState);
				} else {
					ret = Const.NETWORK_CONNECT_FAIL;
				}

				switch (ret) {
				// State 1 refreshes the list and the pager. Only a full reload scrolls back to the
				// top, so appended pages keep the user's position.
				case 1:		// 成功

					if (blLoadMore){
						pb_progress.setVisibility(View.GONE);
						tv_loadmore.setText("查看更多");
					} else {
						layout_progress.setVisibility(View.GONE);
						layout_prompt.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}
					btn_sure.setVisibility(View.VISIBLE);
					notifyDataListView();


					if (!blLoadMore){
						mListView.setSelection(0);
					}

					break;

				// State 4 means no data. In append mode the message goes in the footer; otherwise
				// the whole list is replaced by the prompt.
				case 4:		// 无数据

					if (blLoadMore){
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

				case Const.NETWORK_CONNECT_FAIL:	// 网络连接失败

					if (blLoadMore){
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

				default:

					if (blLoadMore){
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
				// Cleared on every outcome, so a failed load-more can be retried by scrolling
				// again.
				blLoading = false;
			}

		}.execute();
	}

	/**
	 * Rounds up to get the page count. With a page size of 10 and total 25: totalPage is 3, and
	 * successive loads move page from 1 to 2 to 3. The third load finds 3 < 3 false and removes
	 * the footer, so no further load-more can start. A total of 0 gives 0 pages and removes the
	 * footer at once.
	 */
	private void notifyDataListView(){
		int totalPage = 0;
		if (total % Const.GET_ITEM_COUNT == 0){
			totalPage = total / Const.GET_ITEM_COUNT;
		} else {
			totalPage = total / Const.GET_ITEM_COUNT + 1;
		}

		dataAdapter.notifyDataSetChanged();
		loadmoreView.setVisibility(View.VISIBLE);
		if (page < totalPage){
			++page;
		} else {
			mListView.removeFooterView(loadmoreView);
		}
	}

	// 自定义适配器
	private class DataAdapter extends BaseAdapter{

		/**
		 * Position whose radio button shows as checked, kept in step with itemviewPosition. Rows
		 * are recycled, so each bind resets the check state from this value instead of trusting
		 * the reused view.
		 */
		private int selectedRadio = -1;

		@Override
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

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder localViewHolder = null;
			LayoutInflater inflater = LayoutInflater.from(ChooseTemplateActivity.this);
			if (convertView == null) {
				localViewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_choosetemplate, null);
				convertView.setFocusable(false);
				localViewHolder.template_id = (TextView) convertView.findViewById(R.id.template_id);
				localViewHolder.app_id = (TextView) convertView.findViewById(R.id.app_id);
				localViewHolder.type = (TextView) convertView.findViewById(R.id.type);
				localViewHolder.content = (TextView) convertView.findViewById(R.id.content);
				localViewHolder.content_addr= (TextView) convertView.findViewById(R.id.content_addr);
				localViewHolder.signature= (TextView) convertView.findViewById(R.id.signature);
				localViewHolder.rdBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
				localViewHolder.addr_id = (TextView) convertView.findViewById(R.id.addr_id);
				convertView.setTag(localViewHolder);
			} else {
				localViewHolder = (ViewHolder) convertView.getTag();
			}

			if(position != selectedRadio) {
				localViewHolder.rdBtn.setChecked(false);
			} else {
				localViewHolder.rdBtn.setChecked(true);
			}

			Map<String, String> map = mList.get(position);
			String strTemplate_ID = map.get("templateid");		// 模板ID
			if (strTemplate_ID != null && !strTemplate_ID.equals("") && !strTemplate_ID.equals("null")){
				localViewHolder.template_id.setText(strTemplate_ID);
			} else {
				localViewHolder.template_id.setText("");
			}
			String strApp_id = map.get("appid");		// AppID
			if (strApp_id != null && !strApp_id.equals("") && !strApp_id.equals("null")){
				localViewHolder.app_id.setText(strApp_id);
			} else {
				localViewHolder.app_id.setText("");
			}
			String strType = map.get("type");		// 模板类型
			if (strType != null && !strType.equals("") && !strType.equals("null")){
				localViewHolder.type.setText(strType);
			} else {
				localViewHolder.type.setText("");
			}
			String strContent = map.get("content");		// 消息体
			if (strContent != null && !strContent.equals("") && !strContent.equals("null")){
				localViewHolder.content.setText(strContent);
			} else {
				localViewHolder.content.setText("");
			}
			String strContentAddr = map.get("contentaddr");		// 消息体附录
			if (strContentAddr != null && !strContentAddr.equals("") && !strContentAddr.equals("null")){
				localViewHolder.content_addr.setText(strContentAddr);
			} else {
				localViewHolder.content_addr.setText("");
			}
			String strSignature = map.get("signature");		// 签名
			if (strSignature != null && !strSignature.equals("") && !strSignature.equals("null")){
				localViewHolder.signature.setText(strSignature);
			} else {
				localViewHolder.signature.setText("");
			}
			String strAddr_ID = map.get("addrid");		// 模板附录ID
			if (strAddr_ID != null && !strAddr_ID.equals("") && !strAddr_ID.equals("null")){
				localViewHolder.addr_id.setText(strAddr_ID);
			} else {
				localViewHolder.addr_id.setText("");
			}

			// The listener captures this binding's position and is replaced on every bind, so a
			// recycled row always reports its current index.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Map<String, String> map = mList.get(position);

					// Unchecks the previously tagged buttons among the visible rows, then checks
					// and tags this row's button. This relies on the row layout's first child
					// being the RadioButton. The adapter refresh then rebinds every row from
					// selectedRadio.
					setRadioDisChecked(parent);
					((RadioButton)((ViewGroup)v).getChildAt(0)).setChecked(true);
					((RadioButton)((ViewGroup)v).getChildAt(0)).setTag(true);
					selectedRadio = position;
					itemviewPosition = position;

					dataAdapter.notifyDataSetChanged();

				}
			});

			return convertView;
		}

		/**
		 * Does nothing before any selection or with no children. The footer is skipped because it
		 * has no radio button, and only buttons tagged true by a click are unchecked.
		 */
		private void setRadioDisChecked(ViewGroup showViews) {
			if (selectedRadio < 0 || showViews == null || showViews.getChildCount() < 1) {
				return;
			}

			for(int i = 0; i < showViews.getChildCount(); i++) {
				if (showViews.getChildAt(i) == loadmoreView)
					continue;
				RadioButton checkedBtn = (RadioButton)((ViewGroup) showViews.getChildAt(i)).getChildAt(0);
				if(checkedBtn.getTag() != null && ((Boolean) checkedBtn.getTag())) {
					checkedBtn.setChecked(false);
				}
			}
		}


		class ViewHolder{
			TextView template_id;			// 模板ID
			TextView app_id;				// AppID
			TextView type;					// 模板类型
			TextView content;				// 消息体
			TextView content_addr;			// 消息体附录
			TextView signature;				// 签名
			RadioButton rdBtn;
			TextView addr_id;				// 模板附录ID
		}

	}

	/**
	 * 获取服务
	 * @return
	 */
	private String searchDataList() {
		// Builds the SOAP parameters in order: encrypted user id, use type 2, empty link_id and
		// type, then the current page and page size.
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		PropertyInfo proInfo =new PropertyInfo();
		proInfo.setName("userid");
		String str = "";
		// If encryption throws, the request still goes out with an empty userid.
		try {
			str = DES.encryptDES(Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		proInfo.setValue(str);
		proInfoList.add(proInfo);
		
		PropertyInfo proInfo1 =new PropertyInfo();
		proInfo1.setName("usetype");
		proInfo1.setValue("2");
		proInfoList.add(proInfo1);

		PropertyInfo proInfo2 =new PropertyInfo();
		proInfo2.setName("link_id");
		proInfo2.setValue("");
		proInfoList.add(proInfo2);

		PropertyInfo proInfo3 =new PropertyInfo();
		proInfo3.setName("type");
		proInfo3.setValue("");
		proInfoList.add(proInfo3);



		PropertyInfo proInfo4 =new PropertyInfo();
		proInfo4.setName("page");
		proInfo4.setValue(page);
		proInfoList.add(proInfo4);

		PropertyInfo proInfo5 =new PropertyInfo();
		proInfo5.setName("count");
		proInfo5.setValue(Const.GET_ITEM_COUNT);
		proInfoList.add(proInfo5);
		
		String jsondata = "";
		// In debug mode a fixed single-item reply is returned and the service is not called.
		if (Util.debug) {
			jsondata = "{'state':'1','total':'1','data':[" +
					"{'rid':2.0," +
					"'tempstatus':'0'," +
					"'template_id':'64'," +
					"'app_id':'APP_ID_PLACEHOLDER'," +
					"'type':'2'," +
					"'content':'011您好，为您预订的包厢是【包厢】,时间是【时间】。'," +
					"'contentaddr':'8示例商城有礼活动，详情欢迎点击：http://203.0.113.10:8888/dw.aspx【后缀】'," +
					"'signature':'示例公司:011'," +
					"'addr_id':'3'" +
					"}]}";
		}
		else {
			jsondata = ConnectWebservice2.getInStance().connectWYD(Util.second_level_Msg, Util.third_level_Template,
					Util.queryTemplate_url, proInfoList);
		}
		System.out.println("选择模板jsondata----"+jsondata+"请求参数--"+proInfoList);
		return jsondata;
	}

	/**
	 * 查询数据解析
	 * @param jsondata
	 * @return
	 */
	private Bundle parseSearchDataList(String jsondata) {
		Bundle bundle = new Bundle();
		try {
			JSONObject jsonObject = new JSONObject(jsondata);		// 模板列表
			String state = jsonObject.getString("state");
			bundle.putString("state", state);

			// total keeps its previous value when the reply omits it.
			if (jsonObject.has("total")){
				total = jsonObject.getInt("total");
			}
			
			if (jsonObject.has("data")) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");

				// Existing rows are kept only when appending a page.
				if(!blLoadMore){
					mList.clear();
				}

				for (int i = 0; i < jsonArray.length(); i++) {
					// getString throws for any missing field. The catch then clears the bundle,
					// but rows added before the failure stay in mList.
					JSONObject item = jsonArray.getJSONObject(i);
					String rid = item.getString("rid");

					String tempstatus = item.getString("tempstatus");		// 模板状态

					String template_id = item.getString("template_id");		// 模板ID
					
					String app_id = item.getString("app_id");				// AppID
					
					String type = item.getString("type");					// 模板类型
					
					String content = item.getString("content");				// 消息体
					
					String contentaddr = item.getString("contentaddr");		// 消息体附录
					
					String signature = item.getString("signature");			// 签名
					
					String addr_id = item.getString("addr_id");				// 模板附录ID

					Map<String, String> map = new HashMap<String, String>();

					// JSON nulls read back as the string "null" and are stored as empty strings.
					// Keys are renamed, for example template_id becomes templateid and addr_id
					// becomes addrid.
					if (tempstatus == null || tempstatus.equals("null"))	tempstatus = "";
					map.put("tempstatus", tempstatus);
					if (rid == null || rid.equals("null"))	rid = "";
					map.put("rid", rid);
					if (template_id == null || template_id.equals("null"))	template_id = "";
					map.put("templateid", template_id);
					if (app_id == null || app_id.equals("null"))	app_id = "";
					map.put("appid", app_id);
					if (type == null || type.equals("null"))	type = "";
					map.put("type", type);
					if (content == null || content.equals("null"))	content = "";
					map.put("content", content);
					if (contentaddr == null || contentaddr.equals("null"))	contentaddr = "";
					map.put("contentaddr", contentaddr);
					if (signature == null || signature.equals("null"))	signature = "";
					map.put("signature", signature);
					if (addr_id == null || addr_id.equals("null"))	addr_id = "";
					map.put("addrid", addr_id);
					// Never lets mList grow past total, so extra or repeated rows in a reply are
					// dropped.
					if (mList.size() < total){
						mList.add(map);
					}
				}
			}
		} catch (JSONException e) {
			bundle.clear();
			e.printStackTrace();
		}

		return bundle;
	}
	
	OnScrollListener scrollListener = new OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Starts a load-more only when scrolling has stopped on the last row and a footer is
			// still attached. A missing footer means the last page has loaded.
			if (isLastRow && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {  
				if (mListView.getFooterViewsCount()  > 0) {
					//加载数据中不能在加载更多
			        if(view.getLastVisiblePosition() == (view.getCount()-1)) {
			        	// Cleared before the check so one stop at the bottom triggers at most one
			        	// request.
			        	isLastRow = false;
			            //最后一条可视
			        	if (!blLoading){
			        		blLoadMore = true;
					        blLoading = true;
					        QueryUserTemplateTask();
			        	}
			        }
			    }
			}  
		}  
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,  
		                int visibleItemCount, int totalItemCount) {  
		    // totalItemCount includes the footer row, so the flag is set once the footer itself is
		    // reached.
		    if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {  
		        isLastRow = true;  
		    }
		}
	};
}
