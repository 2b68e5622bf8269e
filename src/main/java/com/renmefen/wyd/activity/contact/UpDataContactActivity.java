/*
 * Edits a contact loaded from a local store by phone number, or fills in a new one, and lets the
 * user change the photo, sex and birthday. onCreate reads the "Tel" and "from" extras, binds the
 * views, wires the listeners and fills the form through QueryContactDetailDB. Photo results from
 * the camera, gallery, crop and default-avatar screens come back through onActivityResult and all
 * land in the shared bytePhoto field. The save handler validates the input, computes mownership
 * and mSort_key, writes the record locally and then starts a background task. That task calls
 * updateContactData to send the same values to a web service, and on state 1 marks the local
 * record through SyncOperate.
 */
package com.renmefen.wyd.activity.contact;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.renmefen.wyd.R;
import com.renmefen.wyd.db.AreaOperate;
import com.renmefen.wyd.db.ContactOperate;
import com.renmefen.wyd.db.SyncOperate;
import com.renmefen.wyd.entity.ContactUpdate;
import com.renmefen.wyd.entity.Contacts;
import com.renmefen.wyd.net.ConnectWebservice2;
import com.renmefen.wyd.util.Const;
import com.renmefen.wyd.util.DES;
import com.renmefen.wyd.util.PingYinUtil;
import com.renmefen.wyd.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;
import org.ksoap2.serialization.PropertyInfo;

/**
 * 修改或新建联系人页面
 */
public class UpDataContactActivity extends Activity {
	/**
	 * Request codes passed to startActivityForResult and switched on in onActivityResult; each
	 * value is distinct so every result is routed to exactly one branch.
	 */
	private final static int TAKE_PICTURE = 0;
	private final static int CHOOSE_PICTURE = 1;
	private final static int DEFORT_PICTURE = 2;
	private final static int SCALE = 5;
	private final static int CROP = 3;
	private final static int CROP_PICTURE = 4;
	
	private EditText contact_tel, contact_name,
		contact_hobby, contact_workadd, contact_birthday,contact_car_no,contact_remark;
	private TextView contact_wechat_no,contact_public_no;
	private ImageView img_sex;
	private ImageView contact_photo;
	/**
	 * strPhoto holds the Base64 text read from the stored record; bytePhoto holds the current
	 * image bytes, replaced by each picker result and Base64-encoded on save; null means no photo,
	 * so empty strings are saved and sent.
	 */
	private String strPhoto = "";
	private byte[] bytePhoto = null;
	/**
	 * Link ID of the loaded record, used for the local update, the status update after upload, and
	 * the app_id sent to the server; stays "" when no record is found.
	 */
	private String mLink_ID = "";
	private String tel = "";
	/**
	 * "1" shows the boy icon and "0" the girl icon; the sex toggle only switches between these two
	 * values.
	 */
	private String mSex = "";
	/**
	 * Set by the picture dialog just before a picker is launched, so it names the request whose
	 * result is expected next.
	 */
	int REQUEST_CODE;//请求码
	private LinearLayout ll_back;
	private Button btn_save;
	private Dialog dialog;
	private TextView tv_title;
	
	/**
	 * mownership and mSort_key are filled in the save handler and read later by updateContactData
	 * on the background thread, so they must be set before the task starts.
	 */
	private String mownership; //归属地
	private String mSort_key; //拼音
	private boolean setphoto = false;
	private AreaOperate areaOperate;
	private Contacts mcontact;
	/**
	 * Becomes "add" when the launching intent carries a "from" extra; it only changes the title
	 * and the toast text, since both modes save through the same call.
	 */
	private String type = "update";//判断界面是创建还是更新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updata_contacts);

		Intent intent = getIntent();
		// May be null when the extra is absent; the form then stays blank and mLink_ID stays "".
		this.tel = intent.getStringExtra("Tel");
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		// Only the presence of "from" matters; its value is never read.
		if (intent.hasExtra("from")) {
			tv_title.setText("新建到本机");
			type = "add";
		} else {
			tv_title.setText("保存到本机");
			type = "update";
		}
		

		// 初始化控件
		findView();
		// 初始化事件
		setOnClick();
		// findView and setOnClick have already run by this point, so QueryContactDetailDB can
		// write into the bound view fields without hitting null views.
		if (tel != null) {
			System.out.println("【接收到的电话号码tel】------->" + tel);
			QueryContactDetailDB(tel);
		} else {
			System.out.println("本地库中不存在此联系人！" + tel);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored, so bytePhoto and the displayed photo keep their
		// previous values.
		if (resultCode == RESULT_OK) {
			Bitmap bitmap = null;
			switch (requestCode) {
			// The camera result carries only a small bitmap in the "data" extra; it is re-encoded
			// as JPEG at quality 100, and then its bounds alone are decoded to pick a sample size.
			case TAKE_PICTURE:{
				try {
					Bundle bundle = data.getExtras();
					Bitmap newBitmap = (Bitmap) bundle.get("data");
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					System.gc();
					bytePhoto = baos.toByteArray();
					BitmapFactory.Options opts = new BitmapFactory.Options();// 缩放的比例
					opts.inJustDecodeBounds = true;
					bitmap = BitmapFactory.decodeByteArray(
							bytePhoto, 0, bytePhoto.length, opts);
					// getWidth is 0 before the view has been laid out, so the measured width is
					// used as a fallback.
					int w = contact_photo.getWidth();
					if (w == 0) {
						w = contact_photo.getMeasuredWidth();
					}
					// inSampleSize is outWidth / w + 1 truncated; for example outWidth 320 and w
					// 100 give 3.2 + 1 = 4, and an image narrower than the view, such as 160
					// against 200, gives 1. The decoder may round the value down to a power of
					// two.
					if (w > opts.outWidth) {
						opts.inSampleSize = 1;
					} else {
						opts.inSampleSize = (int) ((double) opts.outWidth
								/ w + 1);
					}
					opts.inJustDecodeBounds = false;
					bitmap = getPicFromBytes(bytePhoto, opts);
					contact_photo.setScaleType(ImageView.ScaleType.FIT_XY);
					contact_photo.setImageBitmap(bitmap);
					try {
						// bytePhoto is replaced by the bytes of the downsampled bitmap, so the
						// saved photo is the scaled image, not the quality-100 JPEG.
						bytePhoto = Util.getBytesFromBitmap(bitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			// A gallery pick without cropping loads the full bitmap through MediaStore, re-encodes
			// it at JPEG quality 30, and then follows the same downsampling steps as the camera
			// branch.
			case CHOOSE_PICTURE:{
				System.out.println("onActivityResult()====CHOOSE_PICTURE = ==========>");
				ContentResolver resolver = getContentResolver();
				Uri originalUri = data.getData();
				try {
					Bitmap photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 30, baos);
					System.gc();
					bytePhoto = baos.toByteArray();
					BitmapFactory.Options opts = new BitmapFactory.Options();// 缩放的比例
					opts.inJustDecodeBounds = true;
					bitmap = BitmapFactory.decodeByteArray(bytePhoto, 0, bytePhoto.length, opts);

					int w = contact_photo.getWidth();
					if (w == 0) {
						w = contact_photo.getMeasuredWidth();
					}
					if (w > opts.outWidth) {
						opts.inSampleSize = 1;
					} else {
						opts.inSampleSize = (int) ((double) opts.outWidth / w + 1);
					}
					opts.inJustDecodeBounds = false;
					bitmap = getPicFromBytes(bytePhoto, opts);
					contact_photo.setScaleType(ImageView.ScaleType.FIT_XY);
					contact_photo.setImageBitmap(bitmap);
					try {
						bytePhoto = Util.getBytesFromBitmap(bitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
			// A gallery pick made in crop mode is not shown directly; its URI is handed to the
			// crop screen, whose result comes back as CROP_PICTURE.
			case CROP:{
				System.out.println("onActivityResult()====CROP = ==========>");
				Uri uri = null;
				if (data != null) {
					uri = data.getData();
					System.out.println("CROP====else====Data===if===>" + uri);
				} else {
					// With no result intent, the image is looked up on external storage using the
					// file name stored under "tempName" in the "temp" preferences.
					System.out.println("File");
					SharedPreferences sp = getSharedPreferences("temp", Context.MODE_WORLD_WRITEABLE);
					String fileName = sp.getString("tempName", "");
					uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
					System.out.println("CROP====else====fileName===>" + uri);
					System.out.println("CROP====else====uri====>" + uri);
				}
				try {
					// The crop is requested at 500 by 500 pixels; if launching it throws, the
					// photo stays unchanged.
					cropImage(uri, 500, 500, CROP_PICTURE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case CROP_PICTURE:{
				System.out.println("onActivityResult()====CROP_PICTURE = ==========>");
				Bitmap photo = null;
				// A path in the returned URI is tried first; failing that, the bitmap in the
				// "data" extra is used, which cropImage asks for through return-data.
				Uri photoUri = data.getData();
				if (photoUri != null) {
					photo = BitmapFactory.decodeFile(photoUri.getPath());
				}
				if (photo == null) {
					Bundle extra = data.getExtras();
					if (extra != null) {
						photo = (Bitmap) extra.get("data");
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					}
				}
				if (photo != null) {
					try {
						bytePhoto = Util.getBytesFromBitmap(photo);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// When neither source yields a bitmap, the photo is cleared: bytePhoto becomes
					// null, so the save sends no image, and the view is set to an empty image.
					bytePhoto = null;
				}
				contact_photo.setImageBitmap(photo);
				break;
			}
			case DEFORT_PICTURE:{
				if (data != null) {
					// The default-avatar screen returns raw image bytes in the "imageView" extra;
					// these become bytePhoto as they are.
					bytePhoto = data.getByteArrayExtra("imageView");
					Bitmap rbitmap = convertBytes2Bimap(bytePhoto);
					contact_photo.setImageBitmap(rbitmap);
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * 根据字节数组获得图片信息
	 * @param photoByte
	 * @param opts
	 * @return
	 */
	private Bitmap getPicFromBytes(byte[] photoByte, BitmapFactory.Options opts) {
		// Returns null for null bytes, decodes with default options when opts is null, and
		// otherwise honours opts fields such as inSampleSize.
		if (photoByte != null) {
			if (opts != null) {
				return BitmapFactory.decodeByteArray(photoByte, 0, photoByte.length, opts);
			} else {
				return BitmapFactory.decodeByteArray(photoByte, 0, photoByte.length);
			}
		}
		return null;
	}

	/** 页面显示 */
	@Override
	public void onResume() {
		// The analytics StatService calls are paired across onResume and onPause so each visible
		// period of this screen is counted.
		StatService.onResume(this);
		super.onResume();
	}

	/** 页面停止显示 */
	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	/**
	 * 将byte字节数组转换成bitmap图片
	 */
	public Bitmap convertBytes2Bimap(byte[] b) {
		Bitmap bitmap = null;
		// An empty array returns null without decoding; bytes the decoder cannot read also give
		// null, which clears the image view.
		if (b.length == 0) {
			return null;
		} else {
			bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
		}
		return bitmap;
	}

	/**
	 * 查询联系人明细从本地数据库
	 */
	private void QueryContactDetailDB(String Tel) {
		// Every text field below is treated as missing when it is null, empty or the literal
		// string "null", and in that case the widget is set to "".
		SyncOperate syncOperate = new SyncOperate(this);
		mcontact = syncOperate.selectContentsDetailByTel(Tel);
		if (mcontact != null) {
			mLink_ID = mcontact.getLink_ID();
			
			//获取生日日期string
			String strBirthday = mcontact.getBirthday();
			if (strBirthday != null && !strBirthday.equals("null") && !strBirthday.equals("")) {
				contact_birthday.setText(strBirthday);
			} else {
				contact_birthday.setText("");
			}
						
			//获取手机号码
			String strTel = mcontact.getTel();
			if (strTel != null && !strTel.equals("null") && !strTel.equals("")) {
				contact_tel.setText(strTel);
			} else {
				contact_tel.setText("");
			}
			
			//获取联系人姓名
			String strName = mcontact.getUser_name();
			if (strName != null && !strName.equals("null") && !strName.equals("")) {
				contact_name.setText(strName);
			} else {
				contact_name.setText("");
			}
			
			//获取联系人头像
			strPhoto = mcontact.getUser_img();
			BitmapFactory.Options opts = new BitmapFactory.Options();//缩放的比例
			if (strPhoto != null && !strPhoto.equals("null") && !strPhoto.equals("")) {
				// The stored Base64 photo is decoded into bytePhoto, so saving without choosing a
				// new photo writes and sends the same image again.
				bytePhoto = Base64.decode(strPhoto);
				Bitmap picBitmap = Util.getPicFromBytes(bytePhoto, opts);
				contact_photo.setImageBitmap(picBitmap);
			} else {
				contact_photo.setImageResource(R.drawable.default_avatar);
			}
			
			//获取联系人性别
			String strSex = mcontact.getSex();
			// A sex value other than "1" or "0" is kept in mSex but leaves the icon unchanged, and
			// the toggle then has no effect.
			if (strSex != null && !strSex.equals("null") && !strSex.equals("")) {
				mSex = strSex;
				if(strSex.equals("1")){
					img_sex.setImageResource(R.drawable.boy);
				}else if(strSex.equals("0")){
					img_sex.setImageResource(R.drawable.girl);
				}
			} else {
				// A missing sex defaults to "1" with the boy icon, so the toggle works from the
				// start.
				mSex = "1";
				img_sex.setImageResource(R.drawable.boy);
			}
			
			//获取联系人工作地址
			String strCompany = mcontact.getCompany();
			if (strCompany != null && !strCompany.equals("null") && !strCompany.equals("")) {
				contact_workadd.setText(strCompany);
			} else {
				contact_workadd.setText("");
			}
			
			//获取联系人车牌号
			String strCar_no = mcontact.getCar_no();
			if (strCar_no != null && !strCar_no.equals("null") && !strCar_no.equals("")) {
				contact_car_no.setText(strCar_no);
			} else {
				contact_car_no.setText("");
			}
			
			//获取联系人微信号
			String strWechat_no = mcontact.getWechat_no();
			if (strWechat_no != null && !strWechat_no.equals("null") && !strWechat_no.equals("")) {
				contact_wechat_no.setText(strWechat_no);
			} else {
				contact_wechat_no.setText("");
			}
			
			//获取联系人微信公众号
			String strPublic_No = mcontact.getPublic_no();
			if (strPublic_No != null && !strPublic_No.equals("null") && !strPublic_No.equals("")) {
				contact_public_no.setText(strPublic_No);
			} else {
				contact_public_no.setText("");
			}
			
			//获取联系人爱好
			String strHobby = mcontact.getHobby();
			if (strHobby != null && !strHobby.equals("null") && !strHobby.equals("")) {
				contact_hobby.setText(strHobby);
			} else {
				contact_hobby.setText("");
			}
			
			//获取联系人备注
			String strRemark = mcontact.getRemark();
			if (strRemark != null && !strRemark.equals("null") && !strRemark.equals("")) {
				contact_remark.setText(strRemark);
			} else {
				contact_remark.setText("");
			}
			
		} else {
			// With no record the fields keep their layout defaults, and mLink_ID stays "" for any
			// later save.
			Util.showToast(this, "没有查到联系人明细信息");
		}
	}

	/**
	 * 设置页面的点击事件
	 */
	private void setOnClick() {
		//返回按钮
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		//生日EditText的点击事件
		contact_birthday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog dateDialog = createDialog(UpDataContactActivity.this, contact_birthday);
				dateDialog.show();
			}

			// The picker opens on today's date; the chosen date is written into the birthday field
			// as yyyy-MM-dd.
			private Dialog createDialog(Context context, final EditText godate) {
				final Calendar calendar = Calendar.getInstance();
				DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String month;
						// monthOfYear is zero-based, so 1 is added before zero-padding; for
						// example monthOfYear 2 and dayOfMonth 5 give the suffix "-03-05".
						if (monthOfYear + 1 < 10) {
							month = "0" + (monthOfYear + 1);
						} else {
							month = (monthOfYear + 1) + "";
						}
						String day;
						if (dayOfMonth < 10) {
							day = "0" + (dayOfMonth);
						} else {
							day = (dayOfMonth) + "";
						}

						String strStartdate = year + "-" + month + "-" + day;
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						try {
							try {
								sdf.parse(strStartdate);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							godate.setText(strStartdate);
						} catch (android.net.ParseException e) {
							e.printStackTrace();
						}
					}
				};
				Dialog dialog = new DatePickerDialog(context, dateSetListener,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				return dialog;
			}
		});
		
		//头像ImageView的点击事件
		contact_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing true sends gallery picks through the crop screen, with the result
				// handled in the CROP branch.
				showDialog(true);// 修改图片
			}
		});
		
		//性别ImageView的点击事件
		img_sex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between "1" and "0" and swaps the icon to match; any other value is left
				// as it is.
				if (mSex.equals("1")) {
					img_sex.setImageResource(R.drawable.girl);
					mSex = "0";
				} else if (mSex.equals("0")) {
					img_sex.setImageResource(R.drawable.boy);
					mSex = "1";
				}
			}
		});
		
		//保存按钮的点击事件
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The save handler reads the trimmed text of every field before validating it.
				areaOperate = new AreaOperate(UpDataContactActivity.this);
				String tel = contact_tel.getText().toString().trim(); //--修改的手机号码
				String name = contact_name.getText().toString().trim(); //--修改的联系人姓名
				String hobby = contact_hobby.getText().toString().trim(); //--修改的联系人爱好
				String workadd = contact_workadd.getText().toString().trim();   //获取联系人的工作地址
				String birthday = contact_birthday.getText().toString().trim();  //获取联系人的生日
				String car_no = contact_car_no.getText().toString().trim();  //获取联系人的车牌号
				String wechat_no = contact_wechat_no.getText().toString().trim();  //获取联系人的微信号
				String public_no = contact_public_no.getText().toString().trim();  //获取联系人的微信公众号
				String remark = contact_remark.getText().toString().trim();  //获取联系人的备注
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				String sysData = sdf.format(new Date());
				// A "yyyy-MM-dd" birthday is cut at fixed positions 0–4, 5–7 and 8–10 into
				// yyyyMMdd so that it matches the form of sysData.
				if(birthday.contains("-")){
					birthday = birthday.substring(0, 4) +
							birthday.substring(5, 7) +
							birthday.substring(8, 10);
				}
				// Both sides are 8-digit yyyyMMdd strings, so comparing the text orders them like
				// dates; an empty birthday compares as less and passes the check.
				if(birthday.compareTo(sysData) > 0){//出生日期不可大于当前日期
					Util.showToast(UpDataContactActivity.this, "出生日期不可大于当前日期");
				}else if(tel.equals("")){
					Util.showToast(UpDataContactActivity.this, "号码不可为空");
				}else{
					// The region is looked up from the number; when a row is found, its
					// PROVINCE_FLAG and OwnerShip_Name values are joined, and when none is found
					// the region is "".
					Map<String,Object> areamap = areaOperate.selectAreaByNumber(tel);
					if (areamap != null) {
						mownership = areamap.get("PROVINCE_FLAG").toString()+ areamap.get("OwnerShip_Name").toString();
					} else {
						mownership = "";
					}
					
					//获取联系姓名拼音sort_key
					mSort_key = PingYinUtil.getPingYin(name).toUpperCase().trim();
					//获取生日日期
					String mbirthday = contact_birthday.getText().toString().trim();
					System.out.println("【修改】新增生日----" + mbirthday);
					ContactOperate contactOperate = new ContactOperate(UpDataContactActivity.this);
					String buffstr = "";
					if (bytePhoto != null) {
						buffstr = Base64.encode(bytePhoto);
					}
					// The same local update call is used in both add and update modes, keyed by
					// mLink_ID.
					boolean updataone = contactOperate.UpdataContactLocal(mLink_ID, tel, name, mSort_key, mSex, buffstr, mownership, workadd, mbirthday, hobby, car_no,
							wechat_no, public_no, remark);
					if (updataone) {
						if (type.equals("update")) {
							Util.showToast(UpDataContactActivity.this, "联系人修改成功!");
						} else {
							Util.showToast(UpDataContactActivity.this, "联系人新增成功!");
						}
						
						// The static ContactUpdate fields carry the saved values out of this
						// activity; action is "update" in both modes.
						ContactUpdate.action = "update";
						ContactUpdate.Sort_key = mSort_key;
						ContactUpdate.Link_ID = mLink_ID;
						ContactUpdate.User_Img = bytePhoto;
						ContactUpdate.Tel = tel;
						ContactUpdate.User_Name = name;
						Intent intent = new Intent();
						// RESULT_OK is set before finish; the upload task starts first and keeps
						// running after the activity closes, reading the view text when it runs.
						setResult(RESULT_OK, intent);
						UpDataContactAsyncTask();
						finish();
					} else {
						if (type.equals("update")) {
							Util.showToast(UpDataContactActivity.this, "联系人修改失败!");
						} else {
							Util.showToast(UpDataContactActivity.this, "联系人新增失败!");
						}
						
						Util.showToast(UpDataContactActivity.this, "");
						// On local failure the activity closes without setting a result, so the
						// caller receives RESULT_CANCELED.
						finish();
					}
				}
				
				
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void findView() {
		// Binds each form widget by id; the WeChat and public-account fields are bound as plain
		// TextViews rather than EditTexts.
		contact_tel = (EditText) findViewById(R.id.up_contact_tel);//号码
		contact_photo = (ImageView) findViewById(R.id.up_contact_photo);//头像
		contact_name = (EditText) findViewById(R.id.up_contact_name);//姓名
		contact_workadd = (EditText) findViewById(R.id.up_contact_workadd);//工作地址
		contact_birthday = (EditText) findViewById(R.id.up_contact_birthday);//生日
		contact_car_no = (EditText) findViewById(R.id.up_contact_car_no);//车牌号
		contact_wechat_no = (TextView) findViewById(R.id.up_contact_wechat_no);//微信号
		contact_public_no = (TextView) findViewById(R.id.up_contact_public_no);//微信公众号
		contact_hobby = (EditText) findViewById(R.id.up_contact_hobby);//爱好
		img_sex = (ImageView) findViewById(R.id.up_contact_sex);//性别图片
		contact_remark = (EditText) findViewById(R.id.up_contact_remark);//备注
		
		ll_back = (LinearLayout) findViewById(R.id.up_ll_back);//返回按钮布局
		btn_save = (Button) findViewById(R.id.up_btn_save);//保存按钮
	}

	/**
	 * 弹出对话框
	 */
	public void showDialog(boolean isCrop) {
		// Copied into a final local so the inner click handlers can read it.
		final boolean crop = isCrop;
		View picdialogView = LayoutInflater.from(this).inflate(
				R.layout.picdialog, null);
		LinearLayout ll_take_pic = (LinearLayout) picdialogView
				.findViewById(R.id.ll_take_pic);
		LinearLayout ll_tuku_pic = (LinearLayout) picdialogView
				.findViewById(R.id.ll_tuku_pic);
		LinearLayout ll_default_pic = (LinearLayout) picdialogView
				.findViewById(R.id.ll_default_pic);

		ll_take_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
				/**
				 * 这种方法不能保存完整的图片
				 * 
				 * 通过extras.get("data")可以拿到拍摄的图片
				 */
				startActivityForResult(it, TAKE_PICTURE);
				dialog.dismiss();
			}
		});
		ll_tuku_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out
						.println("showPicturePicker()====CHOOSE_PICTURE = ==========>");
				Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				// In crop mode the gallery result is routed to CROP, which starts the crop screen;
				// otherwise it goes straight to CHOOSE_PICTURE.
				if (crop) {
					REQUEST_CODE = CROP;
				} else
					REQUEST_CODE = CHOOSE_PICTURE;
				openAlbumIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(openAlbumIntent, REQUEST_CODE);
				dialog.dismiss();
			}
		});
		ll_default_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The default-avatar screen is expected to return image bytes, which the
				// DEFORT_PICTURE branch reads.
				REQUEST_CODE = DEFORT_PICTURE;
				Intent intent = new Intent();
				intent.setClass(UpDataContactActivity.this,
						DefaultAvatarActivity.class);
				startActivityForResult(intent, REQUEST_CODE);
				dialog.dismiss();
			}
		});

		// The dialog field holds the most recently created dialog, which each option's click
		// handler dismisses after launching its picker.
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(picdialogView);

		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// The dialog is anchored at the bottom and stretched to the full display width.
		p.width = d.getWidth(); // 宽度
		dialogWindow.setAttributes(p);
		dialog.show();
	}

	// 截取图片
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode)
			throws Exception {
		// Requests a square crop with a fixed output size and return-data set to true, so the
		// cropped bitmap comes back in the "data" extra that the CROP_PICTURE branch reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 异步线程
	 */
	private void UpDataContactAsyncTask() {
		// doInBackground runs updateContactData off the UI thread; onPostExecute runs on the UI
		// thread and updates the local record only when the server reports state 1.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(Void... params) {
				
				return updateContactData();
			}

			@Override
			protected void onPostExecute(String jsondata) {
				int ret = 0;
				// A null response counts as a network failure, and a missing "state" counts as 0;
				// both fall through to the default branch and leave the local record unchanged.
				if (jsondata == null) {
					ret = Const.NETWORK_CONNECT_FAIL;
				} else {
					String strState = "";
					Bundle bundle = praseUpdateContactData(jsondata);
					strState = bundle.getString("state");
					
					System.out.println("联系人strState--" + strState);
					if (strState == null) {
						ret = 0;
					} else {
						ret = Integer.parseInt(strState);
					}
				}
				switch (ret) {
				case 1:
					// 通知SyncOperate类做数据库的修改操作
					SyncOperate syncOperate = new SyncOperate(
							UpDataContactActivity.this);
					// On state 1 the record for mLink_ID is marked through SyncOperate.
					syncOperate.updateStatus(mLink_ID);
					System.out.println("服务器修改联系人成功，修改本地数据库");

					break;

				default:
					System.out.println("联系人修改失败");
					break;
				}
			}
		}.execute();
	}

	/**
	 * 向服务端发送更新联系人信息的数据
	 * 
	 * @return
	 */
	private String updateContactData() {
		String jsondata;
		// Builds the SOAP parameters one PropertyInfo at a time, each with a fixed name that the
		// service reads.
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");
		String str = "";
		// The account is DES-encrypted before sending; if encryption throws, an empty userid is
		// sent.
		try {
			str = DES.encryptDES(Util.UserAccount);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		proInfo.setValue(str); // 账号需要加密
		proInfoList.add(proInfo);

		System.out.println("联系人修改mLink_ID=======>" + mLink_ID);
		// app_id is the plain concatenation of Util.uid and the link ID.
		String appid = Util.uid + mLink_ID;
		PropertyInfo proInfo11 = new PropertyInfo();
		proInfo11.setName("app_id");
		proInfo11.setValue(appid);
		proInfoList.add(proInfo11);
		PropertyInfo proInfo_type = new PropertyInfo();
		proInfo_type.setName("type");
		proInfo_type.setValue("2");
		proInfoList.add(proInfo_type);
		PropertyInfo proInfo_source = new PropertyInfo();
		proInfo_source.setName("source");
		proInfo_source.setValue("2");
		proInfoList.add(proInfo_source);
		PropertyInfo proInfo_Tel = new PropertyInfo();
		proInfo_Tel.setName("tel");
		proInfo_Tel.setValue(contact_tel.getText().toString().trim());
		proInfoList.add(proInfo_Tel);
		PropertyInfo proInfo_name = new PropertyInfo();
		proInfo_name.setName("user_name");
		proInfo_name.setValue(contact_name.getText().toString().trim());
		proInfoList.add(proInfo_name);
		PropertyInfo proInfo_sort_key = new PropertyInfo();
		proInfo_sort_key.setName("sort_key");
		// The sort key is cut to 80 characters, and the field itself is shortened as well as the
		// value sent.
		if (mSort_key != null && mSort_key.length() > 80) {
			mSort_key = mSort_key.substring(0, 80);
		}
		proInfo_sort_key.setValue(mSort_key);
		proInfoList.add(proInfo_sort_key);
		PropertyInfo proInfo_sex = new PropertyInfo();
		proInfo_sex.setName("sex");
		proInfo_sex.setValue(mSex);
		proInfoList.add(proInfo_sex);
		String strBuffer = "", imgname = "";
		// With no photo, both the image name and the Base64 payload are sent as empty strings;
		// otherwise the name is built from Util.Img_dateString plus ".jpg".
		if (bytePhoto != null) {
			imgname = Util.Img_dateString() + ".jpg";
			strBuffer = Base64.encode(bytePhoto);
		}
		PropertyInfo proInfo_user_img = new PropertyInfo();
		proInfo_user_img.setName("user_img");
		proInfo_user_img.setValue(imgname);
		proInfoList.add(proInfo_user_img);
		PropertyInfo proInfo_bit = new PropertyInfo();
		proInfo_bit.setName("base64bytestring");
		proInfo_bit.setValue(strBuffer);
		proInfoList.add(proInfo_bit);
		
		PropertyInfo proInfo_ownership = new PropertyInfo();
		proInfo_ownership.setName("ownership");
		proInfo_ownership.setValue(mownership);
		proInfoList.add(proInfo_ownership);
		
		PropertyInfo proInfo_company = new PropertyInfo();
		proInfo_company.setName("company");
		proInfo_company.setValue(contact_workadd.getText().toString().trim());
		proInfoList.add(proInfo_company);
		
		PropertyInfo proInfo_birthday = new PropertyInfo();
		proInfo_birthday.setName("birthday");
		proInfo_birthday.setValue(contact_birthday.getText().toString().trim());
		proInfoList.add(proInfo_birthday);
		
		PropertyInfo proInfo_hobby = new PropertyInfo();
		proInfo_hobby.setName("hobby");
		proInfo_hobby.setValue(contact_hobby.getText().toString().trim());
		proInfoList.add(proInfo_hobby);
		
		PropertyInfo proInfo_car_no = new PropertyInfo();
		proInfo_car_no.setName("car_no");
		proInfo_car_no.setValue(contact_car_no.getText().toString().trim());
		proInfoList.add(proInfo_car_no);
		
		PropertyInfo proInfo_wechat_no = new PropertyInfo();
		proInfo_wechat_no.setName("wechat_no");
		proInfo_wechat_no.setValue(contact_wechat_no.getText().toString().trim());
		proInfoList.add(proInfo_wechat_no);
		
		PropertyInfo proInfo_public_no = new PropertyInfo();
		proInfo_public_no.setName("public_no");
		proInfo_public_no.setValue(contact_public_no.getText().toString().trim());
		proInfoList.add(proInfo_public_no);
		
		PropertyInfo proInfo_remark = new PropertyInfo();
		proInfo_remark.setName("remark");
		proInfo_remark.setValue(contact_remark.getText().toString().trim());
		proInfoList.add(proInfo_remark);

		// In debug mode a canned success response is returned without any network call, so the
		// local status update still runs.
		if (Util.debug) {
			jsondata = "{state:1}";// 测试数据
		} else {
			// A null return from connectWYD is treated as a network failure in onPostExecute.
			jsondata = ConnectWebservice2.getInStance().connectWYD(
					Util.second_level_Contacts,
					Util.third_level_Contacts,
					Util.editContacts_url,
					proInfoList);
		}
		return jsondata;
	}

	/**
	 * 解析服务器返回的json数据
	 * 
	 * @param jsondata
	 * @return
	 */
	private Bundle praseUpdateContactData(String jsondata) {
		// If parsing fails or "state" is absent, the Bundle is returned without that key, so
		// getString gives null and the caller treats the result as 0.
		Bundle bundle = new Bundle();
		try {
			JSONObject object = new JSONObject(jsondata);
			String state = object.getString("state");
			bundle.putString("state", state);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}
}
