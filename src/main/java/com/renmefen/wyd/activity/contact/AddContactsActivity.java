/*
 * Lets the user enter a new contact, choose an avatar, save the contact to the local database and
 * then send it to a web service in the background. onCreate binds the views and attaches the
 * listeners. The avatar dialog starts camera, gallery, crop or default-avatar activities, and
 * their results come back through onActivityResult, which leaves the encoded image in bytePhoto.
 * The save button checks the form, writes the contact locally, reads back its mLink_ID, fills the
 * static ContactUpdate fields and starts an AsyncTask. That task posts the same form data and
 * marks the record as synced through SyncOperate when the server answers with state 1.
 */
package com.renmefen.wyd.activity.contact;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.ArrayAdapter;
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
 * Form screen whose state lives in the fields below; the save handler and the background upload
 * both read them, so they must stay filled until the upload finishes.
 */
public class AddContactsActivity extends Activity {

	private Contacts mContentsinfo = new Contacts();

	/**
	 * Request code used by the gallery and default-avatar launches. A gallery pick uses CROP when
	 * showDialog gets true, as the avatar click always passes, and CHOOSE_PICTURE otherwise.
	 */
	int REQUEST_CODE;

	private EditText contact_hobby, contact_workadd, contact_birthday,
			contact_car_no, contact_remark, contact_name, contact_tel;

	/**
	 * Encoded avatar bytes. Null means no avatar, and then both the local record and the upload
	 * get an empty image string.
	 */
	private byte[] bytePhoto = null;
	private TextView sortkey, contact_wechat_no, contact_public_no;

	/**
	 * Uppercased pinyin of the name, computed on save. saveContactData cuts it to 80 characters
	 * before sending it.
	 */
	private String mSort_key;

	private ImageView contact_photo = null, img_sex;

	private LinearLayout ll_back;
	private Button btn_save;
	private Dialog progressDialog = null;
	/**
	 * Link ID read from the local database after the insert. It is appended to Util.uid to form
	 * app_id and is the key passed to SyncOperate.updateStatus.
	 */
	private String mLink_ID = "";

	/**
	 * Request codes that onActivityResult switches on. A CROP result restarts the system cropper,
	 * which then returns as CROP_PICTURE.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	private static final int CROP = 2;
	private static final int CROP_PICTURE = 3;
	private static final int DEFORT_PICTURE = 4;
	private static final int SCALE = 5;
	private String strSex_type;
	/**
	 * Sex code sent with the contact: "1" while the boy image shows, "0" while the girl image
	 * shows. It is toggled by tapping img_sex.
	 */
	private String mSex = "1";
	private ArrayAdapter<String> adapter_Sextype = null;
	private AreaOperate areaOperate;
	/**
	 * Province flag joined with the ownership name from the area lookup of the phone number. It is
	 * empty when the lookup finds nothing.
	 */
	private String mownership;
	/**
	 * Avatar-choice dialog, rebuilt on each showDialog call. Every choice dismisses it after
	 * starting its activity.
	 */
	private Dialog dialog;
	private boolean setphoto = false;; // 是否有设置头像

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contactadd);
		// findView must run after setContentView, and before setOnClick, because the listeners are
		// attached to the views it looks up.
		findView();//实例化
		setOnClick();//设置监听
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so bytePhoto keeps whatever avatar was set
		// before.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:
				// Without an output URI the camera returns only a thumbnail Bitmap in the "data"
				// extra.
				Bundle extras = data.getExtras();
				Bitmap newBitmap = (Bitmap) extras.get("data");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Re-encodes to JPEG so the bytes can be decoded a second time with sampling
				// options.
				newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				System.gc();

				bytePhoto = baos.toByteArray();

				BitmapFactory.Options opts = new BitmapFactory.Options();
				// With inJustDecodeBounds the decode only fills outWidth and outHeight and returns
				// null, so no pixels are allocated.
				opts.inJustDecodeBounds = true;
				newBitmap = BitmapFactory.decodeByteArray(bytePhoto, 0,
						bytePhoto.length, opts);
				// 按控件宽度计算inSampleSize，缩小解码后的图片
				int imageViewWidth = contact_photo.getWidth();
				// getWidth is 0 before layout has run, so the measured width is used instead.
				if (imageViewWidth == 0) {
					imageViewWidth = contact_photo.getMeasuredWidth();
				}

				// No downsampling when the view is wider than the image. Otherwise, for example, a
				// 1000-pixel-wide image in a 300-pixel view gives db = 3.33 and inSampleSize = 4.
				if (imageViewWidth > opts.outWidth) {
					opts.inSampleSize = 1;
				} else {
					double db = (double) opts.outWidth / imageViewWidth;
					opts.inSampleSize = (int) (1 + db);
				}
				opts.inJustDecodeBounds = false;
				// Second, real decode, producing the downsampled bitmap that is shown.
				newBitmap = getPicFromBytes(bytePhoto, opts);

				contact_photo.setScaleType(ImageView.ScaleType.FIT_XY);
				contact_photo.setImageBitmap(newBitmap);

				try {
					// Replaces the full JPEG with the bytes of the downsampled bitmap, so what is
					// saved matches what is displayed. On IOException the JPEG bytes from the
					// first encode remain.
					bytePhoto = Util.getBytesFromBitmap(newBitmap);

				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			// Plain gallery result, reached only when showDialog was called with false. The image
			// is loaded in full through the content resolver.
			case CHOOSE_PICTURE:
				ContentResolver resolver = getContentResolver();
				Uri originalUri = data.getData();// 获得用户选择的图片的URI

				try {
					newBitmap = MediaStore.Images.Media.getBitmap(resolver,
							originalUri);// 使用ContentProvider通过URI获取原始图片

					baos = new ByteArrayOutputStream();
					// Quality 30 shrinks the bytes before the same width-based sampling used for
					// camera photos.
					newBitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);

					System.gc();

					bytePhoto = baos.toByteArray();

					opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					newBitmap = BitmapFactory.decodeByteArray(bytePhoto, 0,
							bytePhoto.length, opts);

					imageViewWidth = contact_photo.getWidth();
					if (imageViewWidth == 0) {
						imageViewWidth = contact_photo.getMeasuredWidth();
					}

					if (imageViewWidth > opts.outWidth) {
						opts.inSampleSize = 1;
					} else {
						double db = (double) opts.outWidth / imageViewWidth;
						opts.inSampleSize = (int) (1 + db);
					}

					opts.inJustDecodeBounds = false;
					newBitmap = getPicFromBytes(bytePhoto, opts);
					contact_photo.setScaleType(ImageView.ScaleType.FIT_XY);
					contact_photo.setImageBitmap(newBitmap);

					try {
						bytePhoto = Util.getBytesFromBitmap(newBitmap);

					} catch (IOException e) {
						e.printStackTrace();
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;

			case DEFORT_PICTURE:

				// DefaultAvatarActivity returns the image bytes in the "imageView" extra. Bytes
				// that do not decode clear bytePhoto, so an unusable image is never uploaded.
				if (data != null) {
					byte[] b = data.getByteArrayExtra("imageView");
					Bitmap rbitmap = convertBytes2Bimap(b);
					if (rbitmap != null) {
						bytePhoto = b;
					} else {
						bytePhoto = null;
					}
					contact_photo.setImageBitmap(rbitmap);

				}

				break;
			// Result of cropImage. The file behind the returned URI is tried first, then the
			// bitmap in the "data" extra, which cropImage asks for with return-data.
			case CROP_PICTURE:
				Bitmap photo = null;
				Uri photoUri = data.getData();
				System.out.println("photoUri=========" + photoUri);
				if (photoUri != null) {
					photo = BitmapFactory.decodeFile((photoUri.getPath()));
				}
				if (photo == null) {
					Bundle extra = data.getExtras();
					if (extra != null) {
						photo = (Bitmap) extra.get("data");
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					}

				}
				// When no bitmap was obtained the avatar is cleared both in bytePhoto and on
				// screen.
				if (photo != null) {
					try {
						bytePhoto = Util.getBytesFromBitmap(photo);
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else {
					bytePhoto=null;

				}
				contact_photo.setImageBitmap(photo);
				break;
			// Gallery pick that still has to be cropped. When no intent came back, the URI is
			// rebuilt from the file named under "tempName" in the "temp" preferences, on external
			// storage.
			case CROP:
				Uri uri = null;
				if (data != null) {
					uri = data.getData();
				} else {
					System.out.println("File");
					String fileName = getSharedPreferences("temp",
							Context.MODE_WORLD_WRITEABLE).getString("tempName",
							"");
					uri = Uri.fromFile(new File(
							Environment.getExternalStorageDirectory(), fileName));

					System.out
							.println("Environment.getExternalStorageDirectory()==="
									+ Environment.getExternalStorageDirectory());
				}
				// Asks for a 500 by 500 square crop; the result comes back as CROP_PICTURE.
				cropImage(uri, 500, 500, CROP_PICTURE);
				break;

			}
		}
	}

	/**
	 * Returns null for null bytes. Null options mean a plain full-size decode.
	 */
	private Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	/**
	 * @Title:onResume
	 * @Description: 百度统计
	 * @return void
	 */
	@Override
	public void onResume() {
		// Page-tracking calls for the StatService analytics library, paired with the one in
		// onPause.
		StatService.onResume(this);
		super.onResume();
	}

	/**
	 * @Title:onPause
	 * @Description: 百度统计
	 * @return void
	 */
	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	// 二进制字节数组转换为bitmap
	public Bitmap convertBytes2Bimap(byte[] b) {
		// An empty array yields null without decoding. Callers treat null as "no avatar".
		if (b.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	public Bitmap getBitmapFromResources(Activity act, int resId) {
		Resources res = act.getResources();
		return BitmapFactory.decodeResource(res, resId);
	}
	

	// bitmap转换为二进制字节数组
	public byte[] convertBitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	private void setOnClick() {
		// 出生日期
		contact_birthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a date picker seeded with today's date; the chosen date is written into
				// the birthday field.
				Dialog dateDialog = createDialog(AddContactsActivity.this,
						contact_birthday);
				dateDialog.show();
			}

			private Dialog createDialog(Context context, final EditText godate) {
				Dialog dialog = null;
				// 封装calendar对象用于初始化datePicker的时间参数
				Calendar calendar = Calendar.getInstance();
				// 绑定一个监听器，当选择日期时触发
				DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

					// 监听方法，有四个参数，
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String strStartdate = "";
						String month = "";
						String day = "";
						// monthOfYear is zero-based, hence the +1. Year 1990, month index 2, day 5
						// becomes "1990-03-05". The save handler's fixed substring offsets depend
						// on this zero-padded yyyy-MM-dd layout.
						String strdate = monthOfYear + 1 + "";
						if ((monthOfYear + 1) < 10) {
							month = "0" + strdate;
						} else {
							month = monthOfYear + 1 + "";
						}
						String strday = dayOfMonth + "";
						if (dayOfMonth < 10) {
							day = "0" + strday;
						} else {
							day = dayOfMonth + "";
						}
						strStartdate = year + "-" + month + "-" + day;
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String dateNowStr = sdf.format(new Date());
						try {
							try {
								// The parse result is discarded and a failure only prints a trace;
								// the field text is set either way.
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
				// new一个自定义datePicker并初始化，并设置监听器
				dialog = new DatePickerDialog(context, dateSetListener,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				return dialog;
			}
		});

		// 性别
		img_sex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles between the two codes and swaps the icon to match. Any other value of
				// mSex is left unchanged.
				if (mSex.equals("1")) {
					img_sex.setImageResource(R.drawable.girl);
					mSex = "0";
				} else if (mSex.equals("0")) {
					img_sex.setImageResource(R.drawable.boy);
					mSex = "1";
				}
			}
		});

		// 头像
		contact_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Passing true routes gallery picks through the cropper.
				showDialog(true);
			}
		});
/**
 * 返回按钮
 */
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		/**
		 * 保存按钮
		 */
		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {//保存到数据库
				// Reads and trims every field, looks up the area and existing contact, then
				// validates before inserting.
				areaOperate = new AreaOperate(AddContactsActivity.this);
				ContactOperate contactsOperate = new ContactOperate(
						AddContactsActivity.this);
				String tel = contact_tel.getText().toString().trim();
				String name = contact_name.getText().toString().trim();
				String hobby = contact_hobby.getText().toString().trim();
				String workadd = contact_workadd.getText().toString().trim();
				String strBirthDate = contact_birthday.getText().toString()
						.trim();
				String car_no = contact_car_no.getText().toString().trim();
				String wechat_no = contact_wechat_no.getText().toString()
						.trim();
				String public_no = contact_public_no.getText().toString()
						.trim();
				String remark = contact_remark.getText().toString().trim();

				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

				System.out.println("联系人添加--出生日期------" + strBirthDate);
				String sysData = sdf.format(new Date());// 系统时间
				// Area lookup keyed by the phone number. A match must contain PROVINCE_FLAG and
				// OwnerShip_Name.
				Map<String, Object> areamap = areaOperate
						.selectAreaByNumber(tel);
				// 查询联系人是否存在
				boolean isExist = contactsOperate.selectContactsExist(tel);
				System.out.println("存在联系人isExist================>" + isExist);

				if (areamap != null) {
					mownership = areamap.get("PROVINCE_FLAG").toString()
							+ areamap.get("OwnerShip_Name").toString();
				} else {
					mownership = "";
				}
				// Compacts yyyy-MM-dd to yyyyMMdd so a plain string comparison with sysData works.
				// For example, "1990-03-05" becomes "19900305", which compares below today's date.
				// An empty birthday compares lower and passes.
				if (strBirthDate.contains("-")) {
					strBirthDate = strBirthDate.substring(0, 4)
							+ strBirthDate.substring(5, 7)
							+ strBirthDate.substring(8, 10);// 出生日期
					System.out.println("联系人添加--出生日期截取后的------" + strBirthDate);
				}
				System.out.println("【添加】--出生日期------" + strBirthDate + "【添加】--系统日期------"
						+ sysData);

				// The sort key is derived from the name, not typed by the user. It is also shown
				// in the sortkey view.
				mSort_key = PingYinUtil.getPingYin(name).toUpperCase().trim();
				sortkey.setText(mSort_key);
				System.out.println("新增联系人信息========---->排序关键字==>" + mSort_key);

				if (tel.equals("")) {
					Util.showToast(AddContactsActivity.this, "联系方式不可为空");
				} else if (strBirthDate.compareTo(sysData) > 0) {
					Util.showToast(AddContactsActivity.this,
							"出生日期不可大于当前日期");
				} else {
					if (isExist == true) {
						System.out.println("已经存在----" + isExist);
						Util.showToast(AddContactsActivity.this,
								"联系人已存在不可重复登记!");
					} else {
						// The locally stored birthday is the field text with dashes, not the
						// compacted form used for the check.
						String birthdate = contact_birthday.getText()
								.toString().trim();// 生日
						System.out.println("【添加】新增生日----" + birthdate);

						ContactOperate contactsOperate1 = new ContactOperate(
								AddContactsActivity.this);
						String buffstr = "";
						// The local record stores the avatar as Base64 text, or an empty string
						// when there is none.
						if (bytePhoto != null) {
							buffstr = Base64.encode(bytePhoto);
						}

						if (contactsOperate1.addContactLocal(tel, name,
								mSort_key, mSex, buffstr, mownership,
								workadd, birthdate, hobby, car_no, wechat_no,
								public_no, remark)) {

							// mLink_ID must be read here, before the task starts, because
							// saveContactData builds app_id from it.
							mLink_ID = contactsOperate1
									.selectContactLink_ID(tel);

							Util.showToast(AddContactsActivity.this, "新增成功!");

							// Static fields through which other screens can pick up the newly
							// added contact; the action is "add".
							ContactUpdate.action = "add";
							ContactUpdate.Sort_key = mSort_key;
							ContactUpdate.Link_ID = mLink_ID;
							ContactUpdate.User_Img = bytePhoto;
							ContactUpdate.Tel = tel;
							ContactUpdate.User_Name = name;

							Intent intent = new Intent();

							// The result intent is empty; the contact data travels through
							// ContactUpdate instead.
							setResult(RESULT_OK, intent);
							// The upload is started before finish(). Its callbacks guard the
							// progress dialog against null, so running after onDestroy has
							// dismissed it is harmless.
							addContactAsyncTask();

							finish();
						} else {
							Util.showToast(AddContactsActivity.this,
									"新增失败,请稍后重试");
							// If the local insert fails, the screen closes without setting a
							// result and nothing is uploaded.
							finish();
						}
					}
				}
			}
		});
	}

//联系人添加同步代码
	private void addContactAsyncTask() {
		// Shows the progress dialog, posts the contact off the UI thread, then turns the reply
		// into a status code.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {

				showProgressDialog();

			}

			@Override
			protected String doInBackground(Void... params) {
				return saveContactData();
			}

			@Override
			protected void onPostExecute(String jsondata) {
				// Null reply means NETWORK_CONNECT_FAIL. A reply without a "state" value counts as
				// 0. Otherwise the state text is parsed as the code.
				int ret = 0;

				if (jsondata == null) {
					ret = Const.NETWORK_CONNECT_FAIL;
				} else {
					String strState = "";

					// On malformed JSON the bundle has no "state", so getString returns null and
					// ret stays 0.
					Bundle bundle = praseSaveContactData(jsondata);

					strState = bundle.getString("state");
					System.out.println("联系人登记strState--" + strState);
					if (strState == null) {
						ret = 0;
					} else {
						ret = Integer.parseInt(strState);
					}
				}
				switch (ret) {
				case 0:
					dismissProgressDialog();
					System.err.println("提交失败!=============");

					break;
				case 1:
					dismissProgressDialog();
					System.err.println("提交成功!=============");
					SyncOperate syncOperata = new SyncOperate(
							AddContactsActivity.this);
					// Only a server state of 1 updates the sync status of this contact; every
					// other outcome just closes the dialog.
					syncOperata.updateStatus(mLink_ID);

					break;
				case Const.NETWORK_CONNECT_FAIL:
					dismissProgressDialog();
					System.err.println("网络连接失败!=============");

					break;

				default:
					dismissProgressDialog();
					System.err.println("提交失败!=============");
					break;
				}
			}
		}.execute();
	}

	/**
	 * Builds the SOAP property list in a fixed order from the form fields and shared state, then
	 * calls the service. It returns the raw reply, or null when no reply was obtained.
	 */
	private String saveContactData() {
		ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();

		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("userid");

		String str = "";
		try {
			// The account is DES-encrypted before sending. If encryption throws, userid is sent as
			// an empty string.
			str = DES.encryptDES(Util.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		proInfo.setValue(str);
		proInfoList.add(proInfo);

		System.out.println("联系人新增mLink_ID=======>" + mLink_ID);
		// app_id joins the user ID with the local link ID, so it is unique per contact of this
		// user.
		String appid = Util.uid + mLink_ID;
		PropertyInfo proInfo1 = new PropertyInfo();
		proInfo1.setName("app_id");
		proInfo1.setValue(appid);
		proInfoList.add(proInfo1);

		PropertyInfo proInfo2 = new PropertyInfo();
		proInfo2.setName("type");
		// type and source are both sent as the fixed value "2".
		proInfo2.setValue("2");
		proInfoList.add(proInfo2);

		PropertyInfo proInfo3 = new PropertyInfo();
		proInfo3.setName("tel");

		proInfo3.setValue(contact_tel.getText().toString().trim());
		proInfoList.add(proInfo3);

		PropertyInfo proInfo4 = new PropertyInfo();
		proInfo4.setName("source");
		proInfo4.setValue("2");
		proInfoList.add(proInfo4);

		PropertyInfo proInfo5 = new PropertyInfo();
		proInfo5.setName("user_name");
		proInfo5.setValue(contact_name.getText().toString().trim());
		proInfoList.add(proInfo5);

		PropertyInfo proInfo6 = new PropertyInfo();
		proInfo6.setName("sort_key");

		// Caps the sort key at 80 characters; a null key is left as it is.
		if (mSort_key != null) {
			if (mSort_key.length() > 80) {
				mSort_key = mSort_key.substring(0, 80);
			}
		}
		proInfo6.setValue(sortkey);
		proInfo6.setValue(mSort_key);
		proInfoList.add(proInfo6);

		PropertyInfo proInfo7 = new PropertyInfo();
		proInfo7.setName("sex");
		proInfo7.setValue(mSex);
		proInfoList.add(proInfo7);

		String strBuffer = "";
		String imgname = "";
		// The image name comes from Util.Img_dateString plus ".jpg", and the image is sent as
		// Base64. Both stay empty when there is no avatar.
		if (bytePhoto != null) {
			imgname = Util.Img_dateString() + ".jpg";
			strBuffer = Base64.encode(bytePhoto);
		}

		PropertyInfo proInfo8 = new PropertyInfo();
		proInfo8.setName("user_img");
		proInfo8.setValue(imgname);

		proInfoList.add(proInfo8);
		// base64
		PropertyInfo proInfo9 = new PropertyInfo();
		proInfo9.setName("base64bytestring");
		proInfo9.setValue(strBuffer);
		proInfoList.add(proInfo9);

		PropertyInfo proInfo10 = new PropertyInfo();
		proInfo10.setName("ownership");
		proInfo10.setValue(mownership);
		proInfoList.add(proInfo10);
		PropertyInfo proInfo11 = new PropertyInfo();
		proInfo11.setName("company");
		proInfo11.setValue(contact_workadd.getText().toString().trim());
		proInfoList.add(proInfo11);
		PropertyInfo proInfo12 = new PropertyInfo();
		proInfo12.setName("birthday");
		// The birthday is sent as the raw field text in yyyy-MM-dd form.
		proInfo12.setValue(contact_birthday.getText().toString().trim());
		proInfoList.add(proInfo12);
		PropertyInfo proInfo13 = new PropertyInfo();
		proInfo13.setName("hobby");
		proInfo13.setValue(contact_hobby.getText().toString().trim());
		proInfoList.add(proInfo13);
		PropertyInfo proInfo14 = new PropertyInfo();
		proInfo14.setName("car_no");
		proInfo14.setValue(contact_car_no.getText().toString().trim());
		proInfoList.add(proInfo14);
		PropertyInfo proInfo15 = new PropertyInfo();
		proInfo15.setName("wechat_no");
		proInfo15.setValue(contact_wechat_no.getText().toString().trim());
		proInfoList.add(proInfo15);

		PropertyInfo proInfo16 = new PropertyInfo();
		proInfo16.setName("public_no");
		proInfo16.setValue(contact_public_no.getText().toString().trim());
		proInfoList.add(proInfo16);
		PropertyInfo proInfo17 = new PropertyInfo();
		proInfo17.setName("remark");
		proInfo17.setValue(contact_remark.getText().toString().trim());
		proInfoList.add(proInfo17);

		String jsondata = null;
		// In debug mode a canned "{state:1}" is returned without any network call, so
		// onPostExecute takes the success path.
		if (Util.debug == true) {
			jsondata = "{state:1}";
		} else {
			// Sends the list to the contacts service addressed by the three Util URL parts. A null
			// result is reported upstream as a network failure.
			jsondata = ConnectWebservice2.getInStance().connectWYD(
					Util.second_level_Contacts,
					Util.third_level_Contacts,
					Util.addContacts_url,
					proInfoList);
		}	
		System.out.println("新增联系人--jsondata--->" + jsondata);
		return jsondata;
	}

	/**
	 * Copies only the "state" value into a Bundle. A parse error leaves the bundle empty rather
	 * than throwing.
	 */
	private Bundle praseSaveContactData(String jsondata) {
		Bundle bundle = new Bundle();
		String state;
		try {
			JSONObject json = new JSONObject(jsondata);
			state = json.getString("state");
			bundle.putString("state", state);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}

	private void showProgressDialog() {

		// Creates and shows the dialog only when none exists, so repeated calls never stack
		// dialogs. It cannot be cancelled by the user.
		if (progressDialog == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.loading, null);

			progressDialog = new Dialog(this, R.style.dialog);
			progressDialog.setContentView(view);
			progressDialog.setCancelable(false);

			progressDialog.show();

		}
	}

	private void dismissProgressDialog() {

		if (progressDialog != null) {
			progressDialog.dismiss();
			// Resetting to null lets the next show build a fresh dialog and makes repeated dismiss
			// calls harmless.
			progressDialog = null;
		}
	}

	// 弹出拍照或相册取照片对话框
	public void showDialog(final boolean isCrop) {
		// Bottom sheet with three choices. The camera always returns TAKE_PICTURE with no crop,
		// while isCrop only decides the gallery path.
		View picdialogView = LayoutInflater.from(this).inflate(
				R.layout.picdialog, null);

		LinearLayout ll_take_pic = (LinearLayout) picdialogView
				.findViewById(R.id.ll_take_pic);
		LinearLayout ll_tuku_pic = (LinearLayout) picdialogView
				.findViewById(R.id.ll_tuku_pic);
		LinearLayout ll_default_pic = (LinearLayout) picdialogView
				.findViewById(R.id.ll_default_pic);
		// 拍照
		ll_take_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
				startActivityForResult(it, TAKE_PICTURE);

				dialog.dismiss();
			}
		});

		// 图库
		ll_tuku_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				System.out
						.println("showPicturePicker()====CHOOSE_PICTURE = ==========>");

				Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);

				if (isCrop) {
					// 裁剪
					REQUEST_CODE = CROP;
				} else {
					REQUEST_CODE = CHOOSE_PICTURE;
				}
				openAlbumIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(openAlbumIntent, REQUEST_CODE);
				setphoto = true;
				dialog.dismiss();

			}
		});

		// 默认头像
		ll_default_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				REQUEST_CODE = DEFORT_PICTURE;

				Intent intent = new Intent();
				intent.setClass(AddContactsActivity.this,
						DefaultAvatarActivity.class);
				startActivityForResult(intent, REQUEST_CODE);

				System.out.println("默认头像222222222222222222222222222");
				setphoto = true;
				dialog.dismiss();
			}
		});
		// The listeners above refer to the field dialog, which is assigned here before any click
		// can happen.
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(picdialogView);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// Stretches the dialog to the full screen width; gravity keeps it at the bottom.
		p.width = d.getWidth(); // 宽度设置为屏幕
		dialogWindow.setAttributes(p);
		dialog.show();

	}

	/**
	 * The casts must match the widget types in the contactadd layout.
	 */
	private void findView() {
		contact_tel = (EditText) findViewById(R.id.contact_tel);
		sortkey = (TextView) findViewById(R.id.sortkey);
		contact_photo = (ImageView) findViewById(R.id.contact_photo);
		contact_name = (EditText) findViewById(R.id.contact_name);
		contact_workadd = (EditText) findViewById(R.id.contact_workadd);
		contact_birthday = (EditText) findViewById(R.id.contact_birthday);
		contact_car_no = (EditText) findViewById(R.id.contact_car_no);
		contact_wechat_no = (TextView) findViewById(R.id.wechat_no);
		contact_public_no = (TextView) findViewById(R.id.contact_public_no);
		contact_hobby = (EditText) findViewById(R.id.contact_hobby);

		img_sex = (ImageView) findViewById(R.id.img_sex);
		contact_remark = (EditText) findViewById(R.id.contact_remark);

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		btn_save = (Button) findViewById(R.id.btn_save);
	}

	@Override
	protected void onDestroy() {

		// Dismisses any open progress dialog so its window does not outlive the activity.
		dismissProgressDialog();

		super.onDestroy();
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {

		// Starts the system crop activity with a 1:1 aspect ratio and the requested output size.
		// return-data asks for the bitmap in the "data" extra, which the CROP_PICTURE branch
		// reads.
		System.out.println("7=============================" + uri);

		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例

		intent.putExtra("aspectX", 1);

		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高

		intent.putExtra("outputX", outputX);

		intent.putExtra("outputY", outputY);

		intent.putExtra("outputFormat", "JPEG");// 返回格式

		intent.putExtra("noFaceDetection", true);

		intent.putExtra("return-data", true);

		startActivityForResult(intent, requestCode);

	}

}
