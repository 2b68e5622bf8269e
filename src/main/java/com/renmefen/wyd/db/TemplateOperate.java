/*
 * Stores, edits, flags and reads rows of the local SQLite table Tbl_app_template, which holds
 * templates with content, display position, signature and a linked address ID. Each method gets
 * the shared database from DatabaseManager.getInstance().openDatabase() and calls closeDatabase()
 * in a finally block, so every open is paired with a close, even on early returns and exceptions.
 * Writers print the stack trace and return false on an exception, while most readers return null
 * when nothing matches or a query fails. Tempstatus marks a default template (1), and Status is 1
 * after an insert or full update and 2 after updateTemplateStatus. Uid and User_ID come from the
 * static fields Util.uid and Util.UserAccount, which must hold the current user before a write.
 */
package com.renmefen.wyd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renmefen.wyd.entity.TemplateBean;
import com.renmefen.wyd.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Tbl_app_template 表增删改查
 * 
 */
public class TemplateOperate {

	/**
	 * dbManager 数据库管理对象（提供打开、关闭数据库操作）
	 * 
	 */
	private DBManager dbManager;

	public TemplateOperate(Context context) {
		dbManager = new DBManager(context);
	}

	/**
	 * 执行插入模板信息操作
	 * 
	 * @param mContent
	 *            模板内容
	 * @param mContentAddr
	 *            模板显示位置
	 * @param mSignature
	 *            签名显示位置
	 * @param mAddr_ID
	 *            关联地址ID
	 * @return 是否插入成功
	 */
	public boolean addTemplateLocal(String mContent, String mContentAddr,
			String mSignature, String mAddr_ID) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		boolean retore = true;
		try {
			// The insert runs inside a transaction, so if insertOrThrow fails,
			// setTransactionSuccessful is skipped and endTransaction in finally rolls the insert
			// back.
			database.beginTransaction();
			ContentValues values = new ContentValues();
			// Template_ID is not put here, so the new row gets whatever the table definition gives
			// it; selectTemplate_ID can read back the highest ID afterwards.
			values.put("Uid", Util.uid);
			// New rows are always Type "2" and start with Tempstatus "0", so an added template is
			// not the default until setDefault or UpdataTemplateLocal marks it.
			values.put("Type", "2");
			values.put("Merchant_ID", "");
			values.put("User_ID", Util.UserAccount);
			values.put("Content", mContent);
			values.put("ContentAddr", mContentAddr);
			values.put("Signature", mSignature);
			values.put("Addr_ID", mAddr_ID);
			// Only year, month and day are stored, followed by a space, so templates created on
			// the same day share one Create_Time.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
			values.put("Create_Time", sdf.format(new Date()));
			values.put("Tempstatus", "0");
			values.put("Status", "1");
			System.out.println(	"values======模板信息=========" + values);
			// insertOrThrow raises an exception on failure, which reaches the catch that sets the
			// result to false.
			database.insertOrThrow("Tbl_app_template", null, values);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			retore = false;
			e.printStackTrace();
		} finally {
			// endTransaction is called before closeDatabase, so the transaction is finished while
			// this method still holds the connection.
			database.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
		return retore;
	}

	/**
	 * 执行根据ID删除模板操作
	 * 
	 * @param template_id
	 *            模板ID
	 * @return 是否删除成功
	 */
	public boolean DeleteTemplateById(String template_id) {
		boolean retore = true;
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try {
			try {
				// The number of deleted rows is not checked, so an ID that matches nothing still
				// returns true; only an exception gives false.
				database.delete("Tbl_app_template", "Template_ID=?",
						new String[] { template_id });
			} catch (Exception e) {
				retore = false;
				e.printStackTrace();
			}

		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return retore;
	}

	/**
	 * 执行传入的删除语句
	 * 
	 * @param sql
	 *            完整的SQL语句
	 * @return 是否执行成功
	 */
	public boolean DeleteTemplate(String sql) {
		boolean retore = true;
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try {
			// The caller supplies the whole statement, and execSQL returns nothing, so true only
			// means no exception was thrown.
			database.execSQL(sql);
		} catch (Exception e) {
			retore = false;
			e.printStackTrace();
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return retore;
	}

	public boolean setNoDefault(String template_id) {
		boolean retore = true;
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try {
			try {
				ContentValues values = new ContentValues();
				// Clears the default flag of one template; a missing ID still returns true because
				// the updated-row count is not checked.
				values.put("Tempstatus", 0);
				database.update("Tbl_app_template", values, "Template_ID=?",
						new String[] { template_id });
			} catch (Exception e) {
				retore = false;
				e.printStackTrace();
			}

		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return retore;
	}

	public boolean setDefault(String template_id) {
		boolean retore = true;
		System.out.println("修改模板设为默认模板--------------id--------------"
				+ template_id);
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try {
			try {
				ContentValues values = new ContentValues();
				// Only this row changes, so other rows keep their Tempstatus. To keep a single
				// default, call setNoDefault on the previous default, because
				// selectTemplateByStatus can return several IDs.
				values.put("Tempstatus", 1);
				// Returns true whenever update throws nothing, whether or not a row with this ID
				// exists.
				database.update("Tbl_app_template", values, "Template_ID=?",
						new String[] { template_id });
			} catch (Exception e) {
				retore = false;
				e.printStackTrace();
			}

		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return retore;
	}

	/**
	 * 查询最大的模板ID
	 * 
	 * @return 模板ID，无记录或出错时为null
	 */
	public String selectTemplate_ID() {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		String template_id = null;
		try {
			// Sorting descending and reading only the first row gives the largest Template_ID,
			// e.g. stored IDs 3, 7 and 5 give "7"; the value is returned as a string.
			cursor = database
					.rawQuery(
							"select Template_ID from Tbl_app_template order by Template_ID DESC",
							null);
			int count = cursor.getCount();
			if (count == 0) {
				// Returning inside try still runs finally, so the cursor and database are closed
				// on this path too.
				return template_id;
			}
			cursor.moveToFirst();
			template_id = cursor
					.getString(cursor.getColumnIndex("Template_ID"));
		} catch (Exception e) {
			template_id = null;
			Log.i("TAG", "error" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DatabaseManager.getInstance().closeDatabase();
		}

		return template_id;
	}

	/**
	 * 执行查询所有模板操作
	 * 
	 * @return 所有模板
	 */
	public ArrayList<Map<String, Object>> selectAllTemplate() {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		ArrayList<Map<String, Object>> listTemplate = new ArrayList<Map<String, Object>>();
		try {
			// No filter on User_ID or Status is applied, so every row in the table is returned,
			// including rows with Status 2.
			cursor = database.rawQuery("select * from Tbl_app_template ", null);
			int count = cursor.getCount();
			if (count == 0) {
				// An empty table gives null rather than an empty list, so callers must check for
				// null before iterating.
				return null;
			}
			// moveToFirst is needed because the do-while reads the current row before advancing;
			// the count check guarantees a first row exists.
			cursor.moveToFirst();
			Map<String, Object> map;
			do {
				map = new HashMap<String, Object>();
				// Every value is read with getString and stored under its column name, so
				// Tempstatus and Status come back as strings such as "1".
				map.put("Template_ID",
						cursor.getString(cursor.getColumnIndex("Template_ID")));
				map.put("Type", cursor.getString(cursor.getColumnIndex("Type")));
				map.put("Merchant_ID",
						cursor.getString(cursor.getColumnIndex("Merchant_ID")));
				map.put("User_ID",
						cursor.getString(cursor.getColumnIndex("User_ID")));
				map.put("Content",
						cursor.getString(cursor.getColumnIndex("Content")));
				map.put("ContentAddr",
						cursor.getString(cursor.getColumnIndex("ContentAddr")));
				map.put("Addr_ID",
						cursor.getString(cursor.getColumnIndex("Addr_ID")));
				map.put("Create_Time",
						cursor.getString(cursor.getColumnIndex("Create_Time")));
				map.put("Status",
						cursor.getString(cursor.getColumnIndex("Status")));
				map.put("Tempstatus",
						cursor.getString(cursor.getColumnIndex("Tempstatus")));
				map.put("Status",
						cursor.getString(cursor.getColumnIndex("Status")));
				map.put("Signature",
						cursor.getString(cursor.getColumnIndex("Signature")));
				listTemplate.add(map);
			} while (cursor.moveToNext());
		} catch (Exception e) {
			// A failure partway through discards the rows already collected and returns null.
			listTemplate = null;
			Log.i("TAG", "error" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DatabaseManager.getInstance().closeDatabase();
		}
		return listTemplate;
	}

	/**
	 * 执行根据id更改模板状态操作
	 * 
	 * @param temp_id
	 *            模板ID
	 * @return 是否更改成功
	 */
	public boolean updateTemplateStatus(String temp_id) {
		boolean retore = true;
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try {
			try {
				ContentValues values = new ContentValues();
				// Only Status changes to 2, replacing the 1 set by addTemplateLocal and
				// UpdataTemplateLocal.
				values.put("Status", 2);
				database.update("Tbl_app_template", values, "Template_ID=?",
						new String[] { temp_id });
			} catch (Exception e) {
				retore = false;
				e.printStackTrace();
			}

		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}

		return retore;

	}

	/**
	 * 查询默认模板（Tempstatus为1）的ID
	 * 
	 * @return 默认模板的ID列表，无记录或出错时为null
	 */
	public ArrayList<Map<String, String>> selectTemplateByStatus() {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		ArrayList<Map<String, String>> listTemplate = new ArrayList<Map<String, String>>();
		try {
			// Several rows can carry Tempstatus 1, so the result is a list in which each entry is
			// a map with the single key Template_ID.
			String sql = "select Template_ID from Tbl_app_template where Tempstatus='1'";
			cursor = database.rawQuery(sql, null);
			int count = cursor.getCount();
			// No default template gives null, not an empty list.
			if (count == 0) {
				return null;
			}
			Map<String, String> map;
			// A fresh cursor sits before the first row, so moveToNext alone visits every row,
			// starting with the first, without moveToFirst.
			while (cursor.moveToNext()) {
				map = new HashMap<String, String>();
				map.put("Template_ID",
						cursor.getString(cursor.getColumnIndex("Template_ID")));
				listTemplate.add(map);
			}

		} catch (Exception e) {
			listTemplate = null;
			Log.i("TAG", "error" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DatabaseManager.getInstance().closeDatabase();
		}
		return listTemplate;
	}

	/**
	 * 执行根据id更改模板信息的操作
	 * 
	 * @param template_id
	 *            模板ID
	 * @param strType
	 *            模板类型
	 * @param mContent
	 *            模板内容
	 * @param mContentAddr
	 *            模板显示位置
	 * @param mSignature
	 *            签名显示位置
	 * @param mAddr_ID
	 *            关联地址ID
	 * @param mTempstatus
	 *            是否为默认模板
	 * @return 是否更改成功
	 */
	public boolean UpdataTemplateLocal(String template_id, String strType,
			String mContent, String mContentAddr, String mSignature,
			String mAddr_ID, String mTempstatus) {
		boolean retore = true;
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try {
			try {
				ContentValues values = new ContentValues();
				// Uid and User_ID are replaced with the current Util values, and Create_Time is
				// not in the values, so the original creation date is kept.
				values.put("Uid", Util.uid);
				values.put("Type", strType);
				values.put("Merchant_ID", "");
				values.put("User_ID", Util.UserAccount);
				values.put("Content", mContent);
				values.put("ContentAddr", mContentAddr);
				values.put("Signature", mSignature);
				values.put("Addr_ID", mAddr_ID);
				// Tempstatus comes from the caller, so this update can set or clear the default
				// flag directly without setDefault or setNoDefault.
				values.put("Tempstatus", mTempstatus);

				// Status is reset to 1 on every edit, so a template set to 2 by
				// updateTemplateStatus returns to 1.
				values.put("Status", "1");
				database.update("Tbl_app_template", values, "Template_ID=?",
						new String[] { template_id });
			} catch (Exception e) {
				retore = false;
				e.printStackTrace();
			}

		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return retore;
	}

	/**
	 * 根据模板id查询模板信息
	 * 
	 * @param tempid
	 *            模板ID
	 * @return tBean 封装着该模板所有信息的对象
	 */
	public TemplateBean selectContentsDetailByTepid(String tempid) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		TemplateBean tBean = null;
		try {
			// The ID is passed as a bound argument rather than written into the SQL text.
			cursor = database.rawQuery(
					"select * from Tbl_app_template  where Template_ID=?",
					new String[] { tempid });
			int count = cursor.getCount();
			// moveToNext moves onto the first matching row; if several rows share the ID, only the
			// first becomes a bean.
			if (count == 0 || !cursor.moveToNext()) {
				return tBean;
			}
			// The bean is created only once a row is found, so a null result with no exception
			// means no template has this ID.
			tBean = new TemplateBean();
			tBean.setTemplate_ID(cursor.getString(cursor
					.getColumnIndex("Template_ID")));
			tBean.setUid(cursor.getString(cursor.getColumnIndex("Uid")));
			tBean.setType(cursor.getString(cursor.getColumnIndex("Type")));
			tBean.setMerchant_ID(cursor.getString(cursor
					.getColumnIndex("Merchant_ID")));
			tBean.setUser_ID(cursor.getString(cursor
					.getColumnIndex("User_ID")));
			tBean.setContent(cursor.getString(cursor
					.getColumnIndex("Content")));
			tBean.setContentAddr(cursor.getString(cursor
					.getColumnIndex("ContentAddr")));
			tBean.setSignature(cursor.getString(cursor
					.getColumnIndex("Signature")));
			tBean.setAddr_ID(cursor.getString(cursor
					.getColumnIndex("Addr_ID")));
			tBean.setCreate_Time(cursor.getString(cursor
					.getColumnIndex("Create_Time")));
			tBean.setTempstatus(cursor.getString(cursor
					.getColumnIndex("Tempstatus")));
			tBean.setStatus(cursor
					.getString(cursor.getColumnIndex("Status")));
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "error" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DatabaseManager.getInstance().closeDatabase();
		}
		// After an exception the error is logged and whatever tBean holds at that point is
		// returned.
		return tBean;

	}
}
