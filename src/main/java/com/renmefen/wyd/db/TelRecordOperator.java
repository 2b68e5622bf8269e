/*
 * Stores and reads call records in the local SQLite table Tbl_app_tel. Each method opens the
 * shared database through DatabaseManager.getInstance().openDatabase() and calls closeDatabase()
 * in a finally block, so every open is matched by a close, even when an exception is thrown. Rows
 * are copied into maps keyed by the column names Tel_ID, Uid, Type, Tel_From, Tel_To, Tel_Time and
 * Tel_long; Status is written but never copied out. A new record gets Status 1, updateStatus sets
 * it to 2, and selectTelRecordByStatus filters on that value. The list queries return null, not an
 * empty list, both when no row matches and on error.
 */
package com.renmefen.wyd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelRecordOperator {
	@SuppressWarnings("unused")
	private DBManager dbManager;

	/**
	 * Builds a DBManager from the given context and keeps it in dbManager; the methods below reach
	 * the database through the DatabaseManager singleton instead.
	 */
	public TelRecordOperator(Context context) {
		dbManager = new DBManager(context);
	}

	/* 插入本地通话记录 */
	public Map<String, Object> insertTelRecord(String uid, String type,
			String tel_from, String tel_to, String tel_time, String tel_long) {

		Map<String, Object> map = null;
		Cursor cursor = null;
		SQLiteDatabase dataBase = DatabaseManager.getInstance()
				.openDatabase();;

		try {
			// The insert and the read-back share one transaction. endTransaction in the finally
			// block rolls both back unless setTransactionSuccessful was reached.
			dataBase.beginTransaction();
			
			ContentValues cv = new ContentValues();
			cv.put("Uid", uid);
			cv.put("Type", type);
			cv.put("Tel_From", tel_from);
			cv.put("Tel_To", tel_to);
			cv.put("Tel_Time", tel_time);
			cv.put("Tel_long", tel_long);
			// Status 1 marks a freshly inserted record; updateStatus later moves it to 2.
			cv.put("Status", 1);

			System.out.println("222================【来电插入本地库】" + tel_to);
			dataBase.insert("Tbl_app_tel", null, cv);

			// The row with the highest Tel_ID is taken as the one just inserted. This gives the
			// caller the Tel_ID value the table assigned.
			cursor =dataBase.rawQuery("select * from Tbl_app_tel order by Tel_ID DESC",null);
			// If the cursor is empty, moveToFirst returns false and the getString calls below
			// throw. That exception is caught, and the method returns null.
			cursor.moveToFirst();
			map = new HashMap<String, Object>();
			map.put("Tel_ID", cursor.getString(cursor.getColumnIndex("Tel_ID")));
			map.put("Uid", cursor.getString(cursor.getColumnIndex("Uid")));
			map.put("Type", cursor.getString(cursor.getColumnIndex("Type")));
			map.put("Tel_From",cursor.getString(cursor.getColumnIndex("Tel_From")));
			map.put("Tel_To", cursor.getString(cursor.getColumnIndex("Tel_To")));
			map.put("Tel_Time",cursor.getString(cursor.getColumnIndex("Tel_Time")));
			map.put("Tel_long",cursor.getString(cursor.getColumnIndex("Tel_long")));
			System.out.println("【【db】】来电监听===获取插入的本地通话记录===="+ cursor.getString((cursor.getColumnIndex("Tel_To"))));
			// This is reached only when the insert and every read succeeded. Any earlier exception
			// skips it, so the inserted row is rolled back as well.
			dataBase.setTransactionSuccessful();

		} catch (Exception e) {
			// A null map tells the caller that the record was not stored.
			map = null;
			e.printStackTrace();
		} finally {
			dataBase.endTransaction();
			if (cursor != null) {
				cursor.close();
			}
			DatabaseManager.getInstance().closeDatabase();

		}
		return map;
	}

	/* 修改Status为2 */
	public boolean updateStatus(String tel_id) {
        SQLiteDatabase dataBase = DatabaseManager.getInstance()
                .openDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("Status", 2);
            // Returns true whenever no exception is thrown, including when no row has that Tel_ID,
            // since the affected-row count is not read.
            dataBase.update("Tbl_app_tel", cv, "Tel_ID=?", new String[]{tel_id});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return true;
	}

	/* 根据userid，tel 查询本地通话记录 */
	public List<Map<String, String>> selectTelRecord(String userid, String tel) {
		System.out
				.println("根据账号，号码查询===本地数据库通话记录==========userid--->" + userid
						+ "tel--->" + tel);
		SQLiteDatabase dataBase = DatabaseManager.getInstance()
				.openDatabase();;
		Cursor cursor = null;
		List<Map<String, String>> telList = new ArrayList<Map<String, String>>();
		// Matches rows where Tel_From equals userid and Tel_To equals tel, ordered by Tel_Time
		// descending.
		String sql = "select * from Tbl_app_tel where Tel_From =? and Tel_To=? order by Tel_Time DESC";
		try {
			// String.valueOf turns a null argument into the text "null", so a null userid matches
			// rows whose Tel_From is the string "null".
			cursor = dataBase.rawQuery(sql, new String[]{String.valueOf(userid), String.valueOf(tel)});
			int i = cursor.getCount();

			// No matching rows gives null rather than an empty list, so callers must check for
			// null.
			if (i == 0) {
				return null;
			} else {
				// The cursor starts before the first row, so moveToNext visits each row exactly
				// once.
				while (cursor.moveToNext()) {
					Map<String, String> map = new HashMap<String, String>();

					map.put("Tel_ID",cursor.getString(cursor.getColumnIndex("Tel_ID")));
					map.put("Uid", cursor.getString(cursor.getColumnIndex("Uid")));
					map.put("Type",cursor.getString(cursor.getColumnIndex("Type")));
					map.put("Tel_From", cursor.getString(cursor.getColumnIndex("Tel_From")));
					map.put("Tel_To", cursor.getString(cursor.getColumnIndex("Tel_To")));
					map.put("Tel_Time",cursor.getString(cursor.getColumnIndex("Tel_Time")));
					map.put("Tel_long",cursor.getString(cursor.getColumnIndex("Tel_long")));

					telList.add(map);
				}
				System.out.println("[本地通话记录list======]" + telList);
				return telList;
			}

		} catch (Exception e) {
			// Errors are logged and return null, the same result as an empty match.
			Log.i("TAG", "error" + e.toString());
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DatabaseManager.getInstance().closeDatabase();

		}
	}

	/* 查询本地通话记录 */
	public List<Map<String, String>> selectTelRecordList() {
		SQLiteDatabase dataBase = DatabaseManager.getInstance()
				.openDatabase();
		Cursor cursor = null;
		List<Map<String, String>> telList = new ArrayList<Map<String, String>>();
		// With no WHERE or ORDER BY, every row comes back in whatever order SQLite returns.
		String sql = "select * from Tbl_app_tel ";
		try {
			cursor = dataBase.rawQuery(sql, null);
			int i = cursor.getCount();

			// An empty table also yields null here.
			if (i == 0) {
				return null;
			} else {
				while (cursor.moveToNext()) {
					Map<String, String> map = new HashMap<String, String>();

					map.put("Tel_ID",cursor.getString(cursor.getColumnIndex("Tel_ID")));
					map.put("Uid", cursor.getString(cursor.getColumnIndex("Uid")));
					map.put("Type",cursor.getString(cursor.getColumnIndex("Type")));
					map.put("Tel_From", cursor.getString(cursor.getColumnIndex("Tel_From")));
					map.put("Tel_To", cursor.getString(cursor.getColumnIndex("Tel_To")));
					map.put("Tel_Time",cursor.getString(cursor.getColumnIndex("Tel_Time")));
					map.put("Tel_long",cursor.getString(cursor.getColumnIndex("Tel_long")));

					telList.add(map);
				}
				return telList;
			}

		} catch (Exception e) {
			Log.i("TAG", "error" + e.toString());
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DatabaseManager.getInstance().closeDatabase();

		}
	}

	/* 删除本地通话记录 */
	public boolean deleteTelRecord(String userid, String tel) {
		SQLiteDatabase dataBase = DatabaseManager.getInstance()
				.openDatabase();
        try {
            // The two values are bound as arguments. The call succeeds even when no row matches,
            // so true only means no exception was thrown.
            dataBase.execSQL("delete from Tbl_app_tel where Tel_From =? and Tel_To=?",
                    new Object[]{String.valueOf(userid), String.valueOf(tel)});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
	}

	/* 根据拨打状态查询 */
	public List<Map<String, String>> selectTelRecordByStatus(int status) {
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        List<Map<String, String>> telList = new ArrayList<Map<String, String>>();
        // The status number is placed inside quotes in the SQL text; for example, status 2 builds
        // "where Status ='2'".
        String sql = "select * from Tbl_app_tel where Status ='" + status
                + "'";
        try {
            cursor = dataBase.rawQuery(sql, null);
            int i = cursor.getCount();
            // No row with that status gives null.
            if (i == 0) {
                return null;
            } else {
                while (cursor.moveToNext()) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("Tel_ID", cursor.getString(cursor.getColumnIndex("Tel_ID")));
                    map.put("Uid", cursor.getString(cursor.getColumnIndex("Uid")));
                    map.put("Type", cursor.getString(cursor.getColumnIndex("Type")));
                    map.put("Tel_From", cursor.getString(cursor.getColumnIndex("Tel_From")));
                    map.put("Tel_To", cursor.getString(cursor.getColumnIndex("Tel_To")));
                    map.put("Tel_Time", cursor.getString(cursor.getColumnIndex("Tel_Time")));
                    map.put("Tel_long", cursor.getString(cursor.getColumnIndex("Tel_long")));
                    telList.add(map);
                }
                return telList;
            }

        } catch (Exception e) {
            Log.i("TAG", "error" + e.toString());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The cursor is closed before the shared database is released.
            DatabaseManager.getInstance().closeDatabase();

        }
	}


}
