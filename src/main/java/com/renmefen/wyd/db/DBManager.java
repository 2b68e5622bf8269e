/*
 * Opens the app's SQLite file directly at a fixed databases path instead of through the helper's
 * usual open path, and hands readable requests to the same code. onCreate and onUpgrade are empty,
 * so the tables must already exist in that file.
 */
package com.renmefen.wyd.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class DBManager extends SQLiteOpenHelper {

	
    /**
     * Ignores the supplied factory (always passes null) and does not register with
     * DatabaseManager.
     */
    public DBManager(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
    	super(context,name,null,version);
    }

	public DBManager(Context context) {
		super(context, DBNAME, null, VERSION);
		// Registers this helper with the DatabaseManager singleton, which MsgOperate opens and
		// closes through.
		DatabaseManager.initializeInstance(this);
	}

	// 版本号
	public static final int VERSION = 1;
	// 数据库名称
	private static final String DBNAME = "wyd.db";
	// 对表的操作
	@Override
	public void onCreate(SQLiteDatabase db) {


	}

	//有版本更新时调用
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	 

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase wyd_db = null;
		String DB_PATH = "/data/data/com.renmefen.wyd/databases/";
		File f = new File(DB_PATH);
		// If the directory is missing, nothing is opened and null is returned.
		if(!f.exists()){
			System.out.println("-----======================数据库不存在");
		}else{
			//加载数据库
			wyd_db = SQLiteDatabase.openOrCreateDatabase(DB_PATH+DBNAME, null);
			if(wyd_db == null){
				DB_PATH = "/data/data/com.renmefen.wyd/databases/";
				wyd_db =SQLiteDatabase.openOrCreateDatabase(DB_PATH+DBNAME, null);
				if(wyd_db == null){
					// Falls back to the helper's standard open only when both direct opens yield
					// null.
					return super.getReadableDatabase();
				}
			}	
		}
		return wyd_db;
	}
	
	 @Override
	 public synchronized SQLiteDatabase getReadableDatabase() {
		 // Readers get the same handle as writers.
		 return getWritableDatabase();
	 }


}
