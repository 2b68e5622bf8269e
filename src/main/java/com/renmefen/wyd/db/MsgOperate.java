/*
 * Reads and writes rows of Tbl_app_msg, returning them as maps keyed by column name. Constructing
 * a MsgOperate builds a DBManager, which registers the DatabaseManager singleton; every method
 * then obtains the database from that singleton and releases it in a finally block, so opens and
 * closes stay paired. Status is set to 1 on insert and by updateSendType and to 2 by updateStatus,
 * and selectMsgByStatus filters on it. Stored Send_Time is parsed as "yyyy-MM-dd HH:mm:ss", while
 * the date arguments of isadd and newMsgState are millisecond counts.
 */
package com.renmefen.wyd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**  
 * 类描述：操作短信数据表	
 */
public class MsgOperate {

	/**  
	 * 方法描述: 数据库操作类
	 * @param context	
	 */
	public MsgOperate(Context context) {
		// 获得数据库操作helper类对象
		dbManager = new DBManager(context);
	}
	/**  
	 * 方法描述: 插入短信数据
	 * @param @param uid: 用户id
	 * @param @param content: 短信内容
	 * @param @param addr_id: 地址id
	 * @param @param tel_to: 接收人
	 * @param @param send_time: 发送时间
	 * @param @param send_people: 发送人
	 * @param @param sendtype: 发送类型
	 * @param @return	
	 * @return Map<String,Object>	
	 */
	public Map<String,Object> insertMsgRecord(String uid, String content, //保存短信
			String addr_id, String tel_to, String send_time, String send_people,
			String sendtype) {
		// Stays null when a row with the same Send_Time already exists or when any step throws.
		Map<String,Object> record = null;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();//打开数据库
		Cursor cursor = null;
		try {
			// The duplicate check, insert and read-back run in one transaction, so a failure part
			// way leaves nothing inserted.
			db.beginTransaction();//开始事务		
			// Send_Time acts as the duplicate key: any existing match means nothing is inserted.
			cursor = db.rawQuery("select * from Tbl_app_msg where Send_Time = ?", new String[]{String.valueOf(send_time)});
			if(cursor.getCount()==0)
			{
				ContentValues values = new ContentValues();
				values.put("Uid", uid);
				values.put("Content", content);
				values.put("Addr_ID", addr_id);
				values.put("Tel_To", tel_to);
				values.put("Send_Time", send_time);
				values.put("Send_People", send_people);
				values.put("SendType", sendtype);
				// New rows start at status 1; updateStatus later moves them to 2.
				values.put("Status", 1);
				db.insert("Tbl_app_msg", null, values);
				System.out.println("MicromarketpushActivity======================3========"+content+"==="+send_time);
				if(cursor !=null)
					cursor.close();
				// Reads back the row with the highest Msg_ID to build the returned map, which is
				// how the caller learns the generated id.
				cursor = db.rawQuery("select * from Tbl_app_msg order by Msg_ID DESC", null);
				cursor.moveToFirst();
				record = new HashMap<String, Object>();
				record.put("Msg_ID",cursor.getString(cursor.getColumnIndex("Msg_ID")));
				record.put("Uid",cursor.getString(cursor.getColumnIndex("Uid")));
				record.put("Content",cursor.getString(cursor.getColumnIndex("Content")));
				record.put("Addr_ID",cursor.getString(cursor.getColumnIndex("Addr_ID")));
				record.put("Tel_To",cursor.getString(cursor.getColumnIndex("Tel_To")));
				record.put("Send_Time",cursor.getString(cursor.getColumnIndex("Send_Time")));
				record.put("Send_People",cursor.getString(cursor.getColumnIndex("Send_People")));
				record.put("SendType",cursor.getString(cursor.getColumnIndex("SendType")));
			}
			// Without this mark, endTransaction in the finally block rolls the insert back, which
			// is what happens after an exception.
			db.setTransactionSuccessful();// 设置事务成功
		} catch (Exception e) {
			record = null;
			e.printStackTrace();
		} finally {
			db.endTransaction();// 结束事务
			if(cursor != null)
			{
				cursor.close();
			}
			// Matches the openDatabase call above; every method keeps this pairing.
			DatabaseManager.getInstance().closeDatabase();// 关闭数据库
		}
		return record;
	}
	/**  
	 * 方法描述: 更新短信状态
	 * @param @param msg_id	
	 * @return boolean	
	 */
	public boolean updateStatus(String msg_id)
	{
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {
			ContentValues cValue = new ContentValues();
			cValue.put("Status",2);
			// The number of rows changed is ignored, so an unknown msg_id still returns true.
			db.update("Tbl_app_msg", cValue, "Msg_ID=?",new String[]{msg_id});
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseManager.getInstance().closeDatabase();// 关闭数据库
		}
		return false;
	}

	/**  
	 * 方法描述: 按关键字查询短信
	 * @param @param str: 关键字
	 * @param @param send_people: 发送人
	 * @param @return	
	 * @return List<Map<String,String>>	
	 */
	public List<Map<String, String>> selectMsg(String str,String send_people){

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		List<Map<String, String>> datalist = new ArrayList<Map<String, String>>();

		Cursor cursor = null;
		Map<String, String> map = null;
		String sql_s="";
		// Wraps the keyword for a substring match, e.g. "13" becomes "%13%".
		String like = "%"+str+"%";
		String[] args = new String[]{like, like, like};
		// An empty sender means no sender filter. When one is given, it goes first in args because
		// its placeholder precedes the three LIKE placeholders. A null sender throws
		// NullPointerException here, outside the try.
		if(!send_people.equals(""))
		{
			sql_s = " and m.Send_People = ?";
			args = new String[]{send_people, like, like, like};
		}
		// Joins messages to contacts on phone number, matches the keyword against name, content or
		// number, then groups by Tel_To so each recipient yields one row, and sorts the groups
		// newest first.
		String sql = "select * from (select Content,Tel_To,Send_Time,User_Name,User_Img,Sex from Tbl_app_msg m,Tbl_App_Contacts c where m.Tel_To = c.tel"+sql_s+" and " +
				"(c.User_Name like ? or m.Content like ? or m.Tel_To like ?) order by Send_Time )group by Tel_To order by Send_Time desc";
		
		try {
			cursor = db.rawQuery(sql, args);
			int count = cursor.getCount();
			// No rows gives null rather than an empty list, as in the other list queries, so
			// callers must check for null.
			if(count == 0) return null;
		
			while(cursor.moveToNext()){
				map = new HashMap<String,String>();
				map.put("Content", cursor.getString(cursor.getColumnIndex("Content")));
				map.put("Tel_To", cursor.getString(cursor.getColumnIndex("Tel_To")));
				map.put("Send_Time", cursor.getString(cursor.getColumnIndex("Send_Time")));
				map.put("User_Name", cursor.getString(cursor.getColumnIndex("User_Name")));
				map.put("User_Img", cursor.getString(cursor.getColumnIndex("User_Img")));
				map.put("Sex", cursor.getString(cursor.getColumnIndex("Sex")));
				datalist.add(map);
			}
			return datalist;
		}catch(Exception e){
			Log.i("TAG", "error" + e.toString());
			return null;
		}finally{
			if(cursor != null)
				cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}
	}
	/**  
	 * 方法描述: SQL查询操作
	 * @param @param tel: 电话号码
	 * @param @param send_people: 发送人
	 * @param @return	
	 * @return List<Map<String,String>>	
	 */
	public List<Map<String, String>> selectMsgByTel(String tel,String send_people){
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		List<Map<String, String>> datalist = new ArrayList<Map<String, String>>();
		Cursor cursor = null;
		Map<String, String> map = null;
		String sql_s="";
		String[] args = new String[]{String.valueOf(tel)};
		// Same optional sender filter as selectMsg, appended after the Tel_To placeholder.
		if(!send_people.equals(""))
		{
			sql_s = " and Send_People = ?";
			args = new String[]{String.valueOf(tel), send_people};
		}
		// Newest message first.
		String sql = "select * from Tbl_app_msg where Tel_To=?"+sql_s+" order by Send_Time desc";
		try {
			cursor = db.rawQuery(sql, args);
			int count = cursor.getCount();
			if(count == 0) return null;
		
			while(cursor.moveToNext()){
				map = new HashMap<String,String>();
				map.put("Content", cursor.getString(cursor.getColumnIndex("Content")));
				map.put("Send_Time", cursor.getString(cursor.getColumnIndex("Send_Time")));
				map.put("SendType", cursor.getString(cursor.getColumnIndex("SendType")));
				datalist.add(map);
			}
			return datalist;
		}catch(Exception e){
			Log.i("TAG", "error" + e.toString());
			return null;
		}finally{
			if(cursor != null)
				cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}
	}
	/**  
	 * 方法描述: 查看发信时间是否有效
	 * @param @param date: 发信时间
	 * @param @return	
	 * @return boolean	
	 */
	public boolean isadd(String date)
	{
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		boolean form = false;
		try {
			// Send_Time is text, but in the "yyyy-MM-dd HH:mm:ss" form text order matches time
			// order, so max gives the latest.
			cursor = db.rawQuery("select max(Send_Time) from Tbl_app_msg", null);
			String m_date = "";
			// An aggregate returns one row even on an empty table, so the empty case actually
			// arrives as a null value below.
			if(cursor.getCount() == 0){
				m_date = "0";
								
			}else{
				cursor.moveToFirst();
				m_date = cursor.getString(0);
				if(m_date==null||m_date.equals(""))
				{
					m_date="0";
				}
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// "0" marks an empty table, and any date is then accepted.
			if(m_date.equals("0"))
			{
				form = true;
			}else{
				// The date must be a millisecond count. A NumberFormatException is not caught by
				// the ParseException handler and propagates after the finally block runs.
				Long sdate = Long.parseLong(date);
				Long mdate = sdf.parse(m_date).getTime();
				// Strictly later only: a date equal to the stored maximum returns false.
				if(sdate>mdate)
					form = true;
			}			
									
		} catch (ParseException e1) {
			e1.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}
		// Also false when the stored time fails to parse.
		return form;
	}

	/**  
	 * 方法描述: 根据短信状态进行查询
	 * @param @param status
	 * @param @return	
	 * @return List<Map<String,String>>	
	 */
	public List<Map<String, String>> selectMsgByStatus(int status){
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		List<Map<String, String>> datalist = new ArrayList<Map<String, String>>();
		Cursor cursor = null;
		Map<String, String> map = null;
		String sql = "select * from Tbl_app_msg where Status='"+status+"'";
		try {
			cursor = db.rawQuery(sql, null);
			int count = cursor.getCount();
			if(count == 0) return null;
		
			while(cursor.moveToNext()){
				map = new HashMap<String,String>();
				map.put("Msg_ID", cursor.getString(cursor.getColumnIndex("Msg_ID")));
				map.put("Uid", cursor.getString(cursor.getColumnIndex("Uid")));
				map.put("Content", cursor.getString(cursor.getColumnIndex("Content")));
				map.put("Addr_ID", cursor.getString(cursor.getColumnIndex("Addr_ID")));
				map.put("Tel_To", cursor.getString(cursor.getColumnIndex("Tel_To")));
				map.put("Send_Time", cursor.getString(cursor.getColumnIndex("Send_Time")));
				map.put("Send_People", cursor.getString(cursor.getColumnIndex("Send_People")));
				map.put("SendType", cursor.getString(cursor.getColumnIndex("SendType")));
				datalist.add(map);
			}
			return datalist;
		}catch(Exception e){
			Log.i("TAG", "error" + e.toString());
			return null;
		}finally{
			if(cursor != null)
				cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}
	}
	/**  
	 * 方法描述: 根据送信时间查看此信息是否存在数据库中
	 * @param @param date
	 * @param @param type
	 * @param @param message
	 * @param @return	
	 * @return String	
	 */
	public String newMsgState(String date,String type,String message) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		String istrue = "no";
		try {
			// Only the newest row, the first after descending sort, is compared.
			cursor = db.rawQuery("select * from Tbl_app_msg order by Send_Time desc", null);
			// An empty table always yields "add".
			if(cursor.getCount() == 0){
				istrue = "add";								
			}else{
				cursor.moveToFirst();
				String m_date = cursor.getString(cursor.getColumnIndex("Send_Time"));
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Milliseconds from the newest stored Send_Time to the incoming date; e.g. an
				// incoming time 5 s later gives 5000.
				Long mdate = Long.parseLong(date) - sdf.parse(m_date).getTime();
				System.out.println("MsgOperate======================1========"+mdate);
				System.out.println("MsgOperate======================2========"+message+"==="+cursor.getString(cursor.getColumnIndex("Content")));
				// Same timestamp: "update" when the send type differs, which pairs with
				// updateSendType matching on Send_Time; otherwise "no".
				if(mdate == 0)
				{
					String sendtype = cursor.getString(cursor.getColumnIndex("SendType"));
					if(!type.equals(sendtype))
					{
						istrue = "update";
					}
				}else if(mdate>0 && mdate<=10000)
				{
					String contact = cursor.getString(cursor.getColumnIndex("Content"));
					if(!contact.contains(message)){
						istrue = "add";
					}
				}else if(mdate>10000){
					istrue = "add";
				}
			}
			return istrue;
								
		}catch (ParseException e1) {
			e1.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}
		// Reached only after a ParseException.
		return "no";
	}
	/**  
	 * 方法描述: 修改短信状态信息
	 * @param @param type
	 * @param @param sendtime
	 * @param @return	
	 * @return boolean	
	 */
	public boolean updateSendType(String type,String sendtime)
	{
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {
			ContentValues cValue = new ContentValues();
			cValue.put("SendType",type);
			cValue.put("Status",1);
			// Every row with this Send_Time is changed, and its Status is reset to 1; the return
			// is true whether or not any row matched.
			db.update("Tbl_app_msg", cValue, "Send_Time=?",new String[]{sendtime});
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseManager.getInstance().closeDatabase();// 关闭数据库
		}
		return false;
	}
	/**  
	 * 方法描述: 查询信息
	 * @param @param msg_id 短信id
	 * @param @return	
	 * @return Map<String,Object>	
	 */
	public Map<String,Object> selectMsgById(String msg_id) {
		Map<String,Object> record = null;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();//打开数据库
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from Tbl_app_msg where Msg_ID=?", new String[]{String.valueOf(msg_id)});
			// With no matching row, moveToFirst fails, the following getString throws, and the
			// catch returns null.
			cursor.moveToFirst();
			record = new HashMap<String, Object>();
			record.put("Msg_ID",cursor.getString(cursor.getColumnIndex("Msg_ID")));
			record.put("Uid",cursor.getString(cursor.getColumnIndex("Uid")));
			record.put("Content",cursor.getString(cursor.getColumnIndex("Content")));
			record.put("Addr_ID",cursor.getString(cursor.getColumnIndex("Addr_ID")));
			record.put("Tel_To",cursor.getString(cursor.getColumnIndex("Tel_To")));
			record.put("Send_Time",cursor.getString(cursor.getColumnIndex("Send_Time")));
			record.put("Send_People",cursor.getString(cursor.getColumnIndex("Send_People")));
			record.put("SendType",cursor.getString(cursor.getColumnIndex("SendType")));
		} catch (Exception e) {
			record = null;
			e.printStackTrace();
		} finally {
			if(cursor != null)
			{
				cursor.close();
			}
			DatabaseManager.getInstance().closeDatabase();// 关闭数据库
		}
		return record;
	}
	/**  
	 * 方法描述: SQL查询语句
	 * @param @param tel 电话
	 * @param @return	
	 * @return List<Map<String,String>>	
	 */
	public List<Map<String, String>> selectPerMsgByTel(String tel){
		
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		List<Map<String, String>> datalist = new ArrayList<Map<String, String>>();

		Cursor cursor = null;
		Map<String, String> map = null;
		
		// Ascending order, oldest first, unlike selectMsgByTel.
		String sql = "select * from Tbl_app_msg where Tel_To=? order by Send_Time";
		
		try {
			cursor = db.rawQuery(sql, new String[]{String.valueOf(tel)});
			int count = cursor.getCount();
			if(count == 0) return null;
		
			while(cursor.moveToNext()){
				map = new HashMap<String,String>();
				map.put("Content", cursor.getString(cursor.getColumnIndex("Content")));
				map.put("Send_Time", cursor.getString(cursor.getColumnIndex("Send_Time")));
				map.put("SendType", cursor.getString(cursor.getColumnIndex("SendType")));
				datalist.add(map);
			}
			return datalist;
		}catch(Exception e){
			Log.i("TAG", "error" + e.toString());
			return null;
		}finally{
			if(cursor != null)
				cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}
	}
	/**  
	 * 方法描述: 删除短信数据
	 * @param @param id
	 * @param @return	
	 * @return boolean	
	 */
	public boolean deleteMsg(String id) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try{
			String sql = "delete from Tbl_app_msg where Msg_ID =?";
			// Returns true even when no row has this id.
			db.execSQL(sql, new Object[]{String.valueOf(id)});
			return true;
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			DatabaseManager.getInstance().closeDatabase();
		}
		return false;
	}

	// 数据库操作辅助类
	private DBManager dbManager;

	
}
