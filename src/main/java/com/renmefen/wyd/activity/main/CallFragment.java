/*
 * Shows the logged-in merchant's call records as a paged list loaded from a web service.
 * onCreateView builds the list with a "load more" footer and calls searchTelListTask. That method
 * runs searchTelList on a background thread and posts the JSON string to hd. hd parses it with
 * parseTelList, which fills dataList and total, switches views by the returned state, and calls
 * notifyDataListView to advance page or drop the footer. The scroll listener starts the next page
 * when the list stops at the footer. The flags blLoadMore and blLoading tie these steps together.
 */
package com.renmefen.wyd.activity.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.renmefen.wyd.activity.call.PhoneDetailActivity;
import com.renmefen.wyd.db.AreaOperate;
import com.renmefen.wyd.db.TelRecordOperator;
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

/**
 * 页面名：通话记录界面（用于显示当前登录商家下客户的通话记录）
 * 功能：1.初始化界面：查询服务器通话记录及本地通话记录。2.查询时传入商家appid及用户id。
 * 默认条目：一次20条，默认第一页。3.上拉加载更多：滑动到底部后加载下一页（直到显示全部）
 */
public class CallFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Footer row holding bottom_progress and tv_loadmore. It is removed after the last page or
     * when a later page returns state 4, and re-added on a fresh search; the scroll listener loads
     * more only while it is attached.
     */
    private View loadmoreView;
    private TextView tv_loadmore;
    private ProgressBar bottom_progress;
    private ListView lv_tel;//通话记录列表
    private DataAdapter dataAdapter;
    private LinearLayout layout_progress, layout_prompt;//进度条布局及获取数据失败布局
    private ImageView img_lodfail,img_nodata;
    private TextView tv_prompt;
    private Button btn_reload;
    private AreaOperate areaOperate;
    /**
     * Filled from TelRecordOperator when the view is created; the adapter draws only dataList.
     */
    private List<Map<String, String>> tellist_locat;//通话记录（本地）
    /**
     * Rows drawn by DataAdapter, one map of string values per server record, keyed app_id,
     * link_id, type, user_name, tel_from, area, tel_time, issend and isclick; parseTelList clears
     * it on a fresh search and appends to it on load more.
     */
    private ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    /**
     * Page number sent to the server: set to 1 on a fresh search, and raised by notifyDataListView
     * after a successful page while more pages remain.
     */
    private int page = 1;//页数(默认第一页)
    /**
     * Record count from the response's total field; it keeps the last value received and drives
     * the page count in notifyDataListView.
     */
    private int total = 0;//通话记录总条数
    /**
     * Set by the scroll listener before a load-more request; it decides whether results append and
     * whether progress shows in the footer or over the whole screen.
     */
    private boolean blLoadMore = false; // 是否上拉加载
    /**
     * Blocks a second load-more request while one is still pending; hd clears it after every
     * response.
     */
    private boolean blLoading = false; // 是否正在加载
    /**
     * Set in onScroll when the last item, which is the footer while attached, is on screen; read
     * and cleared in onScrollStateChanged.
     */
    private boolean isLastRow = false;//判断是否滑动到最后一个item

    /**
     * Root view kept between onCreateView calls so that an earlier one can be detached from its
     * old parent first.
     */
    private View view = null;

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the previous root is still attached to a parent it is removed before a new layout is
        // inflated, so one view never sits in two parents.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
                view = null;
            }
        }
        // When inflation throws, the fragment returns no view and no loading starts.
        try {
            view = inflater.inflate(R.layout.callfragment, container, false);
        } catch (Exception e) {
            return null;
        }

        areaOperate = new AreaOperate(getActivity());
        lv_tel = (ListView) view.findViewById(R.id.lv_tel);

        //初始化加载更多布局
        loadmoreView = LayoutInflater.from(getActivity()).inflate(
                R.layout.loadmore_item, null);
        bottom_progress = (ProgressBar) loadmoreView.findViewById(R.id.bottom_progress);
        tv_loadmore = (TextView) loadmoreView.findViewById(R.id.loadmore);

        // The footer is added before setAdapter because older platform versions accept footers
        // only before an adapter is set.
        lv_tel.addFooterView(loadmoreView);
        dataAdapter = new DataAdapter();
        lv_tel.setAdapter(dataAdapter);
        lv_tel.setOnScrollListener(scrollListener);

        layout_progress = (LinearLayout) view.findViewById(R.id.layout_progress);//进度条布局
        layout_prompt = (LinearLayout) view.findViewById(R.id.layout_prompt);//获取数据失败时显示布局
        img_lodfail=(ImageView)view.findViewById(R.id.img_lodfail);//中间显示图片
        img_nodata=(ImageView)view.findViewById(R.id.img_nodata);//中间显示图片
        tv_prompt = (TextView) view.findViewById(R.id.tv_prompt);//中间显示文字
        btn_reload = (Button) view.findViewById(R.id.btn_reload);//点击重新加载按钮
        btn_reload.setOnClickListener(this);

        // The server query runs in the background while local records are read at once on the
        // calling thread.
        searchTelListTask();
        searchLocoTelList();

        return view;
    }

    /**
     * 查询本地通话记录
     */
    private void searchLocoTelList() {

        // The local list is only stored and logged here.
        TelRecordOperator telRecordOperator = new TelRecordOperator(getActivity());
        tellist_locat = telRecordOperator.selectTelRecordList();
        System.out.println("取得的本地通话记录list======" + tellist_locat);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one used to open PhoneDetailActivity from a row; coming back from
        // it reloads from page 1, whatever resultCode is.
        if (requestCode == 1) {

            searchTelListTask();
        }
    }

    /**
     * 通话记录搜索线程
     */
    private void searchTelListTask() {

        // Load more keeps the list visible with progress in the footer. A fresh search hides the
        // list behind full-screen progress, restores the footer if the last page removed it, and
        // restarts at page 1.
        if (blLoadMore) {
            bottom_progress.setVisibility(View.VISIBLE);
            tv_loadmore.setText("正在加载...");

        } else {
            tv_loadmore.setText("加载更多");

            if (lv_tel.getFooterViewsCount() == 0)
                lv_tel.addFooterView(loadmoreView);

            layout_progress.setVisibility(View.VISIBLE);
            layout_prompt.setVisibility(View.GONE);
            lv_tel.setVisibility(View.GONE);
            page = 1;
        }

        // The web call must stay off the main thread; its result, a JSON string or null, goes to
        // hd, which was built with the Looper of the thread that constructed the fragment and
        // touches views there.
        Thread thread = new Thread() {
            public void run() {
                super.run();

                String jsondata = searchTelList();
                Message msg = new Message();
                msg.obj = jsondata;

                hd.sendMessage(msg);
            };
        };

        thread.start();

    }

    /**
     * Turns the response into a result code: a null string means NETWORK_CONNECT_FAIL. Otherwise
     * parseTelList runs and its state string is parsed, and a JSON error leaves no state, which
     * gives 0. State 1 shows the rows, 4 means no data, and anything else counts as a load
     * failure.
     */
    private Handler hd = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String jsondata = null;
            if (msg.obj != null)
                jsondata = (String) msg.obj;

            int ret;
            if (jsondata == null) {
                ret = Const.NETWORK_CONNECT_FAIL;
            }
            else {
                // Parsing, including one area-table lookup per row, runs here on the handler's
                // thread.
                String strState = parseTelList(jsondata).getString("state");
                if (strState == null) {
                    ret = 0;
                }
                else {
                    ret = Integer.parseInt(strState);
                }
            }

            // default is written before case NETWORK_CONNECT_FAIL, but Java matches cases by
            // value, so connection failures still reach their own branch.
            switch (ret) {
                case 1:

                    if (blLoadMore) {
                        bottom_progress.setVisibility(View.GONE);
                        tv_loadmore.setText("加载更多");
                    } else {
                        layout_progress.setVisibility(View.GONE);
                        layout_prompt.setVisibility(View.GONE);
                        lv_tel.setVisibility(View.VISIBLE);
                    }
                    // Called only after the views are switched, so the adapter refresh and footer
                    // decision apply to the visible list.
                    notifyDataListView();

                    break;
                case 4:

                    // When a later page comes back with no data, the footer is removed, as after
                    // the last page.
                    if (blLoadMore) {
                        bottom_progress.setVisibility(View.GONE);
                        lv_tel.removeFooterView(loadmoreView);
                    } else {
                        layout_progress.setVisibility(View.GONE);
                        layout_prompt.setVisibility(View.VISIBLE);
                        img_nodata.setVisibility(View.VISIBLE);
                        img_lodfail.setVisibility(View.GONE);
                        tv_prompt.setText("当前没有数据");
                        btn_reload.setVisibility(View.GONE);

                    }

                    break;
                default:

                    // The footer stays with a failure text, and page advances only on success, so
                    // scrolling to the bottom again asks for the same page.
                    if (blLoadMore) {
                        bottom_progress.setVisibility(View.GONE);
                        tv_loadmore.setText("加载失败");
                    } else {
                        layout_progress.setVisibility(View.GONE);
                        layout_prompt.setVisibility(View.VISIBLE);
                        img_lodfail.setVisibility(View.VISIBLE);
                        img_nodata.setVisibility(View.GONE);
                        tv_prompt.setText("加载数据失败");
                        btn_reload.setVisibility(View.VISIBLE);
                    }

                    break;
                case Const.NETWORK_CONNECT_FAIL:

                    if (blLoadMore) {
                        bottom_progress.setVisibility(View.GONE);
                        tv_loadmore.setText("网络连接失败");
                    } else {
                        layout_progress.setVisibility(View.GONE);
                        layout_prompt.setVisibility(View.VISIBLE);
                        img_lodfail.setVisibility(View.VISIBLE);
                        img_nodata.setVisibility(View.GONE);
                        tv_prompt.setText("网络连接失败");
                        btn_reload.setVisibility(View.VISIBLE);

                    }

                    break;
            }


            // Both flags are cleared whatever the outcome, so the next scroll to the bottom or
            // reload can start a new request.
            blLoading = false;
            blLoadMore = false;
        }

    };
    /**
     * 用户数据查询接口
     *
     * @return 查询结果json
     */
    private String searchTelList() {
        // Builds the SOAP parameters: userid, type fixed to "1", app_id, page and count. If DES
        // encryption throws, userid stays empty and the request is still sent.
        ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();

        String userid = "";
        try {
            if (Util.UserAccount != null && !Util.UserAccount.equals("")) {
                // Util.UserAccount takes priority when non-empty; otherwise the user id stored in
                // mainApp is encrypted.
                userid = DES.encryptDES(Util.UserAccount);
            }
            else {
                userid = DES.encryptDES(mainApp.getUserid());
            }
            System.out.println("【MainApp】USERID_======" + mainApp.getUserid());
            System.out.println("【UTIL】USERID_=========" + Util.UserAccount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PropertyInfo proInfo = new PropertyInfo();
        proInfo.setName("userid");
        proInfo.setValue(userid);
        proInfoList.add(proInfo);

        PropertyInfo proInfo1 = new PropertyInfo();
        proInfo1.setName("type");
        proInfo1.setValue("1");
        proInfoList.add(proInfo1);

        PropertyInfo proInfo2 = new PropertyInfo();
        proInfo2.setName("app_id");

        // Util.uid takes priority when non-empty; otherwise the stored app id is sent.
        if (Util.uid != null && !Util.uid.equals("")) {

            proInfo2.setValue(Util.uid);
        } else
            proInfo2.setValue(mainApp.getAppid());// 机构号

        proInfoList.add(proInfo2);

        PropertyInfo proInfo3 = new PropertyInfo();
        proInfo3.setName("page");
        proInfo3.setValue(page);
        proInfoList.add(proInfo3);

        PropertyInfo proInfo4 = new PropertyInfo();
        proInfo4.setName("count");
        proInfo4.setValue(Const.GET_ITEM_COUNT);

        proInfoList.add(proInfo4);
        String jsondata = "";
        // With Util.debug set, no request is made and a fixed five-record response with state 1
        // and total 5 is used instead.
        if (Util.debug) {
            jsondata = "{'data':[" + "{'tel_id':'1','app_id':'','link_id':'1','type':1,'user_name':'张三',"
                    + "'tel_from':'13900000000','tel_time':'2分钟前','issend':0,'isclick':0},"
                    + "{'tel_id':'2','app_id':'','link_id':'1','type':2,'user_name':'张三',"
                    + "'tel_from':'13900000000','tel_time':'35分钟前','issend':1,'isclick':0},"
                    + "{'tel_id':'3','app_id':'','link_id':'1','type':3,'user_name':'张三',"
                    + "'tel_from':'13900000000','tel_time':'12时30分','issend':1,'isclick':1},"
                    + "{'tel_id':'4','app_id':'','link_id':'1','type':1,'user_name':'张三',"
                    + "'tel_from':'13900000000','tel_time':'昨天','issend':0,'isclick':0},"
                    + "{'tel_id':'5','app_id':'','link_id':'2','type':1,'user_name':'',"
                    + "'tel_from':'13900000001','tel_time':'11月28号','issend':1,'isclick':0}"
                    + "],'state':'1','total':5}";// 测试数据

        } else {
            // The returned string is passed to hd unchanged, where null is treated as a connection
            // failure.
            jsondata =ConnectWebservice2.getInStance().connectWYD(Util.second_level_TelList,
                    Util.third_level_TelList, Util.queryTelRecord_url, proInfoList);
        }
        System.out.println("proInfoList=========" + proInfoList + "通话记录界面查询jsondata==========" + jsondata);
        return jsondata;
    }

    /**
     * 解析通话记录jsondata
     *
     * @param data
     * @return
     */
    private Bundle parseTelList(String data) {
        // The returned Bundle carries only the state string; the main output is a side effect,
        // updating total and refilling or extending dataList. On a JSONException the bundle is
        // cleared so the caller sees no state, while rows added before the error stay in dataList.
        Bundle bundle = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(data);
            String state = jsonObject.getString("state");

            bundle.putString("state", state);

            if (jsonObject.has("total")) {
                total = jsonObject.getInt("total");
            }

            if (jsonObject.has("data")) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // Clearing only on a fresh search makes load more append. It happens only when a
                // data array is present, so a response without one leaves the previous rows in
                // place.
                if (!blLoadMore)
                    dataList.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject mapjson = jsonArray.getJSONObject(i);

                    String app_id = mapjson.getString("app_id");
                    String link_id = mapjson.getString("link_id");
                    String type = mapjson.getString("type");
                    String user_name = mapjson.getString("user_name");
                    String tel_from = mapjson.getString("tel_from");
                    String area = "";
                    // Looks up the caller's number in the local area table; when a match exists,
                    // area is the PROVINCE_FLAG value followed by OwnerShip_Name, otherwise it is
                    // empty.
                    Map<String, Object> areamap = areaOperate.selectAreaByNumber(mapjson.getString("tel_from"));

                    if (areamap != null) {
                        area = areamap.get("PROVINCE_FLAG").toString()
                                + areamap.get("OwnerShip_Name").toString();
                    }
                    String tel_time = mapjson.getString("tel_time");
                    String issend = mapjson.getString("issend");
                    String isclick = mapjson.getString("isclick");

                    Map<String, String> map = new HashMap<String, String>();

                    // JSONObject.getString returns the text "null" for a JSON null, so every field
                    // is turned into an empty string; getView calls equals on these values and
                    // needs them non-null.
                    if (app_id == null || app_id.equals("null")) {
                        app_id = "";
                    }
                    map.put("app_id", app_id);
                    if (link_id == null || link_id.equals("null")) {
                        link_id = "";
                    }
                    map.put("link_id", link_id);
                    if (type == null || type.equals("null")) {
                        type = "";
                    }
                    map.put("type", type);
                    if (user_name == null || user_name.equals("null")) {
                        user_name = "";
                    }
                    map.put("user_name", user_name);
                    if (tel_from == null || tel_from.equals("null")) {
                        tel_from = "";
                    }
                    map.put("tel_from", tel_from);
                    if (area == null || area.equals("null")) {
                        area = "";
                    }
                    map.put("area", area);
                    if (tel_time == null || tel_time.equals("null")) {
                        tel_time = "";
                    }
                    map.put("tel_time", tel_time);
                    if (issend == null || issend.equals("null")) {
                        issend = "";
                    }
                    map.put("issend", issend);
                    if (isclick == null || isclick.equals("null")) {
                        isclick = "";
                    }
                    map.put("isclick", isclick);

                    dataList.add(map);

                }
            }
        } catch (JSONException e) {
            bundle.clear();
            e.printStackTrace();
        }
        return bundle;

    }

    /**
     * 刷新数据
     */
    private void notifyDataListView() {
        //根据总页数， 来判断是否继续加载（即：去掉加载更多按钮）
        int totalPage = 0;
        // Page count is total divided by GET_ITEM_COUNT, rounded up. With 20 per page, total 45
        // gives 45/20 + 1 = 3 and total 40 gives 2.
        if (total % Const.GET_ITEM_COUNT == 0) {
            totalPage = total / Const.GET_ITEM_COUNT;
        }
        else {
            totalPage = total / Const.GET_ITEM_COUNT + 1;
        }
        // 重新设定
        dataAdapter.notifyDataSetChanged();
        // With total 45 at 20 per page, pages 1 and 2 move page to 2 and 3, and after page 3 the
        // footer goes. Total 0 gives 0 pages, so the footer is removed at once. Removing the
        // footer also stops the scroll listener from loading more.
        if (page < totalPage) {
            page++;
        }
        else {
            lv_tel.removeFooterView(loadmoreView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload:
                // blLoadMore is false outside a pending load more, so the button starts a fresh
                // search from page 1.
                searchTelListTask();
                break;

            default:
                break;
        }


    }


    /**
     * ListView滚动监听接口
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // totalItemCount includes the footer, so this is true when the footer row comes into
            // view.
            if ((firstVisibleItem + visibleItemCount == totalItemCount)
                    && (totalItemCount > 0))
                isLastRow = true;

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loading more needs a stopped scroll, an attached footer (not yet past the last
            // page), and the last adapter position, the footer, on screen.
            if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && lv_tel.getFooterViewsCount() > 0
                    && view.getLastVisiblePosition() == view.getCount() - 1) {
                isLastRow = false;
                // 列表滚动处于空闲状态， 要进行加载更多

                if (!blLoading) {
                    blLoadMore = true;
                    blLoading = true;

                    // 启动异步方法
                    searchTelListTask();
                }
            }

        }
    };

    /**
     * 通话记录listview的适配类
     */
    private class DataAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // Counts only data rows; ListView adds the footer itself.
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {

            return dataList != null ? dataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        class ViewHolder {

            ImageView iv_tel, iv_next;
            TextView tv_name, tv_time, tv_tel, tv_area, tv_issend, tv_isclick;
            RelativeLayout rl_telinfo;
        }

        /**
         * Rows are recycled through the ViewHolder kept in the view's tag. The icon and number
         * colour are set only for types 1, 2 and 3, so a recycled row with any other type keeps
         * the previous row's values.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater localLayoutInflater = LayoutInflater
                    .from(getActivity());
            ViewHolder localViewHolder = null;

            if (convertView == null) {
                localViewHolder = new ViewHolder();

                convertView = localLayoutInflater.inflate(
                        R.layout.telcall_item, null);

                localViewHolder.iv_tel = (ImageView) convertView
                        .findViewById(R.id.iv_tel);
                localViewHolder.tv_name = (TextView) convertView
                        .findViewById(R.id.tv_name);
                localViewHolder.tv_time = (TextView) convertView
                        .findViewById(R.id.tv_time);
                localViewHolder.tv_tel = (TextView) convertView
                        .findViewById(R.id.tv_tel);
                localViewHolder.tv_area = (TextView) convertView
                        .findViewById(R.id.tv_area);
                localViewHolder.tv_issend = (TextView) convertView
                        .findViewById(R.id.tv_issend);
                localViewHolder.tv_isclick = (TextView) convertView
                        .findViewById(R.id.tv_isclick);
                localViewHolder.iv_next = (ImageView) convertView
                        .findViewById(R.id.iv_next);
                localViewHolder.rl_telinfo = (RelativeLayout) convertView
                        .findViewById(R.id.rl_telinfo);

                convertView.setTag(localViewHolder);

            } else {
                localViewHolder = (ViewHolder) convertView.getTag();
            }

            final Map<String, String> map = dataList
                    .get(position);

            if (map.get("type").equals("1")) {// 被呼
                localViewHolder.iv_tel
                        .setImageResource(R.drawable.img_callin2);
                localViewHolder.tv_tel.setTextColor(CallFragment.this
                        .getResources().getColor(R.color.number));
            } else if (map.get("type").equals("2")) {// 主呼
                localViewHolder.iv_tel
                        .setImageResource(R.drawable.img_callout);
                localViewHolder.tv_tel.setTextColor(CallFragment.this
                        .getResources().getColor(R.color.number));
            } else if (map.get("type").equals("3")) {// 未接来电
                localViewHolder.iv_tel
                        .setImageResource(R.drawable.img_callin1);
                localViewHolder.tv_tel.setTextColor(CallFragment.this
                        .getResources().getColor(R.color.menuselect));
            }
            // An empty name, which includes a JSON null normalised by parseTelList, is shown as a
            // placeholder.
            if (map.get("user_name").equals("")) {
              localViewHolder.tv_name.setText("（未知）");
            } else {
                localViewHolder.tv_name.setText(map.get("user_name"));
            }
            localViewHolder.tv_time.setText(map.get("tel_time"));
            localViewHolder.tv_tel.setText(map.get("tel_from"));
            localViewHolder.tv_area.setText(map.get("area"));
            // Only "0" shows the not-pushed text; any other value, even an empty one, shows
            // pushed. tv_isclick is hidden in both cases.
            if (map.get("issend").equals("0")) {
                localViewHolder.tv_issend.setText("微营销未推送");
                localViewHolder.tv_issend.setTextColor(CallFragment.this
                        .getResources().getColor(R.color.menuselect));
                localViewHolder.tv_isclick.setVisibility(View.GONE);
            } else {
                localViewHolder.tv_issend.setText("微营销已推送");
                localViewHolder.tv_issend.setTextColor(CallFragment.this
                        .getResources().getColor(R.color.last_teltime));
                localViewHolder.tv_isclick.setVisibility(View.GONE);
            }

            // Listeners are attached again on every bind so they capture this row's map and not
            // the one the recycled view showed before; tapping the icon dials tel_from directly.
            localViewHolder.iv_tel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent callintent = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel://" + map.get("tel_from")));
                    startActivity(callintent);

                }
            });
            // Both the arrow and the row body open PhoneDetailActivity with request code 1, which
            // onActivityResult answers with a reload.
            localViewHolder.iv_next.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();
                    intent.putExtra("app_id", map.get("app_id"));
                    intent.putExtra("tel_from", map.get("tel_from"));
                    intent.putExtra("link_id", map.get("link_id"));

                    intent.setClass(getActivity(), PhoneDetailActivity.class);

                    startActivityForResult(intent, 1);

                }
            });

            localViewHolder.rl_telinfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();
                    intent.putExtra("app_id", map.get("app_id"));
                    intent.putExtra("tel_from", map.get("tel_from"));
                    intent.putExtra("link_id", map.get("link_id"));

                    intent.setClass(getActivity(), PhoneDetailActivity.class);

                    startActivityForResult(intent, 1);

                }
            });

            return convertView;
        }

    }
    @Override
    public void onResume() {
        // Page visits are reported to the Baidu statistics service on resume and on pause.
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        StatService.onPause(this);
        super.onPause();
    }

}
