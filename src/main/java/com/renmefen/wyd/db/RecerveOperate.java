/*
 * Reads and writes rows of the SQLite table Tbl_app_Recerve and hands them back as maps keyed by
 * column name. Each method gets the database from the DatabaseManager singleton and calls
 * closeDatabase in its finally block, so every openDatabase is paired with a close even when the
 * method returns early or throws inside the try. Errors are caught and turned into null for
 * queries and false for updates and the delete, and queries that match no rows also return null
 * rather than an empty collection. The insert and updateRecerve methods run their write and
 * read-back in one transaction. Status is set to 1 by the insert and most updates and to 2 by
 * updateStatus, and selectReserveRecordByStatus filters on it.
 */
package com.renmefen.wyd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecerveOperate {
	private DBManager dbManager;
    /**
     * Operator_Time is stored as zero-padded year-month-day hour:minute:second text, so sorting
     * the strings in descending order also puts the newest operation first.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	

	public RecerveOperate(Context context){
		dbManager = new DBManager(context);
	}

	/**
	 * Returns only Recerve_Time and Box_Name from the most recently operated row for this Link_ID,
	 * or null when nothing matches or the query fails.
	 */
	public Map<String, Object> selectRecerveByLinkId(String Link_ID){
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		 String Sql = "select * from Tbl_app_Recerve where Link_ID =? order by Operator_Time DESC";
		Map<String, Object> record = null;

		try {
			cursor = db.rawQuery(Sql, new String[] { Link_ID });
			int count = cursor.getCount();
			if (count == 0) {
				return null;
			} else {
				// Because the query sorts by Operator_Time descending, the first row is the latest
				// one; any older rows for the same link are ignored.
				cursor.moveToFirst();
				record = new HashMap<String, Object>();
				record.put("Recerve_Time",
						cursor.getString(cursor.getColumnIndex("Recerve_Time")));
				record.put("Box_Name",
						cursor.getString(cursor.getColumnIndex("Box_Name")));
			}

		} catch (Exception e) {
			record = null;
			Log.i("TAG", "error" + e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}
		return record;
	}
	
	/**
	 * Stores a new row with IsCome 0, IsShow 1, Status 1 and the current time as Operator_Time,
	 * then returns its Recerve_ID and the stored fields, or null if any step throws.
	 */
	public Map<String, Object> insertRecerve(String Uid,String Link_ID,String Recerve_Time,String Box_ID,String Box_Name,
			String Remark,String Operator) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		ContentValues values;
		Cursor cursor = null;
		Map<String, Object> record = null;
		try {
			db.beginTransaction();  //手动设置开始事务
			values = new ContentValues();
			values.put("Uid", Uid);
			values.put("Link_ID", Link_ID);
			values.put("Recerve_Time", Recerve_Time);
			values.put("Box_ID", Box_ID);
			values.put("Box_Name", Box_Name);
			values.put("Remark", Remark);
			values.put("IsCome", 0);
			values.put("IsShow", 1);
			values.put("Operator_Time", sdf.format(new Date()));
			values.put("Operator", Operator);
			values.put("Status", 1);
			// insertOrThrow raises on a failed insert, which skips setTransactionSuccessful so the
			// finally block rolls the transaction back.
			db.insertOrThrow("Tbl_app_Recerve", null, values);

			// The read-back takes the row with the highest Recerve_ID as the one just inserted,
			// rather than querying by the insert's returned row id.
			String Sql = "select * from Tbl_app_Recerve order by Recerve_ID DESC";
			cursor = db.rawQuery(Sql, null);
			cursor.moveToFirst();
			record = new HashMap<String, Object>();
			record.put("Recerve_ID",
					cursor.getString(cursor.getColumnIndex("Recerve_ID")));
			record.put("Uid", cursor.getString(cursor.getColumnIndex("Uid")));
			record.put("Link_ID",
					cursor.getString(cursor.getColumnIndex("Link_ID")));
			record.put("Recerve_Time",
					cursor.getString(cursor.getColumnIndex("Recerve_Time")));
			record.put("Box_ID",
					cursor.getString(cursor.getColumnIndex("Box_ID")));
			record.put("Box_Name",
					cursor.getString(cursor.getColumnIndex("Box_Name")));
			record.put("Remark", cursor.getString(cursor.getColumnIndex("Remark")));
			db.setTransactionSuccessful();//调用此方法之前如果调用了setTransactionSuccessful方法，会提交事务，否则回滚事务
		} catch (Exception e) {
			record = null;
			e.printStackTrace();
		} finally {
			// endTransaction commits only if setTransactionSuccessful was reached and otherwise
			// rolls back; it has to run before closeDatabase releases the connection.
			db.endTransaction();    //处理完成
			if (cursor != null)
				cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}
		return record;
	}

	/**
	 * Sets Status to 2 for the given id. The number of rows changed is not checked, so an id that
	 * matches nothing still returns true; false comes only from an exception.
	 */
	public boolean updateStatus(String Recerve_ID) {
		boolean is_update = true;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues values;
		
		try {
			values = new ContentValues();
			values.put("Status", 2);

			db.update("Tbl_app_Recerve", values, "Recerve_ID=?",
					new String[] { Recerve_ID });
		} catch (Exception e) {
			is_update = false;
			e.printStackTrace();
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return is_update;
	}
	
    //按操作人、联系人及显示状态查询
    public List<Map<String, String>> selectReserveRecord(String userid,String Link_ID,String IsShow){
		// Lists the rows for one operator and one link, newest operation first, optionally
		// filtered by IsShow; it returns null both when no rows match and on error, so callers
		// must handle null in both cases.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        String isshow="";
        String[] args = new String[] { userid, Link_ID };
        // The IsShow argument is checked before the try, so a null value throws out of the method
        // instead of yielding null. An empty string leaves the filter off. For example, "1"
        // appends "and IsShow =?" and adds it as the third bound argument.
        if(!IsShow.equals("")){
        	isshow = "and IsShow =?";
        	args = new String[] { userid, Link_ID, IsShow };
        }
		 String sql = "select * from Tbl_app_Recerve where Operator =? and Link_ID=? "+
				 		isshow+" order by Operator_Time DESC";
		 try {
				cursor = db.rawQuery(sql, args);
				int count = cursor.getCount();
				if (count == 0) {
					return null;
				} else {
					// The cursor starts before the first row, so moveToNext visits every row in
					// order, each becoming one map of string column values.
					while (cursor.moveToNext())
							{
						Map<String,String> map=new HashMap<String, String>();
					
	                    map.put("Recerve_ID", cursor.getString(cursor
	                            .getColumnIndex("Recerve_ID")));  
	                    map.put("Link_ID", cursor.getString(cursor
	                            .getColumnIndex("Link_ID")));  
	                    map.put("Recerve_Time", cursor.getString(cursor
	                            .getColumnIndex("Recerve_Time")));  
	                    map.put("Box_ID", cursor.getString(cursor
	                            .getColumnIndex("Box_ID")));
	                    map.put("Box_Name", cursor.getString(cursor
	                            .getColumnIndex("Box_Name")));
	                    map.put("Remark", cursor.getString(cursor
	                            .getColumnIndex("Remark")));
	                    map.put("IsCome", cursor.getString(cursor
	                            .getColumnIndex("IsCome")));
	                    map.put("IsShow", cursor.getString(cursor
	                            .getColumnIndex("IsShow")));
	                    list.add(map);
					}
				}
			} catch (Exception e) {
				list = null;
				Log.i("TAG", "error" + e.toString());
			} finally {
				if (cursor != null)
					cursor.close();
				DatabaseManager.getInstance().closeDatabase();
			}

		 return list;
    }
    
	/**
	 * Stores the given IsCome value and resets Status to 1. As in updateStatus, only an exception
	 * makes it return false.
	 */
	public boolean updateIsCome(String Recerve_ID,String IsCome) {
		boolean is_update = true;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues values;
		
		try {
			values = new ContentValues();
			values.put("IsCome", IsCome);
			values.put("Status", 1);

			db.update("Tbl_app_Recerve", values, "Recerve_ID=?",
					new String[] { Recerve_ID });
		} catch (Exception e) {
			is_update = false;
			e.printStackTrace();
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return is_update;
	}
	
	/**
	 * Stores the given IsShow value and resets Status to 1, either for a single row or for every
	 * row.
	 */
	public boolean updateIsShow(String Recerve_ID,String IsShow) {
		boolean is_update = true;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues values;
		
		try {
			values = new ContentValues();
			values.put("IsShow", IsShow);
			values.put("Status", 1);
			// An empty Recerve_ID selects the branch whose empty where clause gives an UPDATE
			// without WHERE, so every row in the table receives the new IsShow and Status.
			if(Recerve_ID.equals("")){
				db.update("Tbl_app_Recerve", values,"",null);
			}
			else{
				db.update("Tbl_app_Recerve", values, "Recerve_ID=?",
						new String[] { Recerve_ID });
			}
		} catch (Exception e) {
			is_update = false;
			e.printStackTrace();
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return is_update;
	}
	
	/**
	 * Overwrites the time, box and remark of one row, sets Status to 1, and returns the row as
	 * reread inside the same transaction.
	 */
	public Map<String, Object> updateRecerve(String Recerve_ID,String Recerve_Time,
			String Box_ID,String Box_Name,String Remark) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
       
		ContentValues values;
		Cursor cursor = null;
		Map<String, Object> record = null;
		try {
			db.beginTransaction();  //手动设置开始事务
			values = new ContentValues();
			values.put("Recerve_Time", Recerve_Time);
			values.put("Box_ID", Box_ID);
			values.put("Box_Name", Box_Name);
			values.put("Remark", Remark);
			values.put("Status", 1);
			db.update("Tbl_app_Recerve", values, "Recerve_ID=?",
					new String[] { Recerve_ID });

			String Sql = "select * from Tbl_app_Recerve where Recerve_ID=?";
			cursor = db.rawQuery(Sql, new String[] { Recerve_ID });
			// If no row has this Recerve_ID, moveToFirst finds nothing and the following getString
			// throws, so the method returns null and the empty update is rolled back.
			cursor.moveToFirst();
			record = new HashMap<String, Object>();
			record.put("Recerve_ID",
					cursor.getString(cursor.getColumnIndex("Recerve_ID")));
			record.put("Uid", cursor.getString(cursor.getColumnIndex("Uid")));
			record.put("Link_ID",
					cursor.getString(cursor.getColumnIndex("Link_ID")));
			record.put("Recerve_Time",
					cursor.getString(cursor.getColumnIndex("Recerve_Time")));
			record.put("Box_ID",
					cursor.getString(cursor.getColumnIndex("Box_ID")));
			record.put("Box_Name",
					cursor.getString(cursor.getColumnIndex("Box_Name")));
			record.put("Remark", cursor.getString(cursor.getColumnIndex("Remark")));
			db.setTransactionSuccessful();//调用此方法之前如果调用了setTransactionSuccessful方法，会提交事务，否则回滚事务
		} catch (Exception e) {
			record = null;
			e.printStackTrace();
		} finally {
			db.endTransaction();    //处理完成
			if (cursor != null)
				cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}
		return record;
	}
	
	//根据状态不同查询
    public List<Map<String, String>> selectReserveRecordByStatus(int status){
		// Returns every row with the given Status, with Uid included and no ordering applied, or
		// null when there are none or the query fails.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        
		 // The int is written into the SQL as a quoted literal; for example, status 2 produces
		 // "where Status ='2'".
		 String sql = "select * from Tbl_app_Recerve where Status ='" + status+"'";
		 try {
				cursor = db.rawQuery(sql, null);
				int count = cursor.getCount();
				if (count == 0) {
					return null;
				} else {
					while (cursor.moveToNext()){
						Map<String,String> map=new HashMap<String, String>();
						map.put("Uid", cursor.getString(cursor
								.getColumnIndex("Uid")));
	                    map.put("Recerve_ID", cursor.getString(cursor
	                            .getColumnIndex("Recerve_ID")));  
	                    map.put("Link_ID", cursor.getString(cursor
	                            .getColumnIndex("Link_ID")));  
	                    map.put("Recerve_Time", cursor.getString(cursor
	                            .getColumnIndex("Recerve_Time")));  
	                    map.put("Box_ID", cursor.getString(cursor
	                            .getColumnIndex("Box_ID")));
	                    map.put("Box_Name", cursor.getString(cursor
	                            .getColumnIndex("Box_Name")));
	                    map.put("Remark", cursor.getString(cursor
	                            .getColumnIndex("Remark")));
	                    map.put("IsCome", cursor.getString(cursor
	                            .getColumnIndex("IsCome")));
	                    map.put("IsShow", cursor.getString(cursor
	                            .getColumnIndex("IsShow")));
	                    list.add(map);
					}
				}
			} catch (Exception e) {
				list = null;
				Log.i("TAG", "error" + e.toString());
			} finally {
				if (cursor != null)
					cursor.close();
				DatabaseManager.getInstance().closeDatabase();
			}
		 return list;
    }
    /**
     * Deletes every row with this Recerve_ID through a bound argument. It returns true unless
     * execSQL throws, whether or not any row was removed.
     */
    public boolean deleteTelRecord(String Recerve_ID){	
		boolean is_delete = true;	
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {			
	        db.execSQL("delete from Tbl_app_Recerve where Recerve_ID =?", new Object[] { Recerve_ID });
		} catch (Exception e) {
			is_delete = false;
			e.printStackTrace();
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}		

		return is_delete;
	}

}
