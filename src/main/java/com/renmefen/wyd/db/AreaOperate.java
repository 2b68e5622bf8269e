/*
 * Looks up and inserts rows of Tbl_app_area, which maps phone-number ranges to an owner name and a
 * province flag. Each method borrows the database from the shared DatabaseManager and hands it
 * back in finally, so every open is matched by a close, including on error.
 */
package com.renmefen.wyd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AreaOperate {
	private DBManager dbManager;
	public AreaOperate(Context context)
	{
		dbManager=new DBManager(context);
	}
	/*------------------  通过手机号码查询归属地名称和分组     -----------------------*/
	public Map<String, Object> selectAreaByNumber(String number)
	{
		SQLiteDatabase db=DatabaseManager.getInstance().openDatabase();
		Cursor cursor=null;
		Map<String, Object> maps=null;
		try {
			System.out.println("根据号码查询归属地number=========="+number);
			System.out.println("number======="+number);
	        // The number is bound twice, so a row matches when STARTNUM <= number <= ENDNUM; if
	        // several ranges match, only the first row returned is used.
	        String sql = "select * from Tbl_app_area where STARTNUM <=? and ENDNUM >=?";
	        cursor=db.rawQuery(sql, new String[]{ number, number });
	        System.out.println("number2222======="+number);
	        int count=cursor.getCount();
	        if(count==0)
	        {
	        	// This return still runs finally, so cursor and database are released; null means
	        	// no matching range or an error.
	        	return null;
	        }else	        
	        {
	        	cursor.moveToFirst();	        	
	        	maps=new HashMap<String, Object>();
	        	maps.put("OwnerShip_Name", cursor.getString(cursor.getColumnIndex("OwnerShip_Name")));
	        	maps.put("PROVINCE_FLAG", cursor.getString(cursor.getColumnIndex("PROVINCE_FLAG")));
	        	System.out.println("selectAreaByNumber======"+cursor.getString(cursor.getColumnIndex("OwnerShip_Name")));
	        }
		}catch (Exception e) {
			Log.i("TAG", "error"+e.toString());
			return null;
		}finally
		{
			if (cursor!=null) {
				cursor.close();
			}
			DatabaseManager.getInstance().closeDatabase();
		}
		return maps;
	 }
	
	
	/**
	 * True means the insert call returned without throwing; the row id returned by insert is not
	 * checked.
	 */
	public boolean insertArea(String ownerShip_name,String startnum,String endnum,String province_name)
	{
		boolean bl=false;
		SQLiteDatabase db=DatabaseManager.getInstance().openDatabase();		
		try
		{
			ContentValues values = new ContentValues();
			values.put("OwnerShip_Name", ownerShip_name);
			values.put("STARTNUM", startnum);
			values.put("ENDNUM", endnum);
			values.put("PROVINCE_FLAG", province_name);
			db.insert("Tbl_app_area", null, values);
			bl=true;
		}catch (Exception e) {
			e.printStackTrace();
			bl=false;
		}finally
		{
			DatabaseManager.getInstance().closeDatabase();
		}
		return bl;
	}
}
