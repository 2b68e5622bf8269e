/*
 * Shows the SMS history with one phone number as a chat-style list. onCreate reads the number,
 * display name and avatar bytes from the launching Intent and sets the title from them. It then
 * attaches the inner adapter and loads the rows through MsgOperate.selectPerMsgByTel into msglist,
 * which the adapter reads on every call. Rows whose SendType is "1" are drawn on the other party's
 * side with the passed-in avatar, and all other rows are drawn on the user's own side. The adapter
 * is attached before msglist is filled, and getCount returns 0 while the list is still null.
 */
package com.renmefen.wyd.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.renmefen.wyd.R;
import com.renmefen.wyd.db.MsgOperate;
import com.renmefen.wyd.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 点对点短信聊天记录信息界面
 */

public class PersonMessageActivity extends Activity implements View.OnClickListener {

	private TextView title_name;
	private LinearLayout ll_back;

	private ImageView imageview_back;
	private DataAdapter dataAdapter;
	private ListView lv_msg;
	// 电话对方
	private String tel;
	private List<Map<String, String>> msglist;
	private MsgOperate msgOperate;
	private String name;
	/**
	 * Encoded image bytes from the "byteUserimg" extra, or null when the caller passed none. In
	 * that case received rows show R.drawable.default_avatar.
	 */
	private byte[] byteUserimg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personmessage);
		// 拿到传过来的数据称谓和号码
		Intent intent = getIntent();
		tel = intent.getStringExtra("tel");
		name = intent.getStringExtra("name");
		byteUserimg = intent.getByteArrayExtra("byteUserimg");
		System.out.println("byteUserimg========" + byteUserimg);
		// Runs after name and tel are read, because the title falls back to tel.
		inintitle();

		msgOperate = new MsgOperate(this);

		lv_msg = (ListView) findViewById(R.id.lv_msg);
		dataAdapter = new DataAdapter();
		lv_msg.setAdapter(dataAdapter);
		initData();
	}

	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	// 初始化title
	private void inintitle() {
		// 返回按钮
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		// 返回按钮
		imageview_back = (ImageView) findViewById(R.id.imageview_back);
		imageview_back.setOnClickListener(this);
		// 标题
		title_name = (TextView) findViewById(R.id.title_name);
		// A name that is null, empty or the literal text "null" counts as absent. For example,
		// name "null" with tel "10086" shows "10086" as the title.
		if (name == null || name.equals("") || name.equals("null")) {
			title_name.setText(tel);
		} else {
			title_name.setText(name);
		}
	}

	// 初始化列表数据
	private void initData() {
		// Replaces msglist with a fresh query for this number, then tells the adapter to redraw
		// from it.
		msglist = msgOperate.selectPerMsgByTel(tel);
		System.out.println("msglist==========" + msglist);
		dataAdapter.notifyDataSetChanged();
		// Selects the last row so the list opens at the end of the conversation. With 12 messages
		// this selects position 11.
		lv_msg.setSelection(msglist.size() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			onBackPressed();
			break;
		case R.id.imageview_back:
			onBackPressed();
			break;
		}
	}

	/**
	 * Reads the activity's msglist field directly instead of holding its own copy, so a new query
	 * only needs notifyDataSetChanged.
	 */
	private class DataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return msglist != null ? msglist.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return msglist != null ? msglist.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater
					.from(PersonMessageActivity.this);
			Map<String, String> map = new HashMap<String, String>();
			map = msglist.get(position);
			ViewHolder localViewHolder;
			String sendtype = map.get("SendType");
			// A new row view and holder are made only when there is no view to recycle. A recycled
			// view brings its holder back through the tag.
			if (convertView == null) {
				localViewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.personmessage_item,
						null);
				localViewHolder.iv_user = (ImageView) convertView
						.findViewById(R.id.iv_user);
				localViewHolder.other_iv_user = (ImageView) convertView
						.findViewById(R.id.other_iv_user);
				localViewHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				localViewHolder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				localViewHolder.other_tv_content = (TextView) convertView
						.findViewById(R.id.other_tv_content);
				convertView.setTag(localViewHolder);
			} else {
				localViewHolder = (ViewHolder) convertView.getTag();
			}
			/**
			 * 1： 表示接收
			 * 0：表示自己发的短信
			 */
			if (sendtype.equals("1")) {
				localViewHolder.other_iv_user.setVisibility(View.VISIBLE);
				localViewHolder.other_tv_content.setVisibility(View.VISIBLE);
				localViewHolder.iv_user.setVisibility(View.GONE);
				localViewHolder.tv_content.setVisibility(View.GONE);
				// The avatar is decoded from the bytes again each time a received row is bound.
				if (byteUserimg != null) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					Bitmap picBitmap = Util
							.getPicFromBytes(byteUserimg, opts);
					localViewHolder.other_iv_user.setImageBitmap(picBitmap);
				} else {
					localViewHolder.other_iv_user
							.setImageResource(R.drawable.default_avatar);
				}
				localViewHolder.other_tv_content.setText(map.get("Content"));
			} else {
				localViewHolder.other_iv_user.setVisibility(View.GONE);
				localViewHolder.other_tv_content.setVisibility(View.GONE);
				localViewHolder.iv_user.setVisibility(View.VISIBLE);
				localViewHolder.tv_content.setVisibility(View.VISIBLE);
				localViewHolder.tv_content.setText(map.get("Content"));
			}
			// The send time is set on every row, whichever side it is drawn on.
			localViewHolder.tv_time.setText(map.get("Send_Time"));
			return convertView;
		}

		class ViewHolder {
			ImageView iv_user;
			ImageView other_iv_user;
			TextView tv_content;
			TextView other_tv_content;
			TextView tv_time;
		}
	}

}
