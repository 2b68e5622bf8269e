/*
 * Shows the login form, fills the account and password from the launch extras or from the
 * "wydlogin" preferences, and starts the call-listening service. It then sends the credentials to
 * the login web service in an AsyncTask. PackageParameter DES-encrypts both fields and makes the
 * call, or returns a fixed reply when Util.debug is set. parseSearchDataList turns the JSON into a
 * Bundle and copies the merchant and real names into Util and the application object.
 * onPostExecute maps the state code to a toast or, on success, stores the credentials, user id and
 * a per-install uid, then opens the profile-completion screen, the first-run guide or the main
 * screen.
 */
package com.renmefen.wyd.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.renmefen.decorview.test.GuidImgOne;
import com.renmefen.decorview.test.Improve_Registration;
import com.renmefen.decorview.test.ResetPassword;
import com.renmefen.wyd.R;
import com.renmefen.wyd.activity.main.CrashApplication;
import com.renmefen.wyd.activity.main.SlidingActivity;
import com.renmefen.wyd.net.ConnectWebservice2;
import com.renmefen.wyd.service.TelListenService;
import com.renmefen.wyd.util.DES;
import com.renmefen.wyd.util.Util;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * 登录用户 前台登录服务：登录接口实现 前台主界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    /**
     * These are public static, so they hold the views of the most recently created instance;
     * onCreate reassigns them each time, and the dialog callbacks and loginTask read them from
     * there.
     */
    public static EditText edt_login_name, edt_login_pass;
    private Button btn_login;
    private LinearLayout layout_progress;
    /**
     * Assigned in onCreate to the "wydlogin" preferences and read by the call dialog; the success
     * branch of onPostExecute declares its own local of the same name for the same file.
     */
    public static SharedPreferences settings;
    private TextView tv_apply_for, tv_reset_pws;
    private CheckBox cb_jzpsw;
    /**
     * Stays "start" unless the launch intent carries a "from" extra; only the value "call" opens
     * the quick-login dialog.
     */
    private String from = "start";
    private String testAccount = "start";
    private String testPswd = "start";
    /**
     * After PackageParameter runs, this holds the DES-encrypted password, or the trimmed plain
     * text if encryption threw.
     */
    private String password;
    private String mTel, mPws, mActivity;
    /**
     * Set by startTelListenService; the cancel button of the call dialog only tests whether it is
     * non-null before dismissing.
     */
    public static Intent intent = null;
    /**
     * Follows the remember-password checkbox, and onPostExecute reads it to decide whether the
     * password is written to preferences.
     */
    private boolean ifSavePassword = false;
    public CrashApplication mainApp;
    /**
     * Read from "wydlogin" with default true, so an install that has never finished a full login
     * shows the guide; cleared only when the guide is opened.
     */
    private boolean isFirstScan = false;
    /**
     * The trimmed account text, compared with the userid the server returns.
     */
    private String request_userid;

    /**
     * The fill order is intent extras first. Saved preferences are used only when the name field
     * is still empty, unless "from" is "call", in which case a confirm dialog takes over that
     * step.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // 是否是第一次启动应用ischeck
        SharedPreferences preferences = getSharedPreferences("wydlogin",
                Context.MODE_PRIVATE);
        isFirstScan = preferences.getBoolean("isFirstScan", true);
        preferences.getString("userid", "");
        mainApp = (CrashApplication) getApplication();
        edt_login_name = (EditText) findViewById(R.id.edt_login_name);
        edt_login_pass = (EditText) findViewById(R.id.edt_login_pass);
        tv_apply_for = (TextView) findViewById(R.id.tv_apply_for);
        tv_apply_for.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下滑线
        cb_jzpsw = (CheckBox) findViewById(R.id.cb_jzpsw);
        tv_reset_pws = (TextView) findViewById(R.id.tv_reset_pws);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_reset_pws.setOnClickListener(this);
        cb_jzpsw.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_apply_for.setOnClickListener(this);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);
        isExitdbfile();
        Intent mintent = getIntent();
        if (mintent != null) {
            mTel = mintent.getStringExtra("Tel");
            mPws = mintent.getStringExtra("Pws");
            System.out.println("电话（账号）----" + mTel
                    + "来自哪个界面：" + mActivity);
            // Without this extra, from keeps its default and the call dialog is never shown.
            if (mintent.hasExtra("from")) {
                from = mintent.getStringExtra("from");
            }
            // "fromActivity" takes precedence over "fromact"; each fills both fields from its own
            // pair of extras, and only the first also sets mActivity.
            if (mintent.hasExtra("fromActivity")) {
                mActivity = mintent.getStringExtra("fromActivity");
                edt_login_name.setText(mTel);
                edt_login_pass.setText(mPws);
            } else if (mintent.hasExtra("fromact")) {
                String actname = mintent.getStringExtra("fromact");
                System.out.println("免费申请=======" + actname);
                String actaccount = mintent.getStringExtra("NAME");
                String actpws = mintent.getStringExtra("PSW");
                edt_login_name.setText(actaccount);
                edt_login_pass.setText(actpws);
            }
        }

        // 开启监听
        startTelListenService();

        // Assigned after the service starts but before the dialog is built, because the dialog
        // callbacks read this static field when pressed.
        settings = getSharedPreferences("wydlogin",
                Context.MODE_PRIVATE);
        // 返回时，判断是否来登陆页面是拨打电话（使用电话登陆接口）
        if (from.equals("call")) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("马上登录微预订吗？")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();// 关闭该界面
                                    // When no account name was saved, confirm just closes the
                                    // dialog and leaves the form untouched.
                                    if (!settings.getString("name", "").equals(
                                            "")) {
                                        edt_login_name.setText(settings
                                                .getString("name", ""));
                                        edt_login_pass.setText(settings
                                                .getString("pwd", ""));
                                        ifSavePassword = settings.getBoolean(
                                                "ifjizhu", false);
                                        cb_jzpsw.setChecked(ifSavePassword);
                                        // 未记住密码时只填入账号，由用户输入密码登录
                                        if (ifSavePassword) {
                                            loginTask();
                                        }
                                    }
                                }
                            })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            // finish runs whether or not the static intent is set; only the
                            // dismiss and logging depend on it.
                            if (intent != null) {
                                System.out.println("关闭——弹窗——点击【取消】监听开启中======01"
                                        + intent);
                                System.out.println("关闭——弹窗——点击【取消】======02"
                                        + settings.getString("name", ""));
                                dialog.dismiss();// 关闭该界面
                            }
                            finish();
                        }
                    }).show();
        } else {
            System.out.println("【取消】from-equals(call)======0222" + from);
            // Saved values fill the form only when the extras left the name empty, so an account
            // passed in by the caller is not overwritten.
            if (!settings.getString("name", "").equals("") && edt_login_name.getText().toString().equals("")) {
                edt_login_name.setText(settings.getString("name", ""));
                edt_login_pass.setText(settings.getString("pwd", ""));
                ifSavePassword = settings.getBoolean("ifjizhu", false);
                cb_jzpsw.setChecked(ifSavePassword);
            }
        }


    }

    /**
     * Does anything only when external storage reports mounted, then looks for the app's databases
     * folder and logs. It returns nothing and changes no state; the second message prints whenever
     * the folder exists.
     */
    public void isExitdbfile() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String path = "/data/data/com.renmefen.wyd/databases/";
            File file = new File(path);
            if (!file.exists()) {
                System.out.println("【文件夹databases】===不存在");
            } else {
                String dbpath = "/data/data/com.renmefen.wyd/databases/wyd.db";
                File f = new File(dbpath);
                f.exists();
                System.out.println("【文件wyd.db】===存在");
            }
        }
    }

    /**
     * 开启监听来电服务
     */
    private void startTelListenService() {
        System.out.println("开启监听====================intent登陆页面" + intent);
        // A fresh intent replaces the static one on every creation; startService on an already
        // running service sends another start request rather than creating a second instance.
        intent = new Intent(this, TelListenService.class);
        startService(intent);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Both fields are trimmed first, so input made only of spaces counts as empty and
                // no request is sent.
                if (edt_login_name.getText().toString().trim().equals("")
                        || edt_login_pass.getText().toString().trim().equals("")) {
                    Util.showToast(LoginActivity.this, "用户名或密码不能为空");
                    return;
                } else {
                    // 调用登录权限验证接口
                    loginTask();
                }
                break;
            // The flag is taken from the checkbox state after the click; onCreate also sets it
            // directly when it restores the checkbox from preferences.
            case R.id.cb_jzpsw:
                if (cb_jzpsw.isChecked()) {
                    ifSavePassword = true;
                } else {
                    ifSavePassword = false;
                }
                break;
            // Both links finish this activity, so coming back to login needs a new LoginActivity.
            case R.id.tv_reset_pws:
                Intent intentw = new Intent();
                intentw.setClass(this, ResetPassword.class);
                startActivity(intentw);
                finish();
                break;
            case R.id.tv_apply_for:
                // 申请免费账号
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, ApplyForActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }


    // * 检查用户登录权限（登陆接口实现）
    private void loginTask() {
        // onPreExecute shows the progress layout on the UI thread, doInBackground makes the
        // blocking call, and onPostExecute hides the layout again on every outcome.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                layout_progress.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... params) {
                return PackageParameter();
            }

            @Override
            protected void onPostExecute(String jsondata) {
                int ret;
                String userid = null;
                String ischeck = null;
                // A null or empty reply becomes code 23, the network-failure message.
                if (jsondata == null || ((jsondata.equals("")))) {
                    ret = 23;
                } else {
                    Bundle bundle = parseSearchDataList(jsondata);
                    String strState = bundle.getString("state");
                    ischeck = bundle.getString("ischeck");
                    userid = bundle.getString("userid");
                    System.out.println("【登录成功后解析userid的值为======---】"+userid);
                    // If parsing failed before state was stored, ret is 0 and falls to the default
                    // failure toast.
                    if (strState == null) {
                        ret = 0;
                    } else {
                        ret = Integer.parseInt(strState);
                    }
                }
                // default is written before case 23, but Java matches the case labels first, so 23
                // still gets its own network message.
                switch (ret) {
                    case 1:// 1：登录成功
                        StatService.onEvent(LoginActivity.this, "login_success","pass", 1);
                        String name = edt_login_name.getText().toString().trim();
                        String pwd = edt_login_pass.getText().toString().trim();
                        SharedPreferences settings = getSharedPreferences(
                                "wydlogin", Context.MODE_PRIVATE);
                        // With the box unchecked, the name is still saved but the password is
                        // blanked, so later launches fill only the account.
                        if (ifSavePassword) {
                            settings.edit()
                                    .putString("name", name)
                                    .putString("pwd", pwd)
                                    .putBoolean("ifjizhu", true)
                                    .commit();
                        } else {
                            settings.edit().putString("name", name)
                                    .putString("pwd", "")
                                    .putBoolean("ifjizhu", false).commit();
                        }
                        layout_progress.setVisibility(View.GONE);
                        // 跳转主页面封装用户信息
                        // 登录成功以后，这里替换活取到的用户带回来的userid 保存到本地(注意不需要去活人输入了命名时登录账户，直接保存到缓存)
                        request_userid = edt_login_name.getText().toString().trim();
                        // Both branches store the server's userid: the else branch runs only when
                        // it equals the typed text. For example, typed "abc" with reply userid
                        // "abc" stores "abc". If the reply had no userid, null is stored.
                        if (!request_userid.equals(userid)) {
                            Util.UserAccount = userid;
                            mainApp.setUserid(userid);
                            settings.edit().
                                    putString("userid", userid).commit();
                        } else {
                            Util.UserAccount = request_userid;
                            mainApp.setUserid(request_userid);
                            settings.edit()
                                    .putString("userid", request_userid).commit();
                        }


                        // 用户名称（真实名,公司／个体营业执照）:
                        Toast toast = Toast.makeText(getApplicationContext(),
                                "您好," + Util.merchant_name, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        /*
                         * 给每个登录账号一个唯一的uid的数字标识，保存在本地sharePreference上边 以后根据这个为依据操作
						 */
                        SharedPreferences sp = getSharedPreferences("wyduid",
                                Context.MODE_PRIVATE);
                        // The uid lives in its own "wyduid" file and is created only when empty,
                        // so it is reused for every later login on this install, whichever account
                        // logs in.
                        String uid = sp.getString("uid", "");
                        System.out.println("【01=############################==uid==】"
                                + uid);
                        if (uid.equals("")) {

                            // Built from the name, the epoch milliseconds and a number from 1000
                            // to 10000. random() in [0,1) times 9 plus 1 gives [1,10), and times
                            // 1000 gives [1000,10000); for example, 0.5 gives 5.5 × 1000 = 5500
                            // after rounding.
                            uid = name + System.currentTimeMillis() + ""
                                    + Math.round((Math.random() * 9 + 1) * 1000);
                            sp.edit().putString("uid", uid).commit();
                        }
                        Util.uid = uid;
                        System.out.println("【04=############################Util.uid======】"
                                + Util.uid);
                        mainApp.setAppid(uid);
                        Intent intent = new Intent();
                        System.out.println("【引导操作播放111111】---------------"
                                + isFirstScan);
                        // An ischeck of "0" sends the user to the completion screen, which
                        // receives isFirstScan because the guide flag is not cleared on this path.
                        if (ischeck.equals("0")) {
                            System.out.println("【取值ischeck---------账户未完善AAA------】"
                                    + ischeck);
                            // 跳转完善界面
                            System.out.println("【引导操作播放222222】---------------"
                                    + isFirstScan);
                            intent.setClass(LoginActivity.this,
                                    Improve_Registration.class);
                            intent.putExtra("isFirstScan", isFirstScan);
                            startActivity(intent);
                            finish();
                        } else {
                            System.out.println("【取值ischeck---------账户已经完善BBB------】"
                                    + ischeck);
                            if (isFirstScan) {
                                System.out
                                        .println("【引导操作播放AAA】---------------"
                                                + isFirstScan);
                                // Written to the same "wydlogin" file that onCreate read the flag
                                // from, so the guide opens only once after a completed account
                                // logs in.
                                settings.edit()
                                        .putBoolean("isFirstScan", false).commit();
                                Intent intent1 = new Intent(LoginActivity.this,
                                        GuidImgOne.class);
                                startActivity(intent1);
                                finish();
                            } else {
                                System.out
                                        .println("【引导操作播放BBB】---------------"
                                                + isFirstScan);
                                Intent intent1 = new Intent(LoginActivity.this,
                                        SlidingActivity.class);
                                startActivity(intent1);
                                finish();
                            }
                        }
                        break;
                    // Codes 6, 7 and 8 only hide the progress layout and show their message,
                    // leaving the form as typed for another try.
                    case 6:// 6：不存在该用户；
                        layout_progress.setVisibility(View.GONE);
                        Util.showToast(LoginActivity.this, "该用户不存在");
                        break;
                    case 7:
                        // 7：密码错误；
                        layout_progress.setVisibility(View.GONE);
                        Util.showToast(LoginActivity.this, "密码错误");
                        break;
                    case 8:
                        // 8：该账号已过期
                        layout_progress.setVisibility(View.GONE);
                        Util.showToast(LoginActivity.this, "该账号已过期");
                        break;
                    default:
                        StatService.onEvent(LoginActivity.this, "login_fail", "pass",1);
                        layout_progress.setVisibility(View.GONE);
                        Util.showToast(LoginActivity.this, "登录失败，请稍后重试");
                        break;
                    case 23:
                        StatService.onEvent(LoginActivity.this, "login_fail", "pass", 1);
                        layout_progress.setVisibility(View.GONE);
                        Util.showToast(LoginActivity.this,
                                "网络连接失败，请稍后重试");
                        break;

                }
            }

        }.execute();
    }

    /**
     * 打包登录入参并请求登录接口
     *
     * @return 登录接口返回的json数据
     */
    private String PackageParameter() {
        // 包装请求入参
        ArrayList<PropertyInfo> proInfoList = new ArrayList<PropertyInfo>();
        // The field text is read here on the background thread. If DES throws, the exception is
        // only logged, and any value not yet encrypted is sent as trimmed plain text.
        String userid = edt_login_name.getText().toString().trim();
        password = edt_login_pass.getText().toString().trim();
        try {
            userid = DES.encryptDES(userid);
            password =DES.encryptDES(password);
        } catch (Exception e) {

            e.printStackTrace();
        }
        // The property names "userid" and "pwd" are the parameter names the login service
        // receives, in this order.
        PropertyInfo proInfo = new PropertyInfo();
        proInfo.setName("userid");
        proInfo.setValue(userid);
        proInfoList.add(proInfo);
        PropertyInfo proInfo1 = new PropertyInfo();
        proInfo1.setName("pwd");
        proInfo1.setValue(password);
        proInfoList.add(proInfo1);


        // 调试模式下的假登录数据
        final String json2 = "{'state':1,'data':[{'merchant_name':'商户13800000000','true_name':'试用商户13800000000','phone':'13800000000','position':null,'type':'1','userid':'13800000000','ischeck':'1','source':'2'}]}";
        String jsondata = null;
        // With Util.debug set, no request is made. The fixed reply has state 1 and ischeck "1", so
        // it skips the completion screen and goes to the guide or the main screen.
        if (Util.debug) {
            jsondata = json2;
        } else {
            // Whatever connectWYD returns is logged and passed on unchanged; onPostExecute treats
            // null or empty as a network failure.
            jsondata = ConnectWebservice2.getInStance().connectWYD(
                    Util.second_level_sys, Util.third_level_Sys,
                    Util.login_url, proInfoList);
        }


        System.out.println("【用户登录】"
                + "登录jsondata==========" + jsondata);
        return jsondata;

    }

    /**
     * Reads state, then only the first element of "data", storing each field in the Bundle as a
     * string. A JSON null, such as position, comes back as the text "null". Any JSON error is
     * logged and the partly filled Bundle is returned, so keys after the failing one are absent.
     */
    private Bundle parseSearchDataList(String jsondata) {
        Bundle bundle = new Bundle();
        try {
            // 创建根节点的json对象
            JSONObject jsonObject = new JSONObject(jsondata);
            // state is read with getString, so a numeric 1 in the reply becomes "1" for the
            // parseInt in onPostExecute.
            String state = jsonObject.getString("state");
            bundle.putString("state", state);
            if (jsonObject.has("data")) {
                JSONArray jsonArr = jsonObject.getJSONArray("data");
                JSONObject obj = jsonArr.getJSONObject(0);
                bundle.putString("merchant_name", obj.getString("merchant_name"));
                bundle.putString("true_name", obj.getString("true_name"));
                bundle.putString("phone", obj.getString("phone"));
                bundle.putString("position", obj.getString("position"));
                bundle.putString("type", obj.getString("type"));
                bundle.putString("userid", obj.getString("userid"));
                bundle.putString("ischeck", obj.getString("ischeck"));
                bundle.putString("source", obj.getString("source"));
            /* 商家名称以及真实信息 */
                Util.merchant_name = obj.getString("merchant_name");
                Util.UserName = obj.getString("true_name");
                mainApp.setUserName(obj.getString("true_name"));
                mainApp.setMerchant_name(obj.getString("merchant_name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /*
	百度统计相关
	*/
    @Override
    public void onResume() {
        // StatService is told when this screen resumes and pauses, so the analytics side can pair
        // the two calls for this activity.
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        StatService.onPause(this);
        super.onPause();
    }
}
