/*
 * Trial-account sign-up screen. The user requests an SMS code through one background task and
 * submits the form through another. onClick copies the trimmed field values into fields that the
 * background steps read to build SOAP property lists for ConnectWebservice2, or to return a canned
 * reply when Util.debug is set. The state value in each reply picks a toast, and a successful
 * sign-up opens LoginActivity. Meanwhile an observer on the SMS provider tries to fill the code
 * field from a message that has just arrived, and a one-minute countdown locks the get-code
 * button.
 */
package com.renmefen.decorview.test;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmefen.wyd.R;
import com.renmefen.wyd.activity.login.LoginActivity;
import com.renmefen.wyd.net.ConnectWebservice2;
import com.renmefen.wyd.util.DES;
import com.renmefen.wyd.util.Util;

import java.util.ArrayList;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * @功能：免费试用
 */
public class FreeUserApply extends Activity {
    private final static String TAG = "免费试用申请FreeUserApply";
    private TextView title_name;
    private LinearLayout ll_back;
    private EditText apply_name, tel_as_account, apply_password, yz_code;
    private TextView get_code;
    private Button btn_register;
    private LinearLayout layout_progress;
    private Dialog progressDialog;
    /**
     * Holds the countdown started by changeBtnCode; onDestroy cancels it.
     */
    private TimeCount time;
    /**
     * These are copied from the views in onClick on the UI thread, and both tasks' background
     * steps read these copies rather than the views.
     */
    private String name, phone, pwd, yzcode;
    /**
     * Set to null once a code has been filled in, which tells onDestroy that the observer is
     * already unregistered.
     */
    private SmsObserver smsObserver = null;
    /**
     * Serves both as the observed URI and as the query target in getSmsFromPhone.
     */
    private Uri SMS_INBOX = Uri.parse("content://sms/");
    private String strEnddate = "";
    private String strAddr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.freeuser);
        findView();
        smsObserver = new SmsObserver(this, smsHandler);
        // notifyForDescendants is true, so changes to URIs beneath SMS_INBOX also reach onChange,
        // not only changes to the root itself.
        getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks no longer update this screen's views after it is
        // destroyed.
        if (time != null) time.cancel();
        // Skipped when getSmsFromPhone has already unregistered the observer and cleared the
        // field.
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }
    }

    /**
     * 初始化控件
     */
    private void findView() {
        title_name = (TextView) findViewById(R.id.title_name);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        apply_name = (EditText) findViewById(R.id.ed_inp_name);
        tel_as_account = (EditText) findViewById(R.id.ed_telas_account);
        apply_password = (EditText) findViewById(R.id.ed_apl_password);
        yz_code = (EditText) findViewById(R.id.ed_apply_yzcode);
        get_code = (TextView) findViewById(R.id.tv_get_password);
        btn_register = (Button) findViewById(R.id.btn_register);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);


        // Each view gets its own listener instance, and all of them dispatch on the view id, so
        // each id here must match a case in onClick.
        get_code.setOnClickListener(new OnClickListenerlmpl());
        btn_register.setOnClickListener(new OnClickListenerlmpl());
        ll_back.setOnClickListener(new OnClickListenerlmpl());

        title_name.setText("免费试用申请");
    }


    private class OnClickListenerlmpl implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_back:
                    onBackPressed();
                    break;

                case R.id.tv_get_password:
                    // Stored in the field because PackageParameter reads phone on the background
                    // thread.
                    phone = tel_as_account.getText().toString().trim();

                    if (phone == null || phone.equals("")) {
                        Util.showToast(FreeUserApply.this, "请输入手机号");
                        return;
                    }

                    getYZMTask();
                    break;

                case R.id.btn_register:
                    // All four values are re-read on every press, so a number edited after
                    // requesting the code is the one that gets submitted.
                    phone = tel_as_account.getText().toString().trim();

                    name = apply_name.getText().toString().trim();
                    pwd = apply_password.getText().toString().trim();
                    yzcode = yz_code.getText().toString().trim();

                    if (phone == null || phone.equals("")) {
                        Util.showToast(FreeUserApply.this, "请输入手机号作为登录账号");
                        return;
                    }

                    if (name == null || name.equals("")) {
                        Util.showToast(FreeUserApply.this, "请输您的姓名");
                        return;
                    }

                    if (pwd == null || pwd.equals("")) {
                        Util.showToast(FreeUserApply.this, "请输登录密码");
                        return;
                    }

                    if (yzcode == null || yzcode.equals("")) {
                        Util.showToast(FreeUserApply.this, "请输验证码");
                        return;
                    }

                    // Reached only when all four trimmed fields are non-empty.
                    SaveRegisterInfo();

                    break;
            }
        }
    }


    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            get_code.setText("获取验证码");
            get_code.setBackgroundResource(R.drawable.get_code_clickbg);
            get_code.setClickable(true);
            time.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            get_code.setClickable(false);
            // millisUntilFinished is cut to whole seconds, so 59400 shows 59.
            get_code.setText("(" + millisUntilFinished / 1000 + ")重新获取");
            get_code.setBackgroundResource(R.drawable.get_code_unclick);
        }
    }

    /**
     * SmsObserver is given this handler, and its onChange calls are delivered through it on the
     * looper of the thread that built the activity.
     */
    public Handler smsHandler = new Handler() {
    };

    // 读取验证码短信
    public void getSmsFromPhone() {
        ContentResolver cr = getContentResolver();
        String[] projection = new String[]{"body"};
        // Only messages dated within the last minute match: with now at 1000000 ms the filter is
        // date > 940000.
        String where = "date >  " + (System.currentTimeMillis() - 1000 * 60);//60秒内
        // Rows come newest first, so the single moveToNext below reads only the latest matching
        // message.
        Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
        if (null == cur) {
            return;
        }
        if (cur.moveToNext()) {
            String body = cur.getString(cur.getColumnIndex("body"));
            // The whole body is shown before any parsing.
            Util.showToast(FreeUserApply.this, body);
            // Returns when the body has no 】 or when （ comes before it. A missing （ gives -1,
            // which is always smaller, so both markers must be present and in that order.
            if (body.indexOf("】") < 0 || body.indexOf("（") < body.indexOf("】")) return;
            // The code is the text between the first 】 and the first （, so a body of 【A】123456（B）
            // yields 123456.
            body = body.substring(body.indexOf("】") + 1, body.indexOf("（"));
            System.out.println("【【【短信内容】body==========" + body);
            yz_code.setText(body);
            // After a code has been filled in, observing stops; clearing the field keeps onDestroy
            // from unregistering a second time.
            getContentResolver().unregisterContentObserver(smsObserver);
            smsObserver = null;
        }
    }

    // 内部类监听短信变化
    class SmsObserver extends ContentObserver {

        /**
         * Only the handler is passed to the superclass, and it decides where onChange runs.
         */
        public SmsObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Any change under the observed URI re-runs the query, and unrelated messages stop at
            // the marker check.
            getSmsFromPhone();
        }
    }

    /**
     * 倒计时方法
     */
    protected void changeBtnCode() {
        // The timer runs 60000 ms with one onTick every 1000 ms, and each call stores a new timer
        // in time.
        time = new TimeCount(60000, 1000);
        time.start();
    }


    /**
     * 发送短信获取验证码Task
     */
    private void getYZMTask() {
        AsyncTask<Void, Void, String> getYZM = new AsyncTask<Void, Void, String>() {
            /**
             * 用于提示用户
             */
            @Override
            protected void onPreExecute() {
                // The countdown starts before the request is sent and runs its full minute
                // whatever the server answers.
                changeBtnCode();
            }

            @Override
            protected String doInBackground(Void... params) {
                Log.d(TAG, "【FreeUserApply】-----PackageParameter");
                return PackageParameter();
            }

            @Override
            protected void onPostExecute(String result) {
                int flg;
                if (result == null || result.equals("")) {
                    // 23 is a local marker for a null or empty reply and is shown as a network
                    // failure; SaveRegisterInfo uses the same value.
                    flg = 23;
                } else {
                    Bundle bundle = parseYZMData(result);
                    String strState = bundle.getString("state");
                    // If the reply cannot be parsed, state is missing from the bundle, so flg
                    // becomes 0 and the default message is shown.
                    flg = strState == null ? 0 : Integer.parseInt(strState);
                }
                // States 1, 9, 10, 11 and 12 each get their own message, and every other value,
                // including 0, falls to default.
                switch (flg) {
                    case 1:
                        layout_progress.setVisibility(View.GONE);
                        Util.showToast(FreeUserApply.this, "验证码已发送");
                        break;
                    case 12:
                        layout_progress.setVisibility(View.GONE);
                        Util.showToast(FreeUserApply.this, "该手机号码已有用户验证使用");
                        break;
                    case 11:
                        layout_progress.setVisibility(View.GONE);
                        Util.showToast(FreeUserApply.this, "获取验证码已达到今日上限");
                        break;
                    case 9:
                        layout_progress.setVisibility(View.GONE);
                        Util.showToast(FreeUserApply.this, "该验证码不存在");
                        break;
                    case 10:
                        layout_progress.setVisibility(View.GONE);
                        Util.showToast(FreeUserApply.this, "该验证码已经过期");
                        break;
                    case 23:
                        layout_progress.setVisibility(View.GONE);
                        Util.showToast(FreeUserApply.this, "网络连接失败，请稍后重试");
                        break;
                    default:
                        layout_progress.setVisibility(View.GONE);
                        Util.showToast(FreeUserApply.this, "获取验证码失败，请稍后重试");
                        break;
                }
            }
        };

        getYZM.execute();
    }


    public void SaveRegisterInfo() {
        AsyncTask<Void, Void, String> getYZM = new AsyncTask<Void, Void, String>() {
            /**
             * 用于提示用户
             */
            @Override
            protected void onPreExecute() {
                // The progress layout stays visible until onPostExecute, where every branch hides
                // it.
                layout_progress.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... params) {
                return RegisterParameter();
            }

            @Override
            protected void onPostExecute(String result) {
                int flg;
                if (result == null || result.equals("")) {
                    flg = 23;
                } else {
                    Bundle bundle = parseRegisterData(result);
                    String strState = bundle.getString("state");
                    flg = strState == null ? 0 : Integer.parseInt(strState);
                }
                switch (flg) {
                    case 1:
                        layout_progress.setVisibility(View.GONE);
                        Util.showToast(FreeUserApply.this, "试用注册成功");

                        // LoginActivity receives the phone as the account name, the plain password
                        // re-read from its field and a fromact marker. This screen then finishes,
                        // so back does not return to it.
                        Intent intent = new Intent();
                        intent.putExtra("NAME", tel_as_account.getText().toString().trim());
                        intent.putExtra("PSW", apply_password.getText().toString().trim());
                        intent.putExtra("fromact", "试用申请");
                        intent.setClass(FreeUserApply.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    // 0 is both a server answer and the value used when state could not be read.
                    case 0:
                        layout_progress.setVisibility(View.GONE);
                        Util.showToast(FreeUserApply.this, "提交失败");
                        break;
                    case 2:
                        layout_progress.setVisibility(View.GONE);
                        Util.showToast(FreeUserApply.this, "参数不能为空");
                        break;
                    case 23:
                        layout_progress.setVisibility(View.GONE);
                        Util.showToast(FreeUserApply.this, "网络连接失败，请稍后重试");
                        break;
                    default:
                        layout_progress.setVisibility(View.GONE);
                        Util.showToast(FreeUserApply.this, "试用注册失败，请稍后重试");
                        break;
                }
            }
        };
        getYZM.execute();
    }

    /**
     * Only state is read. On malformed JSON or a missing state key, the exception is printed and
     * an empty bundle is returned.
     */
    protected Bundle parseRegisterData(String jsondata) {
        Bundle bundle = new Bundle();

        try {
            JSONObject jsonobject = new JSONObject(jsondata);
            String state = jsonobject.getString("state");
            bundle.putString("state", state);

        } catch (Exception e) {

            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * Runs on the background thread and builds the properties true_name, phone, pwd and code, in
     * that order, from the values captured in onClick.
     */
    protected String RegisterParameter() {
        ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
        PropertyInfo proInfo = new PropertyInfo();
        String jsonstr = "";
        proInfo.setName("true_name");
        proInfo.setValue(name);
        proInfoList.add(proInfo);
        PropertyInfo proInfo1 = new PropertyInfo();
        proInfo1.setName("phone");
        proInfo1.setValue(phone);
        proInfoList.add(proInfo1);
        PropertyInfo proInfo2 = new PropertyInfo();
        proInfo2.setName("pwd");
        String password = "";
        try {
            // The password is sent DES-encrypted; if encryption throws, the empty default is sent.
            password = DES.encryptDES(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        proInfo2.setValue(password);
        proInfoList.add(proInfo2);
        PropertyInfo proInfo3 = new PropertyInfo();
        proInfo3.setName("code");
        proInfo3.setValue(yzcode);
        proInfoList.add(proInfo3);

        if (Util.debug) {
            // This debug reply looks like a success. org.json accepts the single quotes, and
            // getString returns the numeric state as "1".
            jsonstr = "{'state':1,'Code':'156912'}";
        } else {
            // Returns the raw reply, and onPostExecute treats null or empty as a connection
            // failure.
            jsonstr = ConnectWebservice2.getInStance().connectWYD(
                    Util.second_level_sys, Util.third_level_Sys,
                    Util.userAdd_url, proInfoList);
        }
        return jsonstr;
    }

    /**
     * Builds the code-request properties userid, tel and type, then returns the canned or remote
     * reply.
     */
    private String PackageParameter() {
        Log.d(TAG, "【FreeUserApply】-----PackageParameter");
        ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
        PropertyInfo proInfo = new PropertyInfo();
        String jsonstr = "";
        proInfo.setName("userid");
        String userid = "";
        try {
            userid = DES.encryptDES(Util.UserAccount);// 发送用户账号前需要对这个字符串加密
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If encryption failed, userid is still sent, as an empty string.
        proInfo.setValue(userid);
        proInfoList.add(proInfo);
        PropertyInfo proInfo1 = new PropertyInfo();
        proInfo1.setName("tel");
        proInfo1.setValue(phone);
        proInfoList.add(proInfo1);
        PropertyInfo proInfo2 = new PropertyInfo();
        proInfo2.setName("type");
        // type is always the fixed string "3".
        proInfo2.setValue("3");
        proInfoList.add(proInfo2);

        if (Util.debug) {
            jsonstr = "{'state':1,'Code':'156912'}";
        } else {
            jsonstr = ConnectWebservice2.getInStance().connectWYD(
                    Util.second_level_sys, Util.third_level_Sys,
                    Util.getSmsCode_url, proInfoList);
        }
        return jsonstr;
    }

    /**
     * 解析返回的数据
     *
     * @param jsondata
     * @return
     */
    private Bundle parseYZMData(String jsondata) {
        Bundle bundle = new Bundle();

        try {
            JSONObject jsonobject = new JSONObject(jsondata);
            String state = jsonobject.getString("state");
            bundle.putString("state", state);
            String Code = jsonobject.getString("Code");
            bundle.putString("Code", Code);

        } catch (Exception e) {

            e.printStackTrace();
        }
        return bundle;
    }


    /**
     * Creates and shows a non-cancelable dialog only while none exists, so repeated calls do not
     * stack dialogs.
     */
    private void showProgressDialog() {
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
            // Clearing the reference lets the next showProgressDialog build a fresh dialog.
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
