/*
 * Shows a full-width share sheet pinned to the bottom of the screen that sends a prepared message
 * to WeChat friends, WeChat Moments, QQ or SMS, with the text chosen by the "from" extra of the
 * launching intent. onCreate calls Initdata, which builds the message for one of three sources;
 * for the two report sources it also starts getShareAddress to fetch a link and image from a web
 * service in the background. The click listener builds Platform.ShareParams from these shared
 * fields, hands them to ShareSDK or an SMS intent, and finishes the activity. WeChat failure and
 * cancel callbacks are passed through the Handler so their toasts are shown on the main thread.
 */
package com.renmefen.decorview.test;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.renmefen.wyd.R;
import com.renmefen.wyd.net.ConnectWebservice2;
import com.renmefen.wyd.util.Const;
import com.renmefen.wyd.util.DES;
import com.renmefen.wyd.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * 分享类
 */
public class ShareToFriend  extends Activity{
	
	private Button btn_close;
	private LinearLayout  ll_share_pyquang,ll_share_qq,ll_share_sms,ll_share_weixin;
	private LinearLayout layout_progress;
	/**
	 * Start and end of the statistics range as yyyyMMdd, cut down by Initdata from the
	 * "startTime"/"endTime" extras; they are sent as startdate/enddate and feed the ranking share
	 * text.
	 */
	private String strTjStartData,strTjEndData;
	private LinearLayout ll_closeshare;
	/**
	 * Source of the share, one of three literal values compared in Initdata, onClick and
	 * searchShareAdd; it selects the text, the link fields and the dates sent to the server.
	 */
	private String strFrom;
	private String mEndtime="";
	private String mStartime="";
	/**
	 * Today's date as yyyyMMdd; onCreate sets it before Initdata, which reads it.
	 */
	private  String strSystemData;
	/**
	 * Sent as the "type" web-service parameter: Initdata sets "2" for 微营销 and "1" for 统计.
	 */
	private  String styType="1";
	private String shareContent_wyx;
	private String shareContent_tj;
	/**
	 * Link returned by the share-address service, stored in onPostExecute; it stays null until
	 * that request finishes.
	 */
	private String apppath;
	private String currentTime="";
	private String app_imgpath;
	/**
	 * Link and image for the 二维码 source, taken from the intent extras and replaced by "" when
	 * absent.
	 */
	private String  strAppurl="",imgurl="";
	private String tempcontent;
	
	/**
	 * Values for Message.what, read by the handler below.
	 */
	private static final int SHARE_SUCCESS =30;// 分享成功
	private static final int SHARE_FAIL = 31;// 分享失败
	private static final int SHARE_CANCEL =32;// 取消分享

	/**
	 * Order matters here: strSystemData is set before Initdata reads it, ShareSDK is initialised
	 * before any click calls getPlatform, and layout_progress is found before getShareAddress can
	 * hide it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SimpleDateFormat simpleDateFormat1=new SimpleDateFormat("yyyyMMdd");
		strSystemData = simpleDateFormat1.format(new Date());
		setContentView(R.layout.sharetofriend);  
		 layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
		 ShareSDK.initSDK(getApplicationContext());
	   // Sets the window width to the screen width and gravity to bottom, so the activity sits as
	   // a sheet along the bottom edge.
	   WindowManager m = getWindowManager();
	    Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
	    android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
	    p.width = d.getWidth();   //宽度设置为屏幕的宽度
	    getWindow().setAttributes(p);     //设置生效
	    getWindow().setGravity(Gravity.BOTTOM);//设置显示位置
	    
	   
		ll_share_pyquang = (LinearLayout) findViewById(R.id.ll_share_pyquang);
		ll_share_qq = (LinearLayout) findViewById(R.id.ll_share_qq);
		ll_share_sms = (LinearLayout) findViewById(R.id.ll_share_sms);
		ll_share_weixin = (LinearLayout) findViewById(R.id.ll_share_weixin);
		ll_closeshare = (LinearLayout) findViewById(R.id.ll_closeshare);
		Initdata();
		ll_closeshare.setOnClickListener(onclicklistener);
		btn_close =(Button) findViewById(R.id.btn_closeshare);
		ll_share_weixin.setOnClickListener(onclicklistener);
		ll_share_sms.setOnClickListener(onclicklistener);
		ll_share_qq.setOnClickListener(onclicklistener);
		ll_share_pyquang.setOnClickListener(onclicklistener);
		btn_close.setOnClickListener(onclicklistener);	
	}


	/**
	 * One listener serves all five controls: it first fills the share params from the source
	 * fields, then dispatches on the clicked view id.
	 */
	View.OnClickListener onclicklistener =new View.OnClickListener() {
		
		@SuppressWarnings("unused")
		@Override
		public void onClick(View v) {
			// For 微营销 and 统计 the URL and image come from onPostExecute, so they are still null if
			// the user taps before the request returns.
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setShareType(4);// 网页分享
			sp.setSite("微预订");
			
			//分享二维码
			if(strFrom.equals("二维码")){
				sp.setTitle("");
				if(strAppurl ==null){
					strAppurl="";
				}
				sp.setText(tempcontent);
				sp.setUrl(strAppurl);
				sp.setImageUrl(imgurl);
				sp.setTitleUrl(strAppurl);
			}else if(strFrom.equals("微营销")){
				sp.setTitle("预订成绩单");
				sp.setText(shareContent_wyx);
				sp.setUrl(apppath);
				sp.setImageUrl(app_imgpath);
				sp.setTitleUrl(apppath);
			}else if(strFrom.equals("统计")){
				sp.setTitle("预订排行");
				sp.setText(shareContent_tj);
				sp.setUrl(apppath);
				sp.setImageUrl(app_imgpath);
				sp.setTitleUrl(apppath);
			}
		
	
			//分享按钮事件
			switch (v.getId()) {
			// The WeChat friends listener posts failures as SHARE_FAIL, with the action in arg1
			// and the throwable in obj, and cancels as SHARE_CANCEL, so the handler picks the
			// toast text on the main thread.
			case R.id.ll_share_weixin:
					// 微信好友分享事件
					final Platform wei_xin = ShareSDK.getPlatform(ShareToFriend.this, Wechat.NAME);
					System.out.println("微信---分享事件sp--->"+sp);
					wei_xin.setPlatformActionListener(new PlatformActionListener() {
						
						//分享失败回调
						@Override
						public void onError(Platform platform, int action, Throwable throwable) {
							Message msg=handler.obtainMessage();
							msg.what=SHARE_FAIL;
							msg.arg1=action;
							msg.obj=throwable;
							handler.sendMessage(msg);
							
							System.out.println("arg2.getMessage()---分享失败了--->"+throwable.getMessage());
						}
						
						//分享成功回调
						@Override
						public void onComplete(Platform platform, int action,
								HashMap<String, Object> res) {
							System.out.println("微信---分享成功了");
						}
						
						@Override
						public void onCancel(Platform platform, int action) {
							Message m=handler.obtainMessage();
							m.what=SHARE_CANCEL;
							handler.sendMessage(m);
							System.out.println("微信---取消分享了");
						}
					});
					
					System.out.println("【微信分享内容】======"+sp);
					wei_xin.share(sp);
					// Closes the sheet right after share() is called; the platform callbacks still
					// post to this instance's handler.
					finish();
					break;
			// WeChat Moments uses the same callback-to-handler pattern as WeChat friends.
			case R.id.ll_share_pyquang:
					// 微信朋友圈分享事件
					final Platform weixin_moments = ShareSDK.getPlatform(
							ShareToFriend.this, WechatMoments.NAME);	
								weixin_moments.setPlatformActionListener(new PlatformActionListener() {
									
									//分享失败回调
									@Override
									public void onError(Platform platform, int action, Throwable throwable) {
										Message msg=handler.obtainMessage();
										msg.what=SHARE_FAIL;
										msg.arg1=action;
										msg.obj=throwable;
										handler.sendMessage(msg);
										
										System.out.println("arg2.getMessage()---微信朋友圈分享失败了--->"+throwable.getMessage());
									}
									
									//分享成功回调
									@Override
									public void onComplete(Platform platform, int action,
											HashMap<String, Object> res) {	
										System.out.println("微信朋友圈---分享成功了");
									}
									
									@Override
									public void onCancel(Platform platform, int action) {
										Message m=handler.obtainMessage();
										m.what=SHARE_CANCEL;
										handler.sendMessage(m);
										System.out.println("微信朋友圈---取消分享了");
									}
									
								});
								
								System.out.println("微信朋友圈---分享事件sp--->"+sp);
								weixin_moments.share(sp);
								finish();
					break;
			case R.id.ll_share_qq:
					//qq事件
					
					final Platform qq = ShareSDK.getPlatform(ShareToFriend.this, QQ.NAME);
					
					// The QQ callbacks only print to the console and post nothing to the handler,
					// so QQ results show no toast.
					qq.setPlatformActionListener(new PlatformActionListener() {
						
						//分享失败回调
						@Override
						public void onError(Platform platform, int action, Throwable throwable) {
							System.out.println("arg2.getMessage()---分享失败了--->"+throwable.getMessage());
						}
						
						//分享成功回调
						@Override
						public void onComplete(Platform platform, int action,
								HashMap<String, Object> res) {
							System.out.println("QQ---分享成功了");
						}
						
						@Override
						public void onCancel(Platform platform, int action) {
							System.out.println("QQ--取消分享了");
						}
					});
					
					System.out.println("【QQ分享事件sp】======"+sp);
					qq.share(sp);
					finish();
					break;
			// SMS opens the messaging app through ACTION_VIEW with the mms-sms type and puts the
			// text in "sms_body". The link is appended with no separator: text "T" and link "L"
			// give "TL".
			case R.id.ll_share_sms:
					//短信分享事件
					
					 Intent intent = new Intent(Intent.ACTION_VIEW);
					System.out.println("【短信分享内容】 网址000======"+apppath);
					System.out.println("【短信分享内容】 网址111======"+strAppurl);
					
					// Both links are replaced by "" when null, so the body doesn't end with the
					// literal word "null".
					if(apppath ==null){
						apppath="";
					}
					if(strAppurl ==null){
						strAppurl="";
					}
					 
				    if(strFrom.equals("微营销")){
				    	intent.putExtra("sms_body",  shareContent_wyx+apppath);
				    	System.out.println("【[短信微营销===分享内容】======"+strAppurl);
				    }else if(strFrom.equals("统计")){
				    	intent.putExtra("sms_body", shareContent_tj+apppath);
						 System.out.println("【[短信统计===分享内容】======"+strAppurl);
					}else if(strFrom.equals("二维码")){
						intent.putExtra("sms_body", tempcontent+strAppurl);
						System.out.println("【[短信二维码===分享内容】======"+strAppurl);
					}
				    
				    intent.setType("vnd.android-dir/mms-sms");
				    startActivity(intent);
				    finish();
					break;

			// Both close controls simply finish the activity.
			case R.id.btn_closeshare:
				finish();
				break;
			case R.id.ll_closeshare:
				finish();
				break;
			default:
				break;
			}
			
		}
	};
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there. It
	 * turns the what codes into toasts and finishes the activity after success or cancel.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String text="";
			switch (msg.what) {
			case SHARE_SUCCESS:
				text =ShareToFriend.this.getResources().getString(R.string.share_completed);
				Util.showShortToast( text, ShareToFriend.this);
				finish();
				break;
			// A missing WeChat client and an outdated WeChat client map to the same string. A
			// throwable whose text contains "prevent duplicate publication" gets its own message,
			// and anything else gets share_failed. This branch leaves the activity open.
			case SHARE_FAIL:
				if(msg.obj instanceof WechatClientNotExistException){
					text =ShareToFriend.this.getResources().getString(R.string.wechat_client_inavailable);	
				}else if (msg.obj instanceof WechatTimelineNotSupportedException) { //微信版本过低的异常
					text =ShareToFriend.this.getResources().getString(R.string.wechat_client_inavailable);
				} else if (msg.obj instanceof Throwable && msg.obj.toString()!=null && msg.obj.toString().contains("prevent duplicate publication")){
					text =ShareToFriend.this.getResources().getString(R.string.prevent_duplicate);
				}else if(msg.obj.toString().contains("error")){
					 text =ShareToFriend.this.getResources().getString(R.string.share_failed);
				}else{
					 text =ShareToFriend.this.getResources().getString(R.string.share_failed);
				}
				Util.showShortToast( text, ShareToFriend.this);
				break;
			case SHARE_CANCEL:
				text =ShareToFriend.this.getResources().getString(R.string.share_canceled);
				Util.showShortToast( text, ShareToFriend.this);
				finish();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Reads the intent extras and prepares the share text for the source. For the two report
	 * sources it also starts the link request.
	 */
	private void Initdata() {
		Intent intent = getIntent();
		
		if(intent!=null){
			 strFrom = intent.getStringExtra("from");
			 imgurl=intent.getStringExtra("imgurl");
		     if(intent.getStringExtra("imgurl") == null){
		    	 imgurl="";
		     }
			
			 
		     System.out.println("来自哪个界面strFrom===="+strFrom);
			
			if(intent.hasExtra("startTime")){
				strTjStartData=intent.getStringExtra("startTime");
				// Keeps characters 0-3, 5-6 and 8-9, dropping separators at indexes 4 and 7, so
				// "yyyy-MM-dd" becomes "yyyyMMdd". The extra must be at least 10 characters long
				// or substring throws.
				strTjStartData=strTjStartData.substring(0,4)+strTjStartData.substring(5,7)+strTjStartData.substring(8,10);
				
				System.out.println("统计界面传来的值=====开始时间===="+strTjStartData);
			}
			
			if(intent.hasExtra("endTime")){
				strTjEndData=intent.getStringExtra("endTime");
				strTjEndData=strTjEndData.substring(0,4)+strTjEndData.substring(5,7)+strTjEndData.substring(8,10);
				System.out.println("统计界面传来的值=====结束时间===="+strTjEndData);
			}
			
			// A missing or empty "from" leaves every share text null.
			if(strFrom !=null && !strFrom.equals("")){
				
			
				String merchantname =Util.merchant_name;
				String userName =  Util.UserName;
				
				// A merchant name stored as the string "null" is treated as empty, so the text
				// starts with 【】.
				if(merchantname ==null || merchantname.equals("null")){
					merchantname="";
				}
				if(userName !=null && userName.equals("null")){
				}
								
				 if(strFrom.equals("微营销")){ 
					styType = "2";	
					// Reinserts dashes, turning yyyyMMdd into yyyy-MM-dd for the share text.
					currentTime =strSystemData.substring(0, 4)
					+"-"+strSystemData.substring(4, 6)+"-"+strSystemData.substring(6,8);
					shareContent_wyx ="【"+merchantname+"】低调秀一下偶"+currentTime+"预订成绩单！";
					
					 System.out.println("【微营销分享内容为】============" + shareContent_wyx);
					 getShareAddress();
				 }else if(strFrom.equals("统计")){					
					 styType = "1";
					 // Takes MM-dd from each yyyyMMdd value. This needs both the startTime and
					 // endTime extras to have been present.
					 mStartime = strTjStartData.substring(4,6)+"-"+strTjStartData.substring(6,8);
					 mEndtime = strTjEndData.substring(4,6)+"-"+strTjEndData.substring(6,8); 
					 shareContent_tj = "【"+merchantname+"】" +mStartime+"至"+mEndtime+"经理预订排行榜出炉 ！";					  
					 System.out.println("【统计分享内容为】=============="+shareContent_tj);
					  getShareAddress();
				 }else if(strFrom.equals("二维码")){
					 // The 二维码 source makes no network request: its link and image come straight
					 // from the extras, with fixed recommendation text.
					 strAppurl=intent.getStringExtra("appurl");
					 imgurl = intent.getStringExtra("imgurl");
					 System.out.println("【个人中心】imgurl=============="+imgurl);
				     System.out.println("【个人中心】url=============="+strAppurl);
					 if(intent.getStringExtra("appurl")==null){
						 strAppurl ="";
					 }
					 if(intent.getStringExtra("imgurl")==null){
						 imgurl ="";
					 }
					
					 tempcontent ="强烈推荐“微预订”手机客户端：客户预订管理、营销推广，一站式搞定！";
					 System.out.println("【二维码分享内容为】=============="+tempcontent);
				 }
			}else{
				System.out.println("空空空值strFrom========"+strFrom);
			}			
		}
	}
	
	/**
	 * Runs searchShareAdd off the main thread and handles its JSON on the main thread in
	 * onPostExecute, where it stores apppath and app_imgpath and hides the progress layout.
	 */
	private void getShareAddress() {
		AsyncTask<Void ,Void, String> getShare = new AsyncTask<Void, Void, String>() {
			//请求网络交给它
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected String doInBackground(Void... params) {
				return searchShareAdd();
			}
			
			@Override
			protected void onPostExecute(String jsondata) {
				String url = null;
				int ret;
				// A null or empty response becomes Const.NETWORK_CONNECT_FAIL. A bundle with no
				// state becomes 0, which falls to the default branch. Otherwise ret is the numeric
				// state.
				if(jsondata!=null && !jsondata.equals("")){
			    	Bundle bundle = parseShareAdd(jsondata);		    	
			    	String strState=bundle.getString("state");
			    	url = bundle.getString("url");
			    	app_imgpath = bundle.getString("imgurl");
					System.out.println("分享的图片路径app_imgpath："+"======="+app_imgpath);
			    	
			    	if(strState ==null){
						ret = 0;
					}else{
						ret=Integer.parseInt(strState);
					}
					
				}else{
					ret = Const.NETWORK_CONNECT_FAIL;
				}
				switch (ret) {
				case 1:
					 if(styType.equals("1")){ 
						 apppath = url;								
					 }else  if(styType.equals("")){
						 apppath = url;
					 }  
					
					// Every outcome hides the progress layout.
					layout_progress.setVisibility(View.GONE);
					
					// Whatever the type, apppath ends up as the returned url, which may be null if
					// the response had no data.url.
					apppath=url;		
					
					break;
				
				// State 4 means the server reports no download address.
				case 4:	
						
					Util.showToast(ShareToFriend.this, "下载地址不存在");
					layout_progress.setVisibility(View.GONE);
					break;
				case Const.NETWORK_CONNECT_FAIL:
					layout_progress.setVisibility(View.GONE);
					Util.showToast(ShareToFriend.this,"网络连接失败，请稍后重试");					
					break;				
				default:
					layout_progress.setVisibility(View.GONE);
					Util.showToast(ShareToFriend.this,"获取分享地址失败，请稍后重试");
					break;				
				}
	    	}
		};
		getShare.execute();
	}
	/**
	 * 网络请求完成返回数据，对数据进行处理
	 * @param jsondata
	 */
	protected Bundle parseShareAdd(String jsondata) {
		// Expects {"state":…, "data":{"url":…, "imgurl":…}}. A missing state makes getString
		// throw, and the catch returns an empty bundle. Missing url or imgurl keys are simply left
		// out, so the caller's getString returns null. The debug payload has state 1 and no data,
		// so it yields state "1" with url null.
		Bundle bundle = new Bundle();
        try {
			JSONObject jsonObject = new JSONObject(jsondata);
        	String  state= jsonObject.getString("state");
            bundle.putString("state", state);
            if(jsonObject.has("data")){
	            JSONObject dataObject = jsonObject.getJSONObject("data");
	            if(dataObject.has("url")){
	            	String url = dataObject.getString("url");
	                bundle.putString("url", url);
	            }
	            if(dataObject.has("imgurl")){
	            	String imgurl = dataObject.getString("imgurl");
	                bundle.putString("imgurl", imgurl);
	            }
	            
            }
		} catch (JSONException e) {
			e.printStackTrace();
		} 		
		return bundle;
	}
	/**
	 *请求的网络接口数据
	 */
	private  String searchShareAdd() {
		// Builds the four SOAP parameters in order: userid (DES-encrypted account), type,
		// startdate and enddate. Both dates are today for 微营销 and the chosen range for 统计.
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		
		if(Util.UserAccount.equals("")){
			Util.showToast(this, "UserID为空");
		}
	    PropertyInfo proInfo = new PropertyInfo();
	    proInfo.setName("userid");
	    String str = "";
		// If encryption throws, str stays "" and is sent as the userid.
		try {
			str = DES.encryptDES(Util.UserAccount);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		proInfo.setValue(str);
        proInfoList.add(proInfo);
        PropertyInfo proInfo1 = new PropertyInfo();
        proInfo1.setName("type");
        proInfo1.setValue(styType);
        proInfoList.add(proInfo1);    
       
        PropertyInfo proInfo2 = new PropertyInfo();
        proInfo2.setName("startdate");        
        if(strFrom.equals("微营销")){
        	proInfo2.setValue(strSystemData);
        }else if(strFrom.equals("统计")){
        	proInfo2.setValue(strTjStartData);           	
        }
        proInfoList.add(proInfo2);
        
         // A new PropertyInfo is needed here because the previous object is already in the list;
         // changing it would also change startdate.
         proInfo2 = new PropertyInfo();
        proInfo2.setName("enddate");
        if(strFrom.equals("微营销")){
        	proInfo2.setValue(strSystemData);       
        }else if(strFrom.equals("统计")){
        	proInfo2.setValue(strTjEndData);
        }
        proInfoList.add(proInfo2);
        String jsondata;
        // In debug mode a fixed JSON string replaces the network call.
        if(Util.debug){
        	jsondata ="{'state':1,'Code':'156912'}";  
        }else{
        	// A blocking web-service call, which is why it runs only from doInBackground.
        	jsondata = ConnectWebservice2.getInStance().connectWYD(Util.second_level_sys, Util.third_level_Sys,Util
						.getShareUrl_url, proInfoList);
        }
        System.out.println("【/获取分享地址（分享类型：1、	排名分享2、	微营销分享）proInfoList】======"+proInfoList+
        		"【  jsondata 】=========="+jsondata);                
		return jsondata;
		
	}
	private static String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
	 Platform plat;
	static ImageView img;
	/**
	 * Decodes a drawable resource into a Bitmap using the resources of the given activity.
	 */
	public Bitmap getBitmapFromResources(Activity act,int resId) {   
	    Resources res = act.getResources();   
	    return BitmapFactory.decodeResource(res, resId);   
	}   

}
