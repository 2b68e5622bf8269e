/*
 * Shows a title bar and a four-tab bottom bar, and swaps one of four child fragments into the
 * ll_content container. onCreateView inflates the layout, binds widgets and tab listeners through
 * initView, creates the four child fragments, and commits a first tab chosen by Util.blSync. Each
 * bottom-bar widget carries a MyOnClickListener with its tab number; a click builds a replace
 * transaction and restyles the tab icons, but commits only when that number differs from tabIndex,
 * the field shared by all listeners. onActivityCreated wires the left title button to the hosting
 * SlidingActivity.
 */
package com.renmefen.wyd.activity.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmefen.wyd.R;
import com.renmefen.wyd.util.Util;

public class FragmentMain extends Fragment{
	/**
	 * Kept across onCreateView calls, so a view from an earlier call may still be attached to a
	 * parent.
	 */
	private View view;
	//标题栏
	private TextView tv_title;
	private ImageView showLeft,btn_add;
	//底部栏
	private LinearLayout ll_call,ll_contact,ll_message,ll_active;
	private ImageView iv_call,iv_contact,iv_message,iv_active;
	private TextView tv_call,tv_contact,tv_message,tv_active;
	private FragmentTransaction fragmentTransaction;
	private FragmentManager fragmentManager;
	// Fragment对象  
    private CallFragment callfragment;  
    private ContactFragment contactfragment;  
    private MessageFragment messagefragment;  
    private ActiveFragment activefragment; 
    /**
     * Current tab number: 1 call, 2 contact, 3 message, 4 active, matching the numbers passed to
     * MyOnClickListener.
     */
    private int  tabIndex=1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// An earlier view is detached from its parent and dropped before a fresh one is inflated
		// into this field.
		if (view != null) {
		    ViewGroup parent = (ViewGroup) view.getParent();	
		    if (parent != null) {		
		      parent.removeView(view);		
		    view = null;		
		    }	
		}
		try {			
		      // attachToRoot is false because the container only supplies layout params; the
		      // fragment framework adds the returned view itself.
		      view = inflater.inflate(R.layout.center, container,false);		}		
		catch (Exception e) {			
			e.printStackTrace();			
			System.exit(0);			
			return null;		
		}
	
		//初始化各个控件
		initView();
		OnClick();
		
		
		//初始化各个fragment
		callfragment=new CallFragment();
		contactfragment=new ContactFragment();
		messagefragment=new MessageFragment();
		activefragment=new ActiveFragment();
		
		// The activity's fragment manager is used, so the ll_content container is looked up in the
		// activity's view hierarchy.
		fragmentManager=this.getActivity().getSupportFragmentManager();
		fragmentTransaction=fragmentManager.beginTransaction();
		// When blSync is true the call tab (1) is shown; otherwise the contact tab (2), whose
		// branch leaves the title text and add-button visibility as the layout sets them.
		if(Util.blSync){
			tabIndex=1;
			tv_title.setText("通话记录");
			btn_add.setVisibility(View.GONE);
			fragmentTransaction.replace(R.id.ll_content, callfragment);
			iv_call.setImageResource(R.drawable.main_tel_select);
			tv_call.setTextColor(getResources().getColor(R.color.menuselect));
			iv_contact.setImageResource(R.drawable.main_contact_unselect);
			tv_contact.setTextColor(getResources().getColor(R.color.menuunselect));
			iv_message.setImageResource(R.drawable.main_msg_unselect);
			tv_message.setTextColor(getResources().getColor(R.color.menuunselect));
			iv_active.setImageResource(R.drawable.main_active_unselect);
			tv_active.setTextColor(getResources().getColor(R.color.menuunselect));
		}else{
			tabIndex=2;
			btn_add.setImageResource(R.drawable.main_add);
			fragmentTransaction.replace(R.id.ll_content, contactfragment);
			iv_call.setImageResource(R.drawable.main_tel_unselect);
			tv_call.setTextColor(getResources().getColor(R.color.menuunselect));
			iv_contact.setImageResource(R.drawable.main_contact_select);
			tv_contact.setTextColor(getResources().getColor(R.color.menuselect));
			iv_message.setImageResource(R.drawable.main_msg_unselect);
			tv_message.setTextColor(getResources().getColor(R.color.menuunselect));
			iv_active.setImageResource(R.drawable.main_active_unselect);
			tv_active.setTextColor(getResources().getColor(R.color.menuunselect));
		}
		// One commit covers the first replace, whichever branch built it.
		fragmentTransaction.commit();
		return view;
	}

	private void OnClick() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast needs the host activity to be a SlidingActivity; any other host throws
		// ClassCastException on the first tap.
		showLeft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				((SlidingActivity)getActivity()).showLeft();
			}});
	}

	/**
	 * Each tab has three widgets (layout, icon, label), and all three get a listener with the same
	 * tab number, so a tap on any part switches that tab.
	 */
	private void initView() {
		//标题栏
		tv_title=(TextView) view.findViewById(R.id.tv_title);
		showLeft=(ImageView) view.findViewById(R.id.btn_set);
		btn_add=(ImageView) view.findViewById(R.id.btn_add);
		//底部栏
		ll_call=(LinearLayout) view.findViewById(R.id.ll_call);
		ll_call.setOnClickListener(new MyOnClickListener(1));
		iv_call=(ImageView) view.findViewById(R.id.iv_call);
		iv_call.setOnClickListener(new MyOnClickListener(1));
		tv_call=(TextView) view.findViewById(R.id.tv_call);
		tv_call.setOnClickListener(new MyOnClickListener(1));
		ll_contact=(LinearLayout) view.findViewById(R.id.ll_contact);
		ll_contact.setOnClickListener(new MyOnClickListener(2));
		iv_contact=(ImageView) view.findViewById(R.id.iv_contact);
		iv_contact.setOnClickListener(new MyOnClickListener(2));
		tv_contact=(TextView) view.findViewById(R.id.tv_contact);
		tv_contact.setOnClickListener(new MyOnClickListener(2));
		ll_message=(LinearLayout) view.findViewById(R.id.ll_message);
		ll_message.setOnClickListener(new MyOnClickListener(3));
		iv_message=(ImageView) view.findViewById(R.id.iv_message);
		iv_message.setOnClickListener(new MyOnClickListener(3));
		tv_message=(TextView) view.findViewById(R.id.tv_message);
		tv_message.setOnClickListener(new MyOnClickListener(3));
		ll_active=(LinearLayout) view.findViewById(R.id.ll_active);	
		ll_active.setOnClickListener(new MyOnClickListener(4));
		iv_active=(ImageView) view.findViewById(R.id.iv_active);
		iv_active.setOnClickListener(new MyOnClickListener(4));
		tv_active=(TextView) view.findViewById(R.id.tv_active);	
		tv_active.setOnClickListener(new MyOnClickListener(4));
	}
	/**
	 * index is the tab number; onClick picks the fragment by the clicked view's id and uses index
	 * only to decide whether to commit.
	 */
	class MyOnClickListener implements View.OnClickListener {
		int index = 0;
		public MyOnClickListener(int i) {
		    index = i;
		}
		
		@Override
		public void onClick(View v) {
			// A fresh transaction is needed on each click because a committed transaction cannot
			// be reused.
			fragmentTransaction=fragmentManager.beginTransaction();
			switch (v.getId()) {
			case R.id.ll_call:
			case R.id.iv_call:
			case R.id.tv_call:
				tv_title.setText("通话记录");
				btn_add.setVisibility(View.GONE);
				fragmentTransaction.replace(R.id.ll_content, callfragment);
				iv_call.setImageResource(R.drawable.main_tel_select);
				tv_call.setTextColor(getResources().getColor(R.color.menuselect));
				iv_contact.setImageResource(R.drawable.main_contact_unselect);
				tv_contact.setTextColor(getResources().getColor(R.color.menuunselect));
				iv_message.setImageResource(R.drawable.main_msg_unselect);
				tv_message.setTextColor(getResources().getColor(R.color.menuunselect));
				iv_active.setImageResource(R.drawable.main_active_unselect);
				tv_active.setTextColor(getResources().getColor(R.color.menuunselect));
				break;
			case R.id.ll_contact:
			case R.id.iv_contact:
			case R.id.tv_contact:
				// The contact case does not set the title or the add button's visibility, so both
				// stay as the previous tab left them.
				btn_add.setImageResource(R.drawable.main_add);
				fragmentTransaction.replace(R.id.ll_content, contactfragment);
				iv_call.setImageResource(R.drawable.main_tel_unselect);
				tv_call.setTextColor(getResources().getColor(R.color.menuunselect));
				iv_contact.setImageResource(R.drawable.main_contact_select);
				tv_contact.setTextColor(getResources().getColor(R.color.menuselect));
				iv_message.setImageResource(R.drawable.main_msg_unselect);
				tv_message.setTextColor(getResources().getColor(R.color.menuunselect));
				iv_active.setImageResource(R.drawable.main_active_unselect);
				tv_active.setTextColor(getResources().getColor(R.color.menuunselect));
				break;
			case R.id.ll_message:
			case R.id.iv_message:
			case R.id.tv_message:	
				tv_title.setText("消息");
				btn_add.setImageResource(R.drawable.message_add);
				btn_add.setVisibility(View.VISIBLE);
				fragmentTransaction.replace(R.id.ll_content, messagefragment);
				iv_call.setImageResource(R.drawable.main_tel_unselect);
				tv_call.setTextColor(getResources().getColor(R.color.menuunselect));
				iv_contact.setImageResource(R.drawable.main_contact_unselect);
				tv_contact.setTextColor(getResources().getColor(R.color.menuunselect));
				iv_message.setImageResource(R.drawable.main_msg_select);
				tv_message.setTextColor(getResources().getColor(R.color.menuselect));
				iv_active.setImageResource(R.drawable.main_active_unselect);
				tv_active.setTextColor(getResources().getColor(R.color.menuunselect));
				break;
			case R.id.ll_active:	
			case R.id.iv_active:
			case R.id.tv_active:
				tv_title.setText("活动");
				btn_add.setVisibility(View.GONE);
				fragmentTransaction.replace(R.id.ll_content, activefragment);
				iv_call.setImageResource(R.drawable.main_tel_unselect);
				tv_call.setTextColor(getResources().getColor(R.color.menuunselect));
				iv_contact.setImageResource(R.drawable.main_contact_unselect);
				tv_contact.setTextColor(getResources().getColor(R.color.menuunselect));
				iv_message.setImageResource(R.drawable.main_msg_unselect);
				tv_message.setTextColor(getResources().getColor(R.color.menuunselect));
				iv_active.setImageResource(R.drawable.main_active_select);
				tv_active.setTextColor(getResources().getColor(R.color.menuselect));
				break;
			default:
				break;
			}
			// Example: while on tab 3, tapping the message label (index 3) restyles the icons but
			// skips the commit, so the transaction is dropped; tapping the contact icon (index 2)
			// commits the swap.
			if(index!=tabIndex){
		          fragmentTransaction.commit();//提交更改    
			}
				// Updated even when nothing was committed, so tabIndex always holds the tab last
				// tapped.
				tabIndex=index;
			
		}

    }
}
