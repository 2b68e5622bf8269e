/*
 * Shares one SQLiteDatabase between nested users through a reference count. initializeInstance
 * must run once before getInstance is useful. After that, every openDatabase must be matched by
 * one closeDatabase, and all methods are synchronized on their object.
 */
package com.renmefen.wyd.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库连接管理：所有Operate类共用一个打开计数，0→1时打开数据库，1→0时关闭，嵌套使用时返回同一个数据库
 */
public class DatabaseManager {
	private static DatabaseManager instance;
	private SQLiteOpenHelper mDatabaseHelper;
	private SQLiteDatabase mDatabase;
	private int mOpenCounter;

	// 只在还没有实例时设置（DBManager的构造方法会调用）
	public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
		// Later calls, even with a different helper, keep the first helper.
		if (instance == null) {
			instance = new DatabaseManager();
			instance.mDatabaseHelper = helper;
		}
	}

	/**
	 * Returns null until initializeInstance has run.
	 */
	public static synchronized DatabaseManager getInstance() {
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		// The post-increment compares the old count, so only the 0 → 1 call opens; for example, a
		// second nested open moves the count from 1 to 2 and returns the same database.
		if (mOpenCounter++ == 0) {
			mDatabase = mDatabaseHelper.getWritableDatabase();
		}
		return mDatabase;
	}

	public synchronized void closeDatabase() {
		// The pre-decrement compares the new count, so only the 1 → 0 call closes the database.
		if (--mOpenCounter == 0 && mDatabase != null) {
			mDatabase.close();
		}
	}
}
