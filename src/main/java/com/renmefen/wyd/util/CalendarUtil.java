/*
 * Date arithmetic helpers working on plain year, month and day integers with months numbered 1–12,
 * plus an interval counter over two Date values. getPreviousMonthDay and getNextDay both rely on
 * the Gregorian leap-year test, and getNextDay also asks getLastDayOfMonth where a month ends.
 * Their results are strings: dash-separated "yyyy-MM-dd" for the previous month and packed
 * "yyyyMMdd" for the next day. calInterval reads both dates through Calendar and chooses years,
 * months or days by a unit letter passed through cTrim.
 */
package com.renmefen.wyd.util;

import java.util.Calendar;
import java.util.Date;

public class CalendarUtil {
    /**
     * 功能：判断输入年份是否为闰年<br>
     *
     * @param year
     * @return 是：true 否：false
     */
    public static boolean isLeapYear(int year) {
        // Gregorian rule: divisible by 4 unless divisible by 100, except when divisible by 400;
        // 2000 gives true, 1900 false, 2024 true.
        if ((year % 4) == 0) {
            if ((year % 100) == 0) {
                if ((year % 400) == 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Steps back one month and clamps the day to that month's length; January wraps to December of
     * the year before. For (2024, 3, 31) the month becomes 2, day 31 reaches the February branch,
     * and since 2024 is leap the result is "2024-02-29".
     */
    public static String getPreviousMonthDay(int year, int month, int day) {
        String retdate = "";

        if (month == 1) {
            year = year - 1;
            month = 12;
        } else {
            month = month - 1;
        }

        // Only 31 is clamped here because 29 and 30 fit every month except February, which the
        // next check handles.
        if (day == 31)
            if (month == 4 || month == 6 || month == 9 || month == 11)
                day = 30;
        if (day == 29 || day == 30 || day == 31) {
            if (month == 2) {
                if (isLeapYear(year)) {
                    day = 29;
                } else {
                    day = 28;
                }
            }
        }
        // Month and day are zero-padded to two digits; the year is appended unpadded.
        retdate += year;
        if (month < 10) {
            retdate += "-0" + month;
        } else {
            retdate += "-" + month;
        }
        if (day < 10) {
            retdate += "-0" + day;
        } else {
            retdate += "-" + day;
        }
        return retdate;
    }
    
    /**
     * 功能：通过给定的日期，获得下一天把日期<br>
     *
     * @param year 日期的年部分
     * @param month 日期的月部分
     * @param day 日期的日部分
     * @return 下一天日期的String型
     */
    public static String getNextDay(int year, int month, int day) {
        String retDate;
        String strMonth;
        // December 31 is the only case that moves the year, so (2023, 12, 31) gives "20240101".
        if (month == 12 && day == 31) {
            retDate = (year + 1) + "0101";
        } else {
            // On a month's last day the result is day one of the next month, so (2023, 2, 28)
            // gives "20230301".
            if (getLastDayOfMonth(year, month) == day) {
                strMonth = String.valueOf(month + 1);// 下一个月
                if (strMonth.length() == 1) {
                    strMonth = "0" + strMonth;
                }

                retDate = year + strMonth + "01";
            } else {
                strMonth = String.valueOf(month);

                if (strMonth.length() == 1) {
                    strMonth = "0" + strMonth;
                }

                String strDay = String.valueOf(day + 1);
                if (strDay.length() == 1) {
                    strDay = "0" + strDay;
                }
                retDate = year + strMonth + strDay;
            }
        }

        return retDate;
    }

    /**
     * Returns the length of months 1–12 and 0 for any other month value.
     */
    private static int getLastDayOfMonth(int year, int month) {
        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
            return 31;
        }
        if (month == 4 || month == 6 || month == 9 || month == 11) {
            return 30;
        }
        if (month == 2) {
            if (isLeapYear(year)) {
                return 29;
            } else {
                return 28;
            }
        }
        return 0;
    }
    
    /**
     * Months come from Calendar.MONTH and are 0-based, and days come from DAY_OF_YEAR. A unit
     * other than Y, M or D in either case leaves the result at 0, and a null unit becomes an empty
     * string through cTrim.
     */
    public static int calInterval(Date Sdate, Date Bdate, String RateUnit) {
        int interval = 0;
        Calendar Scalendar = Calendar.getInstance();
        Scalendar.setTime(Sdate);
        int s_year = Scalendar.get(Calendar.YEAR);
        int s_month = Scalendar.get(Calendar.MONTH);
        int s_day = Scalendar.get(Calendar.DAY_OF_YEAR);

        System.out.println("【系统年】--->" + s_year + "【系统月】--->" + s_month + "【系统日】--->" + s_day);

        Calendar Dcalendar = Calendar.getInstance();
        Dcalendar.setTime(Bdate);
        int b_year = Dcalendar.get(Calendar.YEAR);
        int b_month = Dcalendar.get(Calendar.MONTH);
        int b_day = Dcalendar.get(Calendar.DAY_OF_YEAR);

        System.out.println("【来电人出身年】--->" + b_year + "【来电人出身月】--->" + b_month + "【来电人出身日】--->" + b_day);

        if (cTrim(RateUnit).equals("Y") || cTrim(RateUnit).equals("y"))
        {
            // Counts whole years from the start date to the end date, one less when the end month
            // comes earlier in the year than the start month; the day within the month is not
            // compared.
            interval = b_year - s_year;
            if (b_month < s_month)
                interval--;
        }

        if (cTrim(RateUnit).equals("M") || cTrim(RateUnit).equals("m"))
        {
            interval = (b_year - s_year) * 12 + b_month - s_month;

            System.out.println("开始月份----->" + s_month + "---结束月份----->" + b_month);
            System.out.println("---间隔的月份----->" + interval);
        }

        if (cTrim(RateUnit).equals("D") || cTrim(RateUnit).equals("d")) {
            // Takes the day-of-year difference and adds the length of each year from the start
            // year up to, but not including, the end year. Start day 360 of 2023 and end day 5 of
            // 2024 give 5 - 360 + 365 = 10.
            interval = b_day - s_day;

            System.out.println("开始日----->" + s_day + "---结束日----->" + b_day);

            System.out.println("---间隔的天数----->" + interval);
            for (int i = s_year; i < b_year; i++)
                interval += isLeapYear(i) ? 366 : 365;

        }

        return interval;
    }

    /**
     * Returns an empty string for null and the trimmed text otherwise, so callers can call equals
     * on the result without a null check.
     */
    public static String cTrim(String tStr) {
        String ttStr = "";
        if (tStr != null) {
            ttStr = tStr.trim();
        }

        return ttStr;
    }
}
