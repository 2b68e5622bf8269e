/*
 * Keeps the local contact table Tbl_App_Contacts in step with phone data. It bulk-inserts
 * contacts, adds a minimal Source 3 row for an unknown number, and looks rows up by number,
 * Link_ID, or a partial name or number. It also moves pending rows from Status 1 to Status 2.
 * Every database method opens the shared connection through DatabaseManager, which the constructor
 * seeds with a DBManager, and releases it in a finally block. getTelrecord takes rows from
 * selectContacts and adds the latest call and SMS times, comparing the device call log and SMS
 * store with local records.
 */
package com.renmefen.wyd.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.util.Log;

import com.renmefen.wyd.entity.Contacts;
import com.renmefen.wyd.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.kobjects.base64.Base64;

/**
 * 联系人表操作类
 */
public class SyncOperate {

    /**
     * Handed to DatabaseManager in the constructor; the methods below reach the database only
     * through DatabaseManager.getInstance().
     */
    private DBManager dbManager;
    private Context context;
    /**
     * Shared formatter used only by selectinsertContact for Operator_Time; insertContents builds
     * its own with the same pattern.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Overwritten by getTelrecord for every number it processes, and only its first entry is read,
     * so it carries nothing useful between calls.
     */
    private List<Map<String, String>> telRecordList;
    /**
     * Same as telRecordList but for local SMS records; reassigned per number inside getTelrecord.
     */
    private List<Map<String, String>> SMSList;

    public SyncOperate( Context context){
        // Registers the DBManager with DatabaseManager; the Context is kept for getTelrecord,
        // which queries content providers and builds the record operators.
        dbManager = new DBManager(context);
        DatabaseManager.initializeInstance(dbManager);
           this.context=context;
    }
    //写数据到联系人表中
    public boolean insertContents(List<Contacts> resultList){

        // Stays false unless the whole loop finishes; on any exception the transaction is not
        // marked successful, so none of the rows inserted so far are kept.
        boolean ret=false;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor c1=null;
        try {
            // One transaction for the whole batch. A number repeated inside resultList is caught
            // by the existence check at its second occurrence, because the first insert is already
            // visible on the same connection, so it is stored once.
            db.beginTransaction();// 手动设置开始事务
            // 批量处理操作
            for (int i = 0; i < resultList.size(); i++) {
                Contacts contents =resultList.get(i);// 获取第i条数据
                String mName = contents.getUser_name();//联系人姓名
                String mUserimg =contents.getUser_img(); //联系人头像
                String mTel = contents.getTel(); //联系人电话
                String mSort_key = contents.getSort_key();//联系人排序字串
                 //归属
                String mArea = "";
                // Area lookup: finds a Tbl_app_area row whose STARTNUM to ENDNUM range contains
                // the number; with several matches only the first is used, and with none the area
                // stays empty.
                c1 = db.rawQuery("select * from Tbl_app_area where STARTNUM <= ? and ENDNUM >= ?",
                        new String[]{String.valueOf(mTel), String.valueOf(mTel)});
                if(c1.getCount() != 0){
                    c1.moveToFirst();
                    // The area text is the province flag followed directly by the ownership name,
                    // with no separator.
                    mArea = c1.getString(c1.getColumnIndex("PROVINCE_FLAG")) + c1.getString(c1.getColumnIndex("OwnerShip_Name"));
                }
                // Closed here so the variable can hold the next query's cursor; the finally block
                // closes whatever is still open if an exception interrupts the loop.
                if(c1 != null){
                    c1.close();
                }

                // A contact whose Tel already has a row is skipped, not updated, so a changed name
                // or photo does not reach the table through this method.
                c1 = db.rawQuery("select * from Tbl_App_Contacts where Tel = ?", new String[]{String.valueOf(mTel)});
                int intTelcount = c1.getCount();
                 if(intTelcount == 0){
                    // 创建存放数据的ContentValues对象
                 ContentValues values = new ContentValues();
                 // Type 2 and Source 1 are what this import path writes; selectinsertContact
                 // writes Source 3, which selectContactByTel filters out.
                 values.put("Type", "2");
                 values.put("Source", "1");
                 // User_ID, Operator and Uid are read from Util's static fields at the moment of
                 // the call.
                 values.put("User_ID", Util.UserAccount);
                 values.put("Tel",  mTel);
                 values.put("User_Name", mName);
                 // A contact without a sort key is stored with none, as a call-added contact is.
                 values.put("Sort_key",mSort_key == null ? null : mSort_key.toUpperCase());
                 values.put("Sex", "");
                 values.put("User_Img", mUserimg);
                 values.put("OwnerShip", mArea);
                 values.put("Company", "");
                 values.put("Birthday", "");
                 values.put("Hobby", "");
                 values.put("Car_No", "");
                 values.put("Wechat_No", "");
                 values.put("Public_No", "");
                 values.put("Remark", "");
                 SimpleDateFormat dateFormatControl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                 values.put("Operator_Time", dateFormatControl.format(new Date()));
                 values.put("Operator", Util.UserName);
                 // Status 1 makes the row pending, so selectContactsByStatus returns it until
                 // updateStatus sets it to 2.
                 values.put("Status", "1");
                 values.put("Uid", Util.uid);
                 db.insert("Tbl_App_Contacts", null, values);
                 }
                 if (c1 != null) {
                     c1.close();
                 }
                 }
            // Reached only after every contact in resultList was handled; an empty list still
            // commits and returns true.
            db.setTransactionSuccessful();  // 设置事务处理成功，不设置会自动回滚不提交
            ret = true;
        }  catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise it
            // rolls back the entire batch.
            db.endTransaction();// 处理完成
            if (c1 != null) {
                c1.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return ret;
    }
	/**
     * 根据电话查询联系人个数
     * */
    public int selectContactInFoByTel(String mtel) {
        // Counts rows whose Tel equals mtel exactly, without normalising, so a stored "+86" prefix
        // makes the same number without it count as different.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        int contactcount=0;
        try {
            cursor = db.rawQuery("select count(*) from Tbl_App_Contacts where Tel = ?", new String[]{String.valueOf(mtel)});
            // count(*) always yields one row, so moveToFirst succeeds whenever the query itself
            // runs.
            cursor.moveToFirst();
            contactcount=cursor.getInt(0);
        } catch (Exception ex) {
            Log.i("TAG", "error" + ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return contactcount;
    }

    /**
     * 根据电话查询本地是否存在该联系人
     * */
    public boolean selectContactInFoExist(String strTel) {
        // Returns true when no row has this Tel, and false when one exists or when the query
        // fails.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from Tbl_App_Contacts where Tel = ?", new String[]{String.valueOf(strTel)});
            if (cursor.getCount() == 0) {
                return true;
            }else{
                return false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return false;
    }

     /**
     * 查询状态待同步数据
     */
    public ArrayList<Contacts> selectContactsByStatus(){
           // Collects every pending row as a Contacts object. It returns null, not an empty list,
           // when there are none or reading fails, so callers need a null check.
           SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor= null;
        ArrayList<Contacts> listContents = new ArrayList<Contacts>();

        // Status is compared with the text '1', the same string both insert paths store.
        String sql="select * from Tbl_App_Contacts where Status='1'";

        try {

            cursor=db.rawQuery(sql,null);
            // cursor.getCount()获取cursor下数据的个数
            int count=cursor.getCount();
            if(count == 0){
                return null;
            }

            // cursor.moveToNext() 判断下一行是否存在
            while(cursor.moveToNext()){
                Contacts cv = new Contacts();

                String resultLink_ID = cursor.getString(cursor.getColumnIndex("Link_ID"));
                String resultType = cursor.getString(cursor.getColumnIndex("Type"));
                String resultTel = cursor.getString(cursor.getColumnIndex("Tel"));
                String resultSource = cursor.getString(cursor.getColumnIndex("Source"));
                String resultSortKey = cursor.getString(cursor.getColumnIndex("Sort_key"));
                String resultSex = cursor.getString(cursor.getColumnIndex("Sex"));
                String resultOwnerShip = cursor.getString(cursor.getColumnIndex("OwnerShip"));
                String resultCompany = cursor.getString(cursor.getColumnIndex("Company"));
                String resultBirthday = cursor.getString(cursor.getColumnIndex("Birthday"));
                String resultHobby = cursor.getString(cursor.getColumnIndex("Hobby"));
                String resultCar_No = cursor.getString(cursor.getColumnIndex("Car_No"));
                String resultWechat_No = cursor.getString(cursor.getColumnIndex("Wechat_No"));
                String resultUser_Name = cursor.getString(cursor.getColumnIndex("User_Name"));
                String resultPublic_No = cursor.getString(cursor.getColumnIndex("Public_No"));
                String resultRemark = cursor.getString(cursor.getColumnIndex("Remark"));
                String resultUser_ID = cursor.getString(cursor.getColumnIndex("User_ID"));
                String resultUser_Img = cursor.getString(cursor.getColumnIndex("User_Img"));


                // A leading +86 is cut off the number handed out, so "+86" followed by 11 digits
                // becomes those 11 digits. A null Tel would throw here, and the catch turns the
                // whole result into null.
                if(resultTel.startsWith("+86")){ //去掉+86
                    resultTel = resultTel.substring(3);
                }
                // Operator_Time, Operator, Status and Uid are not copied into these objects.
                cv.setLink_ID(resultLink_ID);
                cv.setType(resultType);
                cv.setSource(resultSource);
                cv.setUser_id(resultUser_ID);
                cv.setTel(resultTel);
                cv.setUser_name(resultUser_Name);
                cv.setSort_key(resultSortKey);
                cv.setSex(resultSex);
                cv.setOwnership(resultOwnerShip);
                cv.setCompany(resultCompany);
                cv.setBirthday(resultBirthday);
                cv.setHobby(resultHobby);
                cv.setCar_no(resultCar_No);
                cv.setWechat_no(resultWechat_No);
                cv.setPublic_no(resultPublic_No);
                cv.setRemark(resultRemark);
                cv.setUser_img(resultUser_Img);

                listContents.add(cv);
            }
            return listContents;

        }catch(Exception ex){
            Log.i("TAG", "error" + ex.toString());
        }finally{
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return null;
    }
    /**
     * 查询手机号码
     * @param mTel
     *
     */
    public boolean selectTelExist(String mTel) {
        // Same query and result as selectContactInFoExist: true means no row with this Tel, and a
        // failed query also gives false.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from Tbl_App_Contacts where Tel = ?", new String[]{String.valueOf(mTel)});
            if (cursor.getCount() == 0) {
                return true;
            }else{
                return false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return false;
    }

    /**
     * 模糊查询联系人信息
     * @return
     */
    public List<ContentValues> selectContacts(String inputconditions){
        // Backs the contact search. It matches the input anywhere in User_Name or Tel and orders
        // by Sort_key; in SQLite, rows with a null Sort_key come first.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor= null;
        List<ContentValues> listContents = new ArrayList<ContentValues>();

        String sql="select  Tel,User_Name,Sort_key ,User_Img, Link_ID from Tbl_App_Contacts "
                +"where User_Name like ? or Tel like ? "
                +"order by Sort_key";
        // The input is wrapped in % on both sides. Any % or _ it contains also act as wildcards,
        // an empty string matches every row, and a null input becomes the literal text "null".
        String likeCondition = "%" + inputconditions + "%";
        System.out.println("【联系人查询-sql】---->"+sql);
        try {

            cursor=db.rawQuery(sql,new String[]{likeCondition, likeCondition});
            // cursor.getCount()获取cursor下数据的个数
            int count=cursor.getCount();
            // Returns null rather than an empty list when nothing matches, and also on error.
            if(count == 0){
                return null;
            }

            // cursor.moveToNext() 判断下一行是否存在
            while(cursor.moveToNext()){
                ContentValues cv = new ContentValues();
                // 第二个参数是指是哪一列
                String resultName = cursor.getString(cursor.getColumnIndex("User_Name"));    //联系人姓名
                String resultTel = cursor.getString(cursor.getColumnIndex("Tel"));
                String resultLink_ID = cursor.getString(cursor.getColumnIndex("Link_ID"));
                String  resultSortKey= cursor.getString(cursor.getColumnIndex("Sort_key"));

                String strPhoto = cursor.getString(cursor.getColumnIndex("User_Img")) ;//用户头像
                byte[] bytePhoto=null;

                // User_Img holds the photo as Base64 text, which is decoded to bytes here; a null
                // or empty value leaves userimg null.
                if(strPhoto != null && !strPhoto.equals("")){
                    bytePhoto =   Base64.decode(strPhoto);
                }

                // Both branches fill the same keys and differ only in dropping a +86 prefix from
                // number, the value getTelrecord later uses to query the call log and SMS store.
                if(resultTel.startsWith("+86")){
                    cv.put("name", resultName);
                    cv.put("number",resultTel.substring(3));
                    cv.put("sort_key",resultSortKey);
                    cv.put("userimg", bytePhoto);
                    cv.put("link_id", resultLink_ID);
                }else{
                    cv.put("name", resultName);
                    cv.put("number",resultTel);
                    cv.put("sort_key",resultSortKey);
                    cv.put("userimg", bytePhoto);
                    cv.put("link_id", resultLink_ID);
                }

                listContents.add(cv);
            }

            return listContents;

        }catch(Exception ex){
            Log.i("TAG", "error" + ex.toString());

        }finally{

            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return null;

    }

    /**
     * 获取最后的通话时间和短信时间
     * */

    public List<ContentValues> getTelrecord(List<ContentValues> list){
        // Adds last_tel and last_sms, in yyyyMMddHHmmss form, to each row from selectContacts. The
        // same ContentValues objects are modified and placed in the returned list. Both cursors
        // are reopened for each number and closed at the end of each round.
        Cursor telCursor=null;
        Cursor cursor=null;
        ContentResolver resolver=context.getContentResolver();
        List<ContentValues> listContents = new ArrayList<ContentValues>();
        try {
            // The list is read by index; a null list throws, and the catch returns null.
            for(int i=0;i<list.size();i++) {
                ContentValues per=list.get(i);
                String tel=per.getAsString("number");
                String localtelTime="";
                String Phonetime= "";
                String newTelTime= "";
                // Call log and SMS queries both match the number text exactly, so a device entry
                // written in another form for the same number finds nothing.
                String selection = CallLog.Calls.NUMBER + "=?";
                String[] selectionArgs = new String[]{String.valueOf(tel)};
                TelRecordOperator telRecordOperator = new TelRecordOperator(context);
                Uri teluri = CallLog.Calls.CONTENT_URI;
                //获取系统通话记录数据库
                String []projection={CallLog.Calls.NUMBER,CallLog.Calls.CACHED_NAME,CallLog.Calls.TYPE,CallLog.Calls.DATE,CallLog.Calls.DURATION};
                String sortOrder = CallLog.Calls.DEFAULT_SORT_ORDER;
                // This query runs even for an empty number, but its result is read only inside the
                // check below. DEFAULT_SORT_ORDER puts the newest call first, so the first row is
                // the latest call.
                telCursor=resolver.query(teluri, projection, selection, selectionArgs, sortOrder);
                // An empty or null tel skips the call reads, leaving last_tel empty.
                if (tel != null && !tel.equals("")) {
                    if (telCursor != null && telCursor.getCount() > 0) {
                        SimpleDateFormat sfd = new SimpleDateFormat("yyyyMMddHHmmss");
                        telCursor.moveToFirst();
                        // Column 3 of the projection is DATE, in milliseconds since the epoch,
                        // formatted to yyyyMMddHHmmss so it can be compared as text with the local
                        // time.
                        Date Phonedate=new Date(Long.parseLong(telCursor.getString(3)));
                        Phonetime = sfd.format(Phonedate);//电话时间"yyyyMMddHHmmss"
                    }
                    //查询最后一次本地通话时间
                    telRecordList=telRecordOperator.selectTelRecord(Util.UserAccount,tel);
                    if(telRecordList!=null && telRecordList.size()>0) {
                        Map<String, String> localtelMap = telRecordList.get(0);
                        localtelTime = localtelMap.get("Tel_Time");
                    }
                    // Comparing equal-length digit strings picks the later time, and an empty
                    // string sorts before any value. So when only one side has a time, that side
                    // wins, and when neither has one the result stays empty. The else-if always
                    // holds once the first test fails, so ties go to the device time.
                    if(Phonetime.compareTo(localtelTime)<0){
                        newTelTime=localtelTime;
                    }else if(Phonetime.compareTo(localtelTime)>=0){
                        newTelTime=Phonetime;
                    }
                }
                if (telCursor != null) {
                    telCursor.close();
                }
                String SMSlocaltelTime="";
                String SMSPhonetime= "";
                String SMSnewTime= "";
                String SMSselection = "address" + "=?";
                MsgOperate smsOperate = new MsgOperate(context);
                Uri SMS_INBOX = Uri.parse("content://sms/");
                //查询的字段
                String []smsprojection=new String[] {"address","body","date"};
                //排序方式
                String sortSMSOrder="date desc";
                cursor=resolver.query(SMS_INBOX, smsprojection, SMSselection, selectionArgs, sortSMSOrder);
                // Same guard as for calls: without a number, last_sms stays empty.
                if (tel != null && !tel.equals("")) {
                    if (cursor != null && cursor.getCount() > 0) {
                        SimpleDateFormat sfd = new SimpleDateFormat("yyyyMMddHHmmss");
                        cursor.moveToFirst();
                        // The SMS date column is also in milliseconds and is formatted into the
                        // same yyyyMMddHHmmss shape.
                        Date snmdate=new Date(Long.parseLong(cursor.getString(cursor.getColumnIndex("date"))));
                        SMSPhonetime = sfd.format(snmdate);//短信时间"yyyyMMddHHmmss"
                    }
                    //查询最后一次本地短信时间
                    SMSList= smsOperate.selectMsgByTel(tel, Util.UserAccount);
                    if(SMSList != null && SMSList.size()>0) {
                        Map<String, String> localtelSMSMap = SMSList.get(0);
                        SMSlocaltelTime = localtelSMSMap.get("Send_Time");//yyyy-MM-dd HH:mm:ss
                        // Send_Time in yyyy-MM-dd HH:mm:ss is rebuilt as yyyyMMddHHmmss. It keeps
                        // characters 0-3, 5-6, 8-9, 11-12, 14-15 and 17-18 and drops the
                        // separators. A null or shorter value throws, which ends the whole method
                        // with null.
                        SMSlocaltelTime=SMSlocaltelTime.substring(0,4)+SMSlocaltelTime.substring(5,7)+SMSlocaltelTime.substring(8,10)+
                                SMSlocaltelTime.substring(11,13)+SMSlocaltelTime.substring(14,16) + SMSlocaltelTime.substring(17,19);
                    }
                    // Same rule as for calls: the later of the device and local times wins, ties
                    // go to the device time, and no data on either side leaves an empty string.
                    if(SMSPhonetime.compareTo(SMSlocaltelTime)<0){
                        SMSnewTime=SMSlocaltelTime;
                    }else if(SMSPhonetime.compareTo(SMSlocaltelTime)>=0){
                        SMSnewTime=SMSPhonetime;
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }

                // Both keys are put even when empty, so every returned row carries them.
                per.put("last_tel", newTelTime);
                per.put("last_sms", SMSnewTime);
                listContents.add(per);
            }

            return listContents;
        }catch(Exception eNotFoundException){
            eNotFoundException.printStackTrace();
        }finally{
            // Closes whichever cursor was left open when an exception cut a round short.
            if(telCursor != null){
                telCursor.close();
            }
            if(cursor != null){
                cursor.close();
            }
        }

        return null;

    }

    /**
     * 根据link_id查询联系人表详细信息
     * */
    public Contacts selectContentsDetail(String linkid) {

        // Maps every column of the row with this Link_ID into a Contacts object and returns null
        // when no row matches.
        Contacts montents=null;
        Cursor cursor= null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            cursor=db.rawQuery("select * from Tbl_App_Contacts  where Link_ID=?",new String[]{String.valueOf(linkid)});
            // cursor.getCount()获取cursor下数据的个数
            int count=cursor.getCount();
            // cursor.moveToNext() 判断下一行是否存在
            if(count==0 || !cursor.moveToNext()){
                // moveToNext positions on the first row; if several rows share the Link_ID, only
                // that first one is read.
                return null;
            }
            montents = new Contacts();


            montents.setLink_ID(cursor.getString(cursor.getColumnIndex("Link_ID")));
            montents.setType(cursor.getString(cursor.getColumnIndex("Type")));
            montents.setSource(cursor.getString(cursor.getColumnIndex("Source")));
            montents.setUser_id(cursor.getString(cursor.getColumnIndex("User_ID")));
            montents.setTel(cursor.getString(cursor.getColumnIndex("Tel")));
            montents.setUser_name(cursor.getString(cursor.getColumnIndex("User_Name")));
            montents.setSort_key(cursor.getString(cursor.getColumnIndex("Sort_key")));
            montents.setSex(cursor.getString(cursor.getColumnIndex("Sex")));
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
            System.out.println("根据联系人id查询本地联系人详情----->"+montents);

        }catch(Exception ex){
            ex.printStackTrace();
            Log.i("TAG", "error" + ex.toString());
        }finally{
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return montents;

    }

    /**
     * 根据电话查询联系人表详细信息
     * */
    public Contacts selectContactByTel(String tel) {


        // Fetches the first row for this number whose Source is not 3, so rows added by
        // selectinsertContact are excluded. Only Link_ID, name, photo, number, hobby and sex are
        // filled.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor= null;
        try {
            cursor=db.rawQuery("select * from Tbl_App_Contacts where Tel=? and Source != 3 ",new String[]{String.valueOf(tel)});
            // cursor.getCount()获取cursor下数据的个数
            int count=cursor.getCount();
            if(count==0){
                return null;
            }
             // Only the first matching row is mapped.
             cursor.moveToFirst();
                Contacts  contents = new Contacts();
                // 第二个参数是指是哪一列
                contents.setLink_ID(cursor.getString(cursor.getColumnIndex("Link_ID")));
                contents.setUser_name(cursor.getString(cursor.getColumnIndex("User_Name")));
                contents.setUser_img(cursor.getString(cursor.getColumnIndex("User_Img")));
                contents.setTel(cursor.getString(cursor.getColumnIndex("Tel")));
                contents.setHobby(cursor.getString(cursor.getColumnIndex("Hobby")));
                contents.setSex(cursor.getString(cursor.getColumnIndex("Sex")));
                return contents;
        }catch(Exception ex){
            Log.i("TAG", "error" + ex.toString());
        }finally{
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return null;

    }

    /**
     * 挂断电话后新增本地联系人表
     * */
    public  Contacts selectinsertContact(String uid, String user_id, String tel) {

        // Adds a minimal row for a number not yet in the table and returns it as read back from
        // the database. If the number already exists, nothing is written and null is returned.
        Contacts contents =null;
        System.out.println("##电话结束后新增本地联系人===[uid==]"+uid+"[user_id==]"+user_id+"[tel==]"+tel);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        Cursor c1 = null;
        try {
            db.beginTransaction();// 手动设置开始事务

            cursor = db.rawQuery("select * from Tbl_App_Contacts where Tel=?", new String[]{String.valueOf(tel)});
            // The count is taken before closing, so the cursor variable can be reused for the
            // read-back query.
            int count = cursor.getCount();
            if (cursor != null) {
                cursor.close();
            }
            if (count == 0) {
                //归属
                String mArea = "";
                // Same range lookup as in insertContents; the first matching area row supplies the
                // ownership text.
                c1 = db.rawQuery("select * from Tbl_app_area where STARTNUM <= ? and ENDNUM >= ?",
                        new String[]{String.valueOf(tel), String.valueOf(tel)});
                if(c1.getCount() != 0){
                    c1.moveToFirst();
                    mArea = c1.getString(c1.getColumnIndex("PROVINCE_FLAG")) + c1.getString(c1.getColumnIndex("OwnerShip_Name"));
                }
                // 创建存放数据的ContentValues对象
                ContentValues values = new ContentValues();
                values.put("Uid", uid);
                // Type 2 with Source 3 marks rows added this way; name, sort key and the other
                // detail columns are left unset.
                values.put("Type", 2);

                values.put("Source", 3);
                values.put("User_ID", user_id);
                values.put("Tel", tel);
                values.put("OwnerShip", mArea);
                // Operator_Time uses the shared sdf field; Operator is not written here.
                values.put("Operator_Time", sdf.format(new Date()));
                values.put("Status", "1");
                System.out.println("【db】插入——电话结束后新增联系人到本地并查询tel=======" + tel);
                db.insert("Tbl_App_Contacts", null, values);
                //从服务器号码本地添加用户进来后需要判断一下
                cursor =db.rawQuery("select * from Tbl_App_Contacts where Tel=?", new String[]{String.valueOf(tel)});
                cursor.moveToFirst();
                contents = new Contacts();
                contents.setLink_ID(cursor.getString(cursor.getColumnIndex("Link_ID")));
                contents.setUid(cursor.getString(cursor.getColumnIndex("Uid")));
                contents.setUser_id(cursor.getString(cursor.getColumnIndex("User_ID")));
                contents.setTel(cursor.getString(cursor.getColumnIndex("Tel")));
                contents.setOwnership(cursor.getString(cursor.getColumnIndex("OwnerShip")));
                contents.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                System.out.println("【db】查询——电话结束后新增联系人到本地并查询tel=======" + cursor.getString(cursor.getColumnIndex("Tel")));
            }
            // Marked successful on both branches, so an existing number simply ends with an empty
            // commit.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Reset on failure so that a rolled-back insert is never returned as a new contact.
            contents = null;
        } finally {
            db.endTransaction();// 处理完成
            if (cursor != null) {
                cursor.close();
            }
            if (c1 != null) {
                c1.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return contents;

    }

    /**
     * 更新联系人表的status字段
     * @param link_id
     */
    public boolean updateStatus(String link_id){
         // Moves a row from pending (Status 1) to 2, which drops it from the results of
         // selectContactsByStatus.
         boolean ret=false;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
             ContentValues values = new ContentValues();
             values.put("Status", 2);
             db.update("Tbl_App_Contacts", values, "Link_ID=?", new String[]{link_id});
             // true means only that no exception occurred: the row count update reports is
             // ignored, so an unknown link_id also yields true.
             ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } finally {
             DatabaseManager.getInstance().closeDatabase();
        }
        return ret;

    }

    /**
     * 根据电话查询联系人表详细信息
     * */
    public Contacts selectContentsDetailByTel(String tel) {

        // Same full mapping as selectContentsDetail but keyed on Tel and without the Source
        // filter, so Source 3 rows are returned as well. The first matching row wins, and null
        // comes back when none matches.
        Contacts montents=null;
        Cursor cursor= null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            cursor=db.rawQuery("select * from Tbl_App_Contacts  where Tel=?",new String[]{String.valueOf(tel)});
            // cursor.getCount()获取cursor下数据的个数
            int count=cursor.getCount();
            // cursor.moveToNext() 判断下一行是否存在
            if(count==0 || !cursor.moveToNext()){
                return null;
            }
            montents = new Contacts();

            // 第二个参数是指是哪一列
            montents.setLink_ID(cursor.getString(cursor.getColumnIndex("Link_ID")));
            montents.setType(cursor.getString(cursor.getColumnIndex("Type")));
            montents.setSource(cursor.getString(cursor.getColumnIndex("Source")));
            montents.setUser_id(cursor.getString(cursor.getColumnIndex("User_ID")));
            montents.setTel(cursor.getString(cursor.getColumnIndex("Tel")));
            montents.setUser_name(cursor.getString(cursor.getColumnIndex("User_Name")));
            montents.setSort_key(cursor.getString(cursor.getColumnIndex("Sort_key")));
            montents.setSex(cursor.getString(cursor.getColumnIndex("Sex")));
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



        }catch(Exception ex){
            ex.printStackTrace();
            Log.i("TAG", "error" + ex.toString());
        }finally{
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return montents;
    }


}
