/*
 * Reads and writes rows of Tbl_App_Contacts, the local contact table, found by phone number (Tel)
 * or by Link_ID. Inserts and full updates stamp each row with the logged-in user from Util, the
 * current time and Status "1"; updateStatus later sets Status to 2, and selectContentsByStatus
 * reads rows back by status as Contacts objects. Every method opens the database through
 * DatabaseManager and closes it in finally, and errors are caught and turned into false, null or
 * an empty list instead of being thrown.
 */
package com.renmefen.wyd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renmefen.wyd.entity.Contacts;
import com.renmefen.wyd.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactOperate {
	private DBManager dbManager;
	private Context context;
	public ContactOperate(Context context)
	{
		dbManager=new DBManager(context);
		this.context=context;
	}
	/**
	 * Both write methods declare a local formatter with the same pattern, which shadows this field
	 * inside them.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
	/*----------------  添加本地联系人信息--------------------*/
	public boolean addContactLocal(String mTel, String mName, String mSort_key, String msex,
			String strPhoto, String mArea, String mCompany, String mBirthday, String mHobby,
			String mCar_No, String mWechat_No, String mPublic_No, String remark) {
		
		
		// Writes one row with Type and Source fixed to "2"; Link_ID is not supplied here. Returns
		// true only if the insert ran in a committed transaction without throwing.
		boolean bl = false;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {
			// endTransaction in finally commits only if setTransactionSuccessful was reached;
			// after an exception the insert is rolled back.
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("Type", "2");//联系人性质  2 本地联系人
			values.put("Source", "2");//联系人来源  2本地
			values.put("User_ID", Util.UserName);//登陆用户名
			values.put("Tel", mTel);// 手机号
			values.put("User_Name", mName);// 用户姓名
			values.put("Sort_key", mSort_key);// 分组名称
			values.put("Sex", msex);// 性别
			values.put("User_Img", strPhoto);// 联系人头像
			values.put("OwnerShip", mArea);// 归属地
			values.put("Company", mCompany);// 公司
			values.put("Birthday", mBirthday);// 生日
			values.put("Hobby", mHobby);// 爱好
			values.put("Car_No", mCar_No);// 车牌号
			values.put("Wechat_No", mWechat_No);// 微信号
			values.put("Public_No", mPublic_No);// 公众号
			values.put("Remark", remark);// 备注
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
			values.put("Operator_Time", sdf.format(new Date()));
			// Operator comes from Util.UserAccount here, while UpdataContactLocal uses
			// Util.UserName.
			values.put("Operator", Util.UserAccount);// 同步操作者
			values.put("Status", "1");// 数据状态
			values.put("Uid", Util.uid);
			db.insert("Tbl_App_Contacts", null, values);
			db.setTransactionSuccessful();
			bl = true;
		} catch (Exception e) {
			e.printStackTrace();
			bl = false;
		} finally {
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
		return bl;
	}
	
	
	
	/*------------------  通过手机号码查询联系人是否存在     -----------------------*/
	public boolean selectContactsExist(String mTel)
	{
		// The count covers every row with this Tel, so duplicates still give true; an error gives
		// false, the same as not found.
		boolean bl = false;
		System.out.println("==联系人是否存在mTel-----" + mTel);
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			String sql = "select* from Tbl_App_Contacts where Tel=?";
			cursor = db.rawQuery(sql, new String[]{ mTel });
			int count = cursor.getCount();
			System.out.println("COUNT==联系人是否存在-----" + count);
			if (count == 0) {
				bl = false;
			} else {
				bl = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			bl = false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DatabaseManager.getInstance().closeDatabase();
		}
		return bl;
	}
	/*-------------更新联系人同步状态为：2-------------*/
	public boolean updateStatus(String strTel)
	{
		boolean bl=false;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();	
		try
		{
			ContentValues values=new ContentValues();
            values.put("Status", 2);  
            // Every row with this Tel gets status 2, and true is returned even if none matched,
            // since the affected-row count from update is not checked.
            db.update("Tbl_App_Contacts", values, "Tel=?", new String[]{ strTel});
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
	
	/**
	 * Returns the Link_ID of the first row with this Tel, or null when none matches or the query
	 * fails.
	 */
	public String selectContactLink_ID(String strTel)
	{
		String strlinkId=null;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor=null;
		try
		{
			String sql = "select Link_ID from Tbl_App_Contacts where Tel=?";
			 cursor = db.rawQuery(sql, new String[]{ strTel });
			 int count=cursor.getCount();
			 if(count==0)
			 {
				 // This return still passes through finally, so cursor and database are closed.
				 return strlinkId;
			 }else 
			 {
				 cursor.moveToFirst();
				 strlinkId=cursor.getString(cursor.getColumnIndex("Link_ID"));
			 }		
		}catch (Exception e) {
			strlinkId=null;
			Log.i("TAG", "error"+e.toString());
		}finally
		{
			if (cursor!=null) {
				cursor.close();
			}
			DatabaseManager.getInstance().closeDatabase();
		}
		return strlinkId;
	}
	
	/*----------------  更新本地联系人信息--------------------*/
	public boolean UpdataContactLocal(String link_id,String mTel, String mName, String mSort_key, String msex,
			String mPhoto, String mArea, String mCompany, String mBirthday, String mHobby,
			String mCar_No, String mWechat_No, String mPublic_No, String remark) {
		
		
		// Overwrites every listed column of the row with this Link_ID, Tel included, and resets
		// Status to "1", so a row earlier moved to 2 by updateStatus goes back to 1.
		boolean bl = false;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {
			db.beginTransaction();
			ContentValues values = new ContentValues();
			 values.put("Type", "2");//联系人性质  2 本地联系人
			 values.put("Source", "2");//联系人来源  2本地
			 values.put("User_ID", Util.UserName);//登陆用户名
			 values.put("Tel", mTel);// 手机号
			 values.put("User_Name", mName);// 用户姓名
			 values.put("Sort_key", mSort_key);// 分组名称
			 values.put("Sex", msex);// 性别
			 values.put("User_Img", mPhoto);// 联系人头像
			 values.put("OwnerShip", mArea);// 归属地
			 values.put("Company", mCompany);// 公司
			 values.put("Birthday", mBirthday);// 生日
			 values.put("Hobby", mHobby);// 爱好
			 values.put("Car_No", mCar_No);// 车牌号
			 values.put("Wechat_No", mWechat_No);// 微信号
			 values.put("Public_No", mPublic_No);// 公众号
			 values.put("Remark", remark);// 备注
			 // The update stores a full date and time, as the insert does.
			 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
			 values.put("Operator_Time", sdf.format(new Date()));
			 values.put("Operator",Util.UserName);// 同步操作者
			 values.put("Status", "1");// 数据状态
			 values.put("Uid",Util.uid);
			 
			// A Link_ID that matches no row updates nothing, yet the transaction commits and true
			// is returned.
			db.update("Tbl_App_Contacts", values,"Link_ID=?",new String[] { link_id });
			db.setTransactionSuccessful();
			bl = true;
		} catch (Exception e) {
			e.printStackTrace();
			bl = false;
		} finally {
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
		return bl;
	}
	
	
	//删除联系人
	public boolean DeleteContactsById(String linkid) 
	{
		boolean bl=false;
	SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();		
		try
		{
			// Removes all rows with this Link_ID; true only means the call did not throw.
			db.delete("Tbl_App_Contacts", "Link_ID=?", new String[] {	linkid });//根据link_id删除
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


	/*-----------------------根据Status查询联系人信息-------------------------*/
	public List<Contacts> selectContentsByStatus( int status )
	{
		// A list is always returned, never null: empty when nothing matches, and when the query
		// throws it holds the rows read before the error.
		List<Contacts> contactList=new ArrayList<Contacts>();			
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		Contacts montents =null;
		try {
			// status is an int, so the quoted text is digits only; status 2 gives Status='2'.
			String sql = "select * from Tbl_App_Contacts  where Status='"+status+"'";
			cursor = db.rawQuery(sql, null);
			int count=cursor.getCount(); 
			if(count==0)
			{
				return contactList;
			}else 
			{
				// The cursor starts before the first row, so moveToNext visits every row in order.
				while (cursor.moveToNext())
				{
					montents =new Contacts();
					montents.setLink_ID(cursor.getString(cursor.getColumnIndex("Link_ID")));
					montents.setType(cursor.getString(cursor.getColumnIndex("Type")));
					montents.setSource(cursor.getString(cursor.getColumnIndex("Source")));
					montents.setUser_id(cursor.getString(cursor.getColumnIndex("User_ID")));
					montents.setTel(cursor.getString(cursor.getColumnIndex("Tel")));
					montents.setUser_name(cursor.getString(cursor.getColumnIndex("User_Name")));
					montents.setSort_key(cursor.getString(cursor.getColumnIndex("Sort_key")));
					montents.setSex(cursor.getString(cursor.getColumnIndex("Sex")));
					montents.setUser_img(cursor.getString(cursor.getColumnIndex("Sex")));
					montents.setUser_img(cursor.getString(cursor.getColumnIndex("User_Img")));
					montents.setOwnership(cursor.getString(cursor.getColumnIndex("OwnerShip")));
					montents.setCompany(cursor.getString(cursor.getColumnIndex("Company")));
					montents.setBirthday(cursor.getString(cursor.getColumnIndex("Birthday")));
					montents.setHobby(cursor.getString(cursor.getColumnIndex("Hobby")));
					montents.setCar_no(cursor.getString(cursor.getColumnIndex("Car_No")));
					montents.setWechat_no(cursor.getString(cursor.getColumnIndex("Wechat_No")));
					montents.setPublic_no(cursor.getString(cursor.getColumnIndex("Public_No")));
					montents.setRemark(cursor.getString(cursor.getColumnIndex("Remark")));
					montents.setOperator_time(cursor.getString(cursor.getColumnIndex("Operator_Time")));
					montents.setOperator(cursor.getString(cursor.getColumnIndex("Operator")));
					montents.setStatus(cursor.getString(cursor.getColumnIndex("Status")));
					montents.setUid(cursor.getString(cursor.getColumnIndex("Uid")));
					// Each row yields a new Contacts object, so list entries share no state.
					contactList.add(montents);
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "error" + e.toString());

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DatabaseManager.getInstance().closeDatabase();
		}
		return contactList;
	}
	
}
