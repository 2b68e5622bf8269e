/*
 * Shows the stored text messages loaded through MsgOperate, filtered by a search keyword, with a
 * progress panel while loading and a prompt when nothing is found. searchmsgTask hides the list,
 * shows progress and runs searchmsg on a new thread, which replaces msglist. It then posts "ok" to
 * hd, which on the main thread hides progress and either shows the empty prompt or refreshes
 * DataAdapter, which reads msglist directly. View creation, the search icon and a return from the
 * system compose screen each start that reload. Tapping a row opens PersonMessageActivity with
 * that row's number, name and decoded avatar bytes.
 */
package com.renmefen.wyd.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.renmefen.wyd.R;
import com.renmefen.wyd.activity.message.PersonMessageActivity;
import com.renmefen.wyd.db.MsgOperate;
import com.renmefen.wyd.util.Util;

import java.util.List;
import java.util.Map;

import org.kobjects.base64.Base64;

public class MessageFragment extends Fragment implements OnClickListener {

	private ListView lv_msg;
	private LinearLayout layout_progress;
	private LinearLayout layout_prompt;
	private ImageView img_lodfail;
	private ImageView img_nodata;
	private Button btn_reload;

	private EditText edt_search;// 搜索框
	private ImageView iv_search;
	private ImageView btn_add;

	private View view;
	private DataAdapter dataAdapter;
	private TextView tv_prompt;
	private List<Map<String, String>> msglist;
	
	private MsgOperate msgOperate;
	private String keyword = "";
	
	/**
	 * Runs on the thread that created the fragment, receiving the message posted after a load;
	 * "ok" is the only value sent here, so the progress panel is always hidden.
	 */
	private	Handler hd = new Handler() {
		public void handleMessage(Message msg) {
			String obj = (String)msg.obj;
			if(obj.equals("ok")){
				layout_progress.setVisibility(View.GONE);
			}
			
			// A null or empty result shows the no-data prompt and leaves the list hidden, as
			// searchmsgTask hid it before loading; the return skips the adapter refresh.
			if(msglist == null||msglist.size()==0){
				
				
				layout_prompt.setVisibility(View.VISIBLE);
				img_lodfail.setVisibility(View.GONE);
				img_nodata.setVisibility(View.VISIBLE);
				tv_prompt.setText("当前没有短信记录");
				btn_reload.setVisibility(View.GONE);
				return;
			}else{
				layout_prompt.setVisibility(View.GONE);
				lv_msg.setVisibility(View.VISIBLE);
				dataAdapter.notifyDataSetChanged();
			}
		};
	};
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view kept from an earlier call is detached from its old parent, because a fresh view
		// is inflated below and the old one must not stay attached.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
				view = null;
			}
		}

		try {
			// btn_add is looked up in the host activity's layout, not in this fragment's view, so
			// the activity must contain R.id.btn_add.
			btn_add = (ImageView) getActivity().findViewById(R.id.btn_add);
			view = inflater.inflate(R.layout.messagefragment, container, false);
            msgOperate = new MsgOperate(getActivity());  
			lv_msg = (ListView) view.findViewById(R.id.lv_msg);
            dataAdapter = new DataAdapter();
            lv_msg.setAdapter(dataAdapter);
			layout_progress = (LinearLayout) view.findViewById(R.id.layout_progress);
			layout_prompt = (LinearLayout) view.findViewById(R.id.layout_prompt);
			img_lodfail = (ImageView) view.findViewById(R.id.img_lodfail);
			img_nodata = (ImageView) view.findViewById(R.id.img_nodata);
			tv_prompt = (TextView) view.findViewById(R.id.tv_prompt);
			btn_reload = (Button) view.findViewById(R.id.btn_reload);
			iv_search=(ImageView) view.findViewById(R.id.iv_search);
			iv_search.setOnClickListener(this);
			edt_search=(EditText) view.findViewById(R.id.edt_search);
			
		
			  OnClick();
			  searchmsgTask(); 

		} catch (Exception e) {
			// Any failure during setup leaves the fragment with no view.
			return null;
		}

		return view;
	}
	/**
	 * Loading runs on a background thread so the database query does not block the screen;
	 * completion is reported through hd.
	 */
	private void searchmsgTask() {
	  	lv_msg.setVisibility(View.GONE);
		layout_progress.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				super.run();
				searchmsg();
				
				Message msg = new Message();
				msg.obj = "ok";
				hd.sendMessage(msg);
			};
		}.start();
	}
	private String searchmsg() {
        // keyword is the empty string until the search icon is pressed; the second argument is
        // always empty here.
        msglist = msgOperate.selectMsg(keyword,"");  
	System.out.println("msglist=============="+msglist);

		// Callers use only the side effect on msglist, never this return value.
		return null;
		
	}
	
	private void OnClick() {

		btn_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent msgintent = new Intent();
				// Opens the system SMS composer with no recipient; request code 1 is matched in
				// onActivityResult.
				msgintent.setAction("android.intent.action.SENDTO");
				msgintent.setData(Uri.parse("smsto:"));
				startActivityForResult(msgintent, 1);		
		}
		
		});
		
		
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any return with request code 1 reloads, whatever resultCode is, so a message just sent
		// can show up.
		switch(requestCode){
		case 1:
			searchmsgTask();
		break;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_search:
			  
		 // The keyword is trimmed and kept, so later reloads use the same filter.
		 keyword = edt_search.getText().toString().trim();  
 
		 searchmsgTask(); 
			
			break;
			
		}
	}


	private class DataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports zero rows while msglist is null, so the adapter can be attached before the
			// first load ends.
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

		
			
			final LayoutInflater inflater = LayoutInflater.from(getActivity());
			
			final ViewHolder localViewHolder;
			// New rows inflate the layout and cache their subviews in the tag; recycled rows reuse
			// that holder.
			if (convertView == null) {
				localViewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.msglist_item, null);
				localViewHolder.iv_user = (ImageView) convertView.findViewById(R.id.iv_user);
				localViewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				localViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				localViewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(localViewHolder);
			} else {
				localViewHolder = (ViewHolder) convertView.getTag();
			}
			Map<String,String> map = msglist.get(position);
			final String userimg = map.get("User_Img");
			// The avatar is Base64 text; null, empty or the literal "null" falls back to the
			// default image, and both branches set an image so a recycled row never shows the
			// previous avatar.
			if(userimg!=null&&!userimg.equals("null")&&!userimg.equals("")){
				byte[] byteUserimg = Base64.decode(userimg);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				Bitmap picBitmap = Util.getPicFromBytes(byteUserimg, opts);
				localViewHolder.iv_user.setImageBitmap(picBitmap);
			}else{
				localViewHolder.iv_user.setImageResource(R.drawable.default_avatar);
			}
			final String name = map.get("User_Name");
				final 	String tel = map.get("Tel_To").toString();
			// The same null, empty and "null" checks apply to the name; otherwise the phone number
			// is shown instead.
			if(name!=null&&!name.equals("")&&!name.equals("null")){
				localViewHolder.tv_name.setText(name);	
			}else{
				localViewHolder.tv_name.setText(tel);
			}
				String time = map.get("Send_Time").toString();
				// Send_Time is cut by character position, taking characters 5–6 as month and 8–9
				// as day, so a value shaped yyyy-MM-dd... displays as MM月dd日.
				localViewHolder.tv_time.setText(time.substring(5, 7)+"月"+time.substring(8, 10)+"日");
		
			String content = map.get("Content").toString();
			// Previews longer than 40 characters keep the first 40 plus "...", so 41 characters
			// become 43.
			if(content.length()>40){
				content = content.substring(0, 40)+"...";
			}

			localViewHolder.tv_content.setText(content);
			
			// A new listener is set on every bind so it captures this row's tel, name and userimg
			// rather than those of a recycled row.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {	
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							PersonMessageActivity.class);
					intent.putExtra("tel", tel);
					intent.putExtra("name", name);
					byte[] byteUserimg = null;
					// The avatar is decoded again on click; without one, byteUserimg stays null
					// and is passed as a null extra.
					if(userimg!=null&&!userimg.equals("null")&&!userimg.equals("")){
					      byteUserimg = Base64.decode(userimg);
					}
					System.out.println("========================="+byteUserimg);
		
					intent.putExtra("byteUserimg", byteUserimg);
					startActivity(intent);
				}
			});
			

			return convertView;
		}

		class ViewHolder {
			ImageView iv_user;
			TextView tv_name;
			TextView tv_time;
			TextView tv_content;
		}

	}

	@Override
	public void onResume() {
		// 移动统计
		StatService.onResume(this);
		super.onResume();
	} 

	@Override
	public void onPause() {
		// 移动统计
		StatService.onPause(this);
		super.onPause();
	}
}
