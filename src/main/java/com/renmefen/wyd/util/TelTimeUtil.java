/*
 * Splits two timestamps into static integer fields and compares them. getTelTime fills the
 * Int-prefixed fields from a fixed yyyyMMddHHmmss literal, getYear fills the lowercase fields from
 * the current clock, and compareTime reads both sets. Because this state is static and shared,
 * both fillers must run before compareTime; otherwise the untouched fields stay 0. Img_dateString
 * and Compare stand alone and build their results directly from the clock and a literal.
 */
package com.renmefen.wyd.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TelTimeUtil {
	
	/**
	 * These fields are filled by getTelTime and read by compareTime; Inths holds the hour plus the
	 * second.
	 */
	static int Intyear;
	static int Intmonth;
	static int Intday; 
	static int Inthou ; //时 
	static int Intseconds ;//秒 
	static int Intminute;//分
	static int Inths;//时+秒

	public static String getTelTime() throws ParseException{
		Calendar cad = Calendar.getInstance();
		String NewDate = "20120917104548";
		Date dates = new Date();
		// simpledate is declared further down, but as a static field it is set during class
		// initialization before this method can run. A literal that fails to parse throws
		// ParseException to the caller.
		dates = simpledate.parse(NewDate);
		System.out.println("最新转化date ------->" + dates);
		cad.setTime(dates);  
		Intyear = cad.get(Calendar.YEAR);  
		// Calendar.MONTH is 0-based, hence the + 1.
		Intmonth = cad.get(Calendar.MONTH) + 1;  
		Intday = cad.get(Calendar.DAY_OF_MONTH);  
		Inthou = cad.get(Calendar.HOUR_OF_DAY); //时 
		Intseconds = cad.get(Calendar.SECOND);//秒 
		Intminute = cad.get(Calendar.MINUTE);//分
		// Prefixing a zero and parsing back to int gives the same number, so 7 becomes "07" and
		// then 7 again; the stored fields are never padded.
		if(Intmonth < 10){
			Intmonth = Integer.parseInt(""+0+Intmonth);
		}
		if(Intday < 10){
			Intday = Integer.parseInt(""+0+Intday);
		}
		if(Inthou< 10){
			Inthou = Integer.parseInt(""+0+Inthou);
		}
		if(Intseconds< 10){
			Intseconds = Integer.parseInt(""+0+Intseconds);
		}
		if(Intminute< 10){
			Intminute = Integer.parseInt(""+0+Intminute);
		}
		Inths = Inthou+Intseconds;
		
		System.out.println("最新转化后的时间年份时间date ------->" + dates);
		System.out.println("最新转化后的时间年份 Intyear------->" + Intyear);  
		System.out.println("最新转化后的时间月份 Intmonth------->" + Intmonth);  
		System.out.println("最新转化后的时间日 Intday------->" + Intday);  
		System.out.println("最新转化后的时间时Inthou------->" + Inthou);
		System.out.println("最新转化后的时间分Intseconds------>" + Intseconds);
		System.out.println("最新转化后的时间秒Intminute------->" + Intminute);
	
		// The parsed values are kept only in the static fields, and the method returns null.
		return null;
	}
	/**
	 * 
	 *  人工答到时间
	 */
	public static String Img_dateString() {
		// Builds the current local time as yyyyMMddHHmmss. Every part except the year is padded to
		// two digits, so month 3 becomes "03" and minute 5 becomes "05".
		Calendar cal = Calendar.getInstance();
		// 当前年份
		String y = cal.get(Calendar.YEAR) + "";
		// 当前月份
		String m = (cal.get(Calendar.MONTH) + 1) + "";
		// 当前日期
		String d = cal.get(Calendar.DATE) + "";
		String h = cal.get(Calendar.HOUR_OF_DAY) + "";
		// 分
		String mi = cal.get(Calendar.MINUTE) + "";
		// 秒
		String s = cal.get(Calendar.SECOND) + "";
		if (m.length() == 1)
			m = "0" + m;
		if (d.length() == 1)
			d = "0" + d;
		if (h.length() == 1)
			h = "0" + h;
		if (mi.length() == 1)
			mi = "0" + mi;
		if (s.length() == 1)
			s = "0" + s;
		// 拼接为时间戳字符串
		return y + m + d + h + mi + s ;
	}
	
	/**
	 *  系统时间
	 */
	// 时间格式整理
	static SimpleDateFormat simpledate = new SimpleDateFormat(
			"yyyyMMddHHmmss");
	// 这里一定要注意是mm分钟，不能写成MM月了！
	static int year;
	static int month;
	static int day; 
	static int hour ; //时 
	static int second ;//秒 
	static int minute;//分
	static int hs;
	public static String getYear(){
		Calendar ca = Calendar.getInstance();
		// 取得系统当前时间
		ca.setTime(new Date()); 
		// The returned string is the current time as yyyyMMddHHmmss; the fields set below hold the
		// same values as unpadded integers.
		String date = simpledate.format(ca.getTime()); 
		
		year = ca.get(Calendar.YEAR);   
		month = ca.get(Calendar.MONTH) + 1;   
		day = ca.get(Calendar.DAY_OF_MONTH);   
		hour = ca.get(Calendar.HOUR_OF_DAY); //时    
		second = ca.get(Calendar.SECOND);//秒 
		minute = ca.get(Calendar.MINUTE);//分  
	
		if(month < 10){
			month = Integer.parseInt(""+0+month);
		}
		if(day < 10){
			day = Integer.parseInt(""+0+day);
		}
		if(hour< 10){
			hour = Integer.parseInt(""+0+hour);
		}
		if(second< 10){
			second = Integer.parseInt(""+0+second);
		}
		if(minute< 10){
			minute = Integer.parseInt(""+0+minute);
		}
		hs = hour+second;
		System.out.println("系统时间date ------->" + date); 
		System.out.println("系统--年份year ------->" + year);  
		System.out.println("系统--月份month ------->" + month);  
		System.out.println("系统--日期day ------->" + day);  
		System.out.println("系统--时间hour ------->" + hour);//时 
		System.out.println("系统--分钟minute ------->" + minute);//分 
		System.out.println("系统--秒数second ------->" + second);//秒
		
		System.out.println(date+"||"+year+"||"+month+"||"+day);
		return date;  
	}
	/**
	 *  对比时间
	 */
	 public static int compareTime(){
		 // Apart from the return value, every branch only prints: the result is Intmonth when the
		 // year and month match the current ones, and Intday otherwise.
		 int returnresult;
			// Within the same month, the day difference picks the case: 0 moves on to compare
			// hours, 1 means the previous day, and any other value prints the full date.
			if((year-Intyear == 0) && (month- Intmonth == 0 )){//年月相同
				if((day-Intday) == 0 ){//两个天相同
					//两个天相同，就看小时
					if((hour-Inthou) == 0 ){//两个小时相同
						//小时一样，就直接显示时和分
						System.out.println("1小时内显示具体时间---"+Intyear+"="+Intmonth+"="+Intday+"="+Inthou+"="+Intseconds+"="+Intminute);
					}else if((hour-Inthou) == 1 )//相差一个小时，需要换算
					{
						System.out.println("*AAA 当天超过1小时的，显示*时*分；-------->时:"+Inthou+"分："+Intminute);
						// e.g. Intminute 50 and minute 20 give 60 - 50 + 20 = 30.
						int calecu = 60-Intminute+minute ;
						// Here the hour difference is exactly 1, so this sum is the number of
						// minutes between the two times, and it is at most 60 whenever the current
						// minute does not exceed the stored one.
						if( calecu <= 60){
							System.out.println("*BBB 当天超过1小时的，显示*时*分；-------->时:"+Inthou+"分："+Intminute);
						}
					}
					if((hour-Inthou) > 1 )//相差超过一个小时
					{
						System.out.println("*CCC 当天超过1小时的，显示*时*分；-------->时:"+Inthou+"分："+Intseconds);
					}
				}else if((day-Intday) == 1 ){//相差一天
					System.out.println("当天0点前24小时内，显示昨天---"+Intday);
				}else {//其它天数差
					System.out.println("超过昨天的显示日期*月*日==========年："+Intyear+"月："+Intmonth+"日:"+Intday);
				}
				returnresult = Intmonth;
			}else{
				System.out.println("系统时间：===||"+year+"||"+month+"||"+day+"||"+hour+"||"+second+"||"+minute);
				System.out.println("用于对比的之间：===||"+Intyear+"||"+Intmonth+"||"+Intday+"||"+Inthou+"||"+Intseconds+"||"+Intminute);
				returnresult = Intday;
			}
		 return returnresult;
	 }
	 
	 
	/**
	 * Compares today's date with the date part of a fixed 14-character timestamp literal and
	 * returns that literal's hour and minute as "HH:mm".
	 */
	public static String Compare(){
	 SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	 String toDate ="20120917104548";
	 Date d1 = null;
	 Date d2 = null;
	 try {
	 // Formatting and then parsing with yyyyMMdd drops the time of day, so both values fall at the
	 // start of their local day.
	 d1 = sdf.parse(sdf.format(new Date()));
	 d2 = sdf.parse(toDate.substring(0, 8));
	 } catch (ParseException e) {
	 e.printStackTrace();
	 }
	 
	 long diff = d1.getTime() - d2.getTime();
	 // Splits the millisecond gap into days, leftover hours and leftover minutes: 90,000,000 ms
	 // gives 1 day with 3,600,000 ms left over, which is 1 hour and 0 minutes.
	 long days = diff / (1000 * 60 * 60 * 24);
	 long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
	 long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60);
	 String resulttime = "";
	 // A gap of two or more days only prints month, day and time; one day or less sets labelled
	 // text, which the hours check below then replaces.
	 if (days >=2) {
	 System.out.println("###超过昨天的显示日期*月*日--"+toDate.substring(4, 6)+"月"+toDate.substring(6, 8)+"日 "+toDate.substring(8, 10)+":"+toDate.substring(10, 12));
	 }else if (days >=1) {
	 resulttime = "超过昨天的显示日期*月*日--"+toDate.substring(8, 10)+":"+toDate.substring(10, 12);
	 }else  {
	 resulttime = "昨天-- " +toDate.substring(8, 10)+":"+toDate.substring(10, 12);
	 }
	 // Both branches assign the same HH:mm taken from characters 8–11 of the literal, so that is
	 // the result whatever the day count.
	 if (hours <=1) {
		 resulttime = toDate.substring(8, 10)+":"+toDate.substring(10, 12);
		 System.out.println("###1小时内显示具体时间==>"+toDate.substring(8, 10)+":"+toDate.substring(10, 12));
	 }else {
		 resulttime = toDate.substring(8, 10)+":"+toDate.substring(10, 12);
		 System.out.println("###当天超过1小时的，显示*时*分==>"+toDate.substring(8, 10)+":"+toDate.substring(10, 12));
	 }
	 
	 
	 return resulttime;
	 }
}
