/*
 * Startup screen that loads the saved contact-sync settings into static fields of Util, then sends
 * the user to the guide on first run or to login otherwise, passing on any "from" extra to login.
 * After routing, it copies a database file bundled under the assets "db" folder into the app's
 * databases folder when no copy exists yet. Resume and pause are reported to the statistics
 * service.
 */
package com.renmefen.wyd.activity.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.renmefen.wyd.R;
import com.renmefen.wyd.activity.login.LoginActivity;
import com.renmefen.wyd.activity.system.GuideActivity;
import com.renmefen.wyd.util.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WelcomeActivity extends Activity {
	ImageView splash_01,splash;
	SharedPreferences sp;
	/**
	 * Hold the sync settings read in initSyncData; they are also copied into Util so other screens
	 * see them.
	 */
	private boolean bolSync=false;
	private String valueSync;
	private boolean isFirstIn=false;
	/**
	 * Origin tag forwarded to LoginActivity; replaced by the launching intent's "from" extra when
	 * one is present.
	 */
	private String from = "start";
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		splash = (ImageView) findViewById(R.id.splash);
		sp = getSharedPreferences("SyncContactsSet", Context.MODE_PRIVATE);
		
		// Must run after sp is assigned, since initSyncData reads from it.
		initSyncData();
		SharedPreferences preferences = getSharedPreferences("wyd_firstin",
				WelcomeActivity.MODE_PRIVATE);
		// Defaults to true, so a fresh install always goes to the guide. GuideActivity sets the
		// flag to false.
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		//判断是否是从电话挂断页面回来
		Intent it = this.getIntent();
		if(it!=null&&it.hasExtra("from")){
			from = it.getStringExtra("from");
			System.out.println("【##01==欢迎页面接收到的from】---------------"+from);
		}
		// Only the login route forwards the from tag; the guide is started with no extras.
		if (isFirstIn) {
			System.out.println("【来自电话挂断==引导页AA】---------------"+isFirstIn);
			Intent intent = new Intent(WelcomeActivity.this,
					GuideActivity.class);
			startActivity(intent);
			finish();
		} else {
			System.out.println("【来自电话挂断==引导页BB】---------------"+isFirstIn);
			Intent intent = new Intent(WelcomeActivity.this,
					LoginActivity.class);
			intent.putExtra("from", from);
			startActivity(intent);
			finish();
		}
		
		// finish() does not end onCreate, so this copy still runs on the main thread after the
		// next screen has been requested; its result is not checked here.
		copyDatabaseFromAssets("wyd.db");
	}
	/**
	 * Same route as the non-first-run branch of onCreate; finish() removes this screen so Back
	 * does not return to it.
	 */
	protected void goHome() {
		System.out.println("【引导页BB】---------------"+isFirstIn);
		Intent mainIntent = new Intent(this, LoginActivity.class);
		mainIntent.putExtra("from", from);
		startActivity(mainIntent);
		finish();
	}
	protected void goGuide(){
		Intent mainIntent = new Intent(this, GuideActivity.class);
		startActivity(mainIntent);
		finish();
	}
	//初始化同步通讯录数据
	private void initSyncData()
	{
		// The current Util values serve as defaults, so with nothing saved Util keeps its values,
		// and with saved ones they replace them.
		bolSync=sp.getBoolean("bolsync", Util.blSync);
		valueSync=sp.getString("valueSync", Util.ValueSync);
		Util.blSync=bolSync;
		Util.ValueSync=valueSync;
	}
	
	/**
	 * Returns true when the file already exists or was copied, false when the folder cannot be
	 * made or the copy throws; on a throw the partial file is deleted so the next start tries
	 * again.
	 */
	private boolean copyDatabaseFromAssets(String dbname)
	{
		boolean rlt = true;
		String DB_PATH = "/data/data/com.renmefen.wyd/databases/";
		String DB_NAME = dbname;
		String ASSETS_PATH = "db";
		
		// Only existence is checked, so an existing copy is never replaced by the asset.
		if (!(new File(DB_PATH + DB_NAME).exists()))
		{
			System.out.println("db不存在======================");
	        File f = new File(DB_PATH);
	        
	        // 如果文件夹不存在，则先创建文件夹
	        if (!f.exists())
	        {
	        	boolean blResult = f.mkdirs();
	        	if(blResult == false)
	        	{
	        		return false;
	        	}
	        }
	        try
	        {
	        	// assets 资源管理器
	            AssetManager am = getResources().getAssets();
	            // 创建文件输出流，建立一个空文件
	            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(DB_PATH + DB_NAME));
	            // 将assets文件下的数据库文件，写入到上述空文件里
	            CreateFromRawDbFiles(am, ASSETS_PATH + "/" + DB_NAME, bos);
	            // 冲刷输出流，关闭输出流
	            bos.flush();
	            bos.close();
	            rlt = true;
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	            new File(DB_PATH + DB_NAME).delete();
	            rlt = false;
	        }
		}
		return rlt;
	}
	/**
	 * Streams the named asset into bos; the caller keeps ownership of bos and closes it, while
	 * this method closes only the asset stream.
	 */
	private void CreateFromRawDbFiles(AssetManager am, String assetspath,
			BufferedOutputStream bos) throws IOException {
		// 打开 assets 文件夹下的数据库文件
		InputStream inputFile = am.open(assetspath);
		// The asset is read until its end, as one read may return fewer bytes than it holds, and
		// only the byte count actually read is written each time.
		byte[] buffer = new byte[8192];
		// 根据buf读取文件里的数据
		int len;
		while ((len = inputFile.read(buffer)) != -1) {
			bos.write(buffer,0, len);
		}
		bos.flush();
		inputFile.close();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reported in pairs with the onPause call for page statistics.
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
}
