/*
 * Shows a read-only detail screen for one contact, found by the phone number passed in the
 * launching intent's "Tel" extra. onCreate binds the views first, then loads the record through
 * SyncOperate and copies each field into its view, then wires the back row. If no record is found,
 * the views keep their layout contents and a toast is shown. The StatService calls in onResume and
 * onPause report when the screen is visible.
 */
package com.renmefen.wyd.activity.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.renmefen.wyd.R;
import com.renmefen.wyd.db.AreaOperate;
import com.renmefen.wyd.db.SyncOperate;
import com.renmefen.wyd.entity.Contacts;
import com.renmefen.wyd.util.Util;

import org.kobjects.base64.Base64;

public class DetailContactsActivity extends Activity {
    private TextView tel, sortkey, name, workadd, birthday, car_no, wechat_no,
            hobby, public_no, remark, tv_title;
    /**
     * mLink_ID is taken from the loaded record. strTel holds the number used for the lookup; it
     * starts empty and becomes null if the intent has no "Tel" extra.
     */
    private String mLink_ID = "", strTel = "", mownership;
    private ImageView photo, sex;
    private AreaOperate areaOperate;
    private String mSort_key;
    private LinearLayout ll_back;
    /**
     * Record loaded by QueryContactDetailDB; it is null when no contact matches the number.
     */
    private Contacts mcontact;

    private static final int TAKE_PICTURE = 0;
    private static final int CHOOSE_PICTURE = 1;
    private static final int SCALE = 5;// 照片缩小比例
    private static final int CROP = 2;// 裁剪

    private static final int CROP_PICTURE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.detail_contact);

        Intent intent = getIntent();
        if (intent != null) {

            // getStringExtra returns null when the extra is absent, and that null is passed to the
            // lookup unchanged.
            strTel = intent.getStringExtra("Tel");
            System.out.println("接收到的---联系人tel-------" + strTel);

        }

        // findView must run before QueryContactDetailDB, because the lookup writes into the views
        // that findView fetches. In the reverse order those view fields would still be null.
        findView();
        QueryContactDetailDB(strTel);
        onclick();
    }

    private void findView() {

        tel = (TextView) findViewById(R.id.detail_tel);
        sortkey = (TextView) findViewById(R.id.detail_sortkey);
        photo = (ImageView) findViewById(R.id.detail_photo);
        name = (TextView) findViewById(R.id.detail_name);
        workadd = (TextView) findViewById(R.id.detail_workadd);
        birthday = (TextView) findViewById(R.id.detail_birthday);
        car_no = (TextView) findViewById(R.id.detail_car_no);
        wechat_no = (TextView) findViewById(R.id.detail_wechat_no);
        public_no = (TextView) findViewById(R.id.detail_public_no);
        hobby = (TextView) findViewById(R.id.detail_hobby);
        sex = (ImageView) findViewById(R.id.detail_sex);
        remark = (TextView) findViewById(R.id.detail_remark);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);

    }

    /**
     * 按电话号码查询联系人详情并显示
     * 
     * @param strTel
     */
    private void QueryContactDetailDB(String strTel) {
        SyncOperate syncOperate = new SyncOperate(this);
        // Looks the contact up by the exact number received; a null result selects the toast
        // branch at the end.
        mcontact = syncOperate.selectContentsDetailByTel(strTel);
        if (mcontact != null) {

            // 取出字段值
            mLink_ID = mcontact.getLink_ID();

            String strBirthday = mcontact.getBirthday();
            // Every text field below follows the same rule: null, the empty string and the literal
            // text "null" all show as blank, and any other value is shown as stored. For example,
            // a birthday stored as "null" displays nothing rather than the word.
            if (strBirthday == null || strBirthday.equals("null")
                    || strBirthday.equals("")) {
                birthday.setText("");
            } else {
                birthday.setText(strBirthday);
            }
            String strPhone = mcontact.getTel();
            if (strPhone == null || strPhone.equals("null")
                    || strPhone.equals("")) {
                tel.setText("");
            } else {
                tel.setText(strPhone);
            }
            String strsortkey = mcontact.getSort_key();
            if (strsortkey == null || strsortkey.equals("null")
                    || strsortkey.equals("")) {
                sortkey.setText("");
            } else {
                sortkey.setText(strsortkey);
            }
            final String strName = mcontact.getUser_name();
            if (strName == null || strName.equals("null")
                    || strName.equals("")) {
                name.setText("");
            } else {
                name.setText(strName);
            }

            String strCompany = mcontact.getCompany();
            if (strCompany == null || strCompany.equals("null")
                    || strCompany.equals("")) {
                workadd.setText("");
            } else {
                workadd.setText(strCompany);
            }
            String strCar_no = mcontact.getCar_no();
            if (strCar_no == null || strCar_no.equals("null")
                    || strCar_no.equals("")) {
                car_no.setText("");
            } else {
                car_no.setText(strCar_no);
            }
            String strWechat_no = mcontact.getWechat_no();
            if (strWechat_no == null || strWechat_no.equals("null")
                    || strWechat_no.equals("")) {
                wechat_no.setText("");
            } else {
                wechat_no.setText(strWechat_no);
            }
            String strPublic_No = mcontact.getPublic_no();
            if (strPublic_No == null || strPublic_No.equals("null")
                    || strPublic_No.equals("")) {
                public_no.setText("");
            } else {
                public_no.setText(strPublic_No);
            }
            String strHobby = mcontact.getHobby();
            if (strHobby == null || strHobby.equals("null")
                    || strHobby.equals("")) {
                hobby.setText("");
            } else {
                hobby.setText(strHobby);
            }

            String strPhoto = mcontact.getUser_img();
            // Default decode options are passed unchanged, so no sampling or scaling is requested
            // here.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            if (strPhoto == null || strPhoto.equals("null")
                    || strPhoto.equals("")) {
                photo.setImageBitmap(null);
            } else {
                // The stored photo is Base64 text. It is decoded to raw bytes and handed to
                // Util.getPicFromBytes, and the returned bitmap goes into the photo view.
                Bitmap mBitmap = Util.getPicFromBytes(Base64.decode(strPhoto),
                        opts);
                photo.setImageBitmap(mBitmap);
            }
            String strSex = mcontact.getSex();
            System.out.println("联系人详情性别----" + strSex);
            // A blank sex value hides the icon entirely; the image set next only matters if the
            // view is made visible again later.
            if (strSex == null || strSex.equals("null") || strSex.equals("")) {
                sex.setVisibility(View.GONE);
                sex.setImageResource(R.drawable.boy);
            } else {
                // Only "1" and "0" map to an icon; any other value keeps the view visible with
                // whatever image the layout gives it.
                if (strSex.equals("1")) {
                    sex.setImageResource(R.drawable.boy);
                } else if (strSex.equals("0")) {
                    sex.setImageResource(R.drawable.girl);
                }
            }
            String strRemark = mcontact.getRemark();
            if (strRemark == null || strRemark.equals("null")
                    || strRemark.equals("")) {
                remark.setText("");
            } else {
                remark.setText(strRemark);
            }
        } else {
            // Reached when the lookup returns no record; no view is filled in.
            Util.showToast(DetailContactsActivity.this, "没有查到联系人明细信息");
        }

    }

    private void onclick() {
        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back row behaves like the system back key.
                DetailContactsActivity.this.onBackPressed();

            }
        });
    }

    @Override
    public void onResume() {

        // The analytics call comes before super and is paired with the one in onPause, so each
        // visible period is recorded.
        StatService.onResume(this);
        super.onResume();

    }

    @Override
    public void onPause() {

        StatService.onPause(this);
        super.onPause();

    }

}
