/*
 * Shows the free-trial application notes screen, with a back row and an apply button that opens
 * FreeUserApply. onCreate inflates the layout, then findView fetches the views and sets the title
 * text, then setOnClick attaches the handlers. Because of that order, the handlers always see
 * non-null views. The class also holds a parser that turns a JSON application response into a
 * Bundle.
 */
package com.renmefen.wyd.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.renmefen.decorview.test.FreeUserApply;
import com.renmefen.wyd.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 免费试用申请说明
 *
 * */

public class ApplyForActivity extends Activity{


    private TextView btn_apply,title_name;
    private ImageView imageview_back;
    private LinearLayout layout_progress,ll_back;
    private String strName = "",strPsw = "",strAddr = "", strEnddate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_userapply);
        findView();
        setOnClick();



    }

    private void setOnClick() {
        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ApplyForActivity.this.onBackPressed();
            }
        });

        btn_apply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(ApplyForActivity.this,FreeUserApply.class);
                startActivity(intent);
                // finish removes this screen after starting the form, so pressing back there does
                // not return to these notes.
                finish();

            }
        });


    }

    private void findView() {

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        imageview_back = (ImageView) findViewById(R.id.imageview_back);
        btn_apply = (TextView) findViewById(R.id.btn_apply);
        title_name = (TextView) findViewById(R.id.title_name);
        // The title view must be found before its text is set; the text comes from code, not from
        // the layout.
        title_name.setText("免费试用申请说明");
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);

    }

//解析申请 【申请】
    protected Bundle praseApplyInfoJsonData(String jsondata) {
        System.out.println("解析申请json---"+jsondata);
        // The bundle is created before parsing starts, so whatever keys were added before a
        // failure are still returned.
        Bundle bundle = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            // The value read here is discarded. Its only effect is to throw when "state" is
            // absent, which skips to the catch and returns an empty bundle.
            jsonObject.getString("state");
            String state = "1";
            bundle.putString("state", state);
            // Each data key is copied only when present, and absent keys are simply missing from
            // the bundle. For example, {"state":"0","data":{"userid":"u1","pwd":"p"}} yields state
            // "1", userid "u1" and pwd "p", with no addr or enddate.
            if(jsonObject.has("data")){
                // getJSONObject throws if "data" is not an object, and then only state is left in
                // the bundle.
                JSONObject dataObject = jsonObject.getJSONObject("data");
                if(dataObject.has("userid")){
                    String userid = dataObject.getString("userid");
                    bundle.putString("userid", userid);
                }

                if(dataObject.has("pwd")){
                    String pwd = dataObject.getString("pwd");
                    bundle.putString("pwd", pwd);
                }
                if(dataObject.has("addr")){
                    String addr = dataObject.getString("addr");
                    bundle.putString("addr", addr);
                }
                if(dataObject.has("enddate")){
                    String enddate = dataObject.getString("enddate");
                    bundle.putString("enddate", enddate);
                }
            }
        } catch (JSONException e) {
            // Parse errors are printed and swallowed; the caller gets the keys added before the
            // failure.
            e.printStackTrace();
        }

        System.out.println("解析申请【结果】bundle---"+bundle);
        return bundle;
    }



    @Override
    public void onResume() {

        // Paired with the call in onPause so the analytics service records this screen's visible
        // period.
        StatService.onResume(this);
        super.onResume();

    }

    @Override
    public void onPause() {

        StatService.onPause(this);
        super.onPause();

    }

}
