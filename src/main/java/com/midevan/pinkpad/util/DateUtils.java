package com.midevan.pinkpad.util;

import android.content.Context;
import android.content.res.Configuration;

import com.midevan.pinkpad.model.GlobalConfig;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static date helpers. The locale comes from init, and the formatters are built on first use and
 * then kept for later calls.
 */
public class DateUtils {

	private static final String TAG = "DateUtils";

	/**
	 * 24 * 60 * 60 * 1000 = 86400000; the other two constants are 60 * 60 * 1000 and 60 * 1000.
	 */
	public static final long MILLISECS_PER_DAY = 86400000;
	public static final long MILLISECS_PER_HOUR = 3600000;
	public static final long MILLISECS_PER_MINUTE = 60000;

	/**
	 * Stays null until init runs, and then the calendar getters fall back to the default locale.
	 */
	protected static Locale locale;
	
	/**
	 * Each is built on first use from the default locale at that moment, and later locale changes
	 * do not rebuild it. Each formats in the default time zone of the call.
	 */
	private static DateFormat shortDateFormat = null;
	private static DateFormat mediumDateFormat = null;
	private static DateFormat longDateFormat = null;
	
	private static SimpleDateFormat monthDayYearSimpleDateFormat = null;
	
	/**
	 * This lets us know the locale of the users device so we can respect their settings.
	 * @param ctx
	 */
	public static void init(Context ctx) {
		Configuration userConfig = new Configuration();
		android.provider.Settings.System.getConfiguration(ctx.getContentResolver(), userConfig); 
		// The locale is read from the system configuration and is used only by the calendar
		// getters.
		locale = userConfig.locale;
	}
	
	/**
	 * Get the appropriate calendar instance for the current global settings. (uses the current calendar and timezone)
	 * Note:  The time in the calendar is not necessarily the current time, but the time will be based on the current time.
	 * @return calendar
	 * */
	public static Calendar getCalendar() {
		Calendar cal = null;
		try {
			// Only use the locale once init has set it.
			if(locale != null)
				cal = Calendar.getInstance(locale);
		}
		catch(Exception e) {
			GlobalConfig.printLoge(TAG, e.getMessage(), e);
		}
		// No locale yet, or lookup failed: use the default locale and time zone.
		if(cal == null)
			cal = Calendar.getInstance();
		return cal;
	}
	
	/**
	 * Get the appropriate calendar instance for the current global settings. (uses the current calendar and timezone)
	 * Note: The time fields are not cleared here; callers set them as needed.
	 * @return calendar
	 * */
	public static Calendar getCalendarWithoutTime() {
		// This is the same as getCalendar, so the fields still hold the current time; every caller
		// must zero the time fields itself.
		Calendar cal = null;
		try {
			if(locale != null)
				cal = Calendar.getInstance(locale);
		}
		catch(Exception e) {
			GlobalConfig.printLoge(TAG, e.getMessage(), e);
		}
		if(cal == null)
			cal = Calendar.getInstance();
		return cal;
	}
	
	/**
	 * Given a string (MM-dd-yyyy) this will convert it to a date, it's assumed this is 
	 * in local time.
	 * 
	 * The time will be set to midnight.
	 * 
	 * @param dateStr
	 * @return
	 */
	public static Date convertToDate(String dateStr) {
		Date date = null;
		if(dateStr != null) {
			// Example: "04-15-2012" gives YEAR 2012, MONTH 3 (0-based) and DAY 15. Fewer than
			// three parts or non-numeric parts throw; null input returns null.
			String[] dateArr = dateStr.split("-"); //expects format: MM-dd-yyyy
		    
		    Calendar calendar = getCalendarWithoutTime();
    		calendar.set(Calendar.YEAR, Integer.parseInt(dateArr[2]));
    		calendar.set(Calendar.MONTH, Integer.parseInt(dateArr[0]) - 1);
    		calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateArr[1]));
    		calendar.set(Calendar.HOUR_OF_DAY, 0); //set the time to midnight
    		calendar.set(Calendar.MINUTE, 0);
    		calendar.set(Calendar.SECOND, 0);
    		calendar.set(Calendar.MILLISECOND, 0); 
    		date = calendar.getTime();
		}
		return date;
	}

	/**
	 * Get a formatted date string out of a date or a date in milliseconds.
	 * 
	 * @param date
	 * @param dateInMillis
	 * @param dateFormat
	 * @return
	 */
	public static String getFormattedDate(Date date, long dateInMillis, String dateFormat) {
		// A non-zero millis value wins over date, so 0 means "use date" and the epoch instant
		// itself can't be passed as millis.
		if(dateInMillis != 0) {
			date = new Date();
			date.setTime(dateInMillis);
		}
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		return sdf.format(date);
	}
	
	/*
	 * Return the date as a string in the format MM-dd-yyyy
	 */
	public static String dateStringAsMonthDayAndYear(Date date) {
		if(monthDayYearSimpleDateFormat == null)
			monthDayYearSimpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
		monthDayYearSimpleDateFormat.setTimeZone(TimeZone.getDefault());
		return monthDayYearSimpleDateFormat.format(date);
	}
	
	/*
	 * Return the date and month as a string in the local short format.
	 * (in order month first or day first based on the preference set by the user)
	 */
	public static String dateStringAsMonthAndDay(Context context, Date date) {
		/*
		 * NOTE: we get the dateFormatOrder (which is month first or day first depending on the
		 * user's preferences).  Then we remove the year part from the result since we don't
		 * want it in the format.
		 */
		char[] dateFormatOrder = android.text.format.DateFormat.getDateFormatOrder(context);
		// The order comes as one letter each, for example d, M, y, which gives d/M/y.
		String dateFormat = dateFormatOrder[0] + "/" + dateFormatOrder[1] + "/" + dateFormatOrder[2];
		// Strips the year part, leaving only the month and day order.
		dateFormat = dateFormat.replaceAll("/y", "").replaceAll("y/", "");
		//if we don't get one of the formats we expected, use the US version
		if(!dateFormat.equals("dd/MM") && !dateFormat.equals("d/M") && !dateFormat.equals("MM/dd") && !dateFormat.equals("M/d"))
			dateFormat = "M/d";
		// Passing 0 millis makes getFormattedDate use date.
		return getFormattedDate(date, 0, dateFormat);
	}
	
	/**
	 * Return the current date as a short, abbreviated String (in the local language).
	 * @param date date you want to convert to a string
	 * @return
	 */
	public static String  shortDateString(Date date){
		if(shortDateFormat == null)
			shortDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);  
		shortDateFormat.setTimeZone(TimeZone.getDefault());
		return shortDateFormat.format(date);
	}
	
	/**
	 * Return the current date as a medium (middle) length String (in the local language)
	 * @param date date you want to convert to a string
	 * @return
	 */
	public static String mediumDateString(Date date){
		if(mediumDateFormat == null)
			mediumDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
		mediumDateFormat.setTimeZone(TimeZone.getDefault());
		return mediumDateFormat.format(date); 
	}
	
	/**
	 * Return the current date as a detailed String (in the local language)
	 * @param date date you want to convert to a string
	 * @return
	 */
	public static String longDateString(Date date){
		if(longDateFormat == null)
			longDateFormat = DateFormat.getDateInstance(DateFormat.LONG);
		longDateFormat.setTimeZone(TimeZone.getDefault());
		return longDateFormat.format(date);
	}	
	
	/**
	 * format the input date into the format: "less than a minute ago" || "5 minutes ago" || "yesterday" || "5 days ago" 
	 * etc. (in english)
	 * 
	 * @param inputdate
	 * @return
	 */
	public static String getStringFromDate(String inputdate){
		//UTC times come in as yyyy-mm-dd HH:MM:SS
		if(inputdate == null) {
			return "";
		}
		//create the date object and get the utc time in milliseconds
		inputdate = inputdate.replace("T", " "); //remove the T between date and time
		inputdate = inputdate.replace("Z", ""); //remove the trailing Z (means GMT)
		SimpleDateFormat utcformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		utcformat.setTimeZone(TimeZone.getTimeZone("GMT"));

		//parse the string into a date
		Date date = null;
		try {
			date = utcformat.parse(inputdate);
		} catch (ParseException e) {
			//probably incorrect format
			return "";
		}
		long utcinputtime = date.getTime();
		
		//get the current date
		Date currentDate = new Date();
		
		//get the current time in milliseconds
		long utccurrenttime = currentDate.getTime();
		
		//determine the time difference in seconds
		double timeDiffSecs = (double) (utccurrenttime - utcinputtime) / 1000;
		
		//determine the time string to return
		if(timeDiffSecs < 60) { //if less than 1 minute only display "less than a minute ago"
			return "less than a minute ago";
		}
		else if (timeDiffSecs < (60*60)) { //less than an hour ago display minutes
			//convert time to minutes
			long timeDiffMins = Math.round(timeDiffSecs/60);
			if(timeDiffMins == 1)
				return "1 minute ago";
			else
				return timeDiffMins + " minutes ago";
		}
		else if (timeDiffSecs < (60*60*24)) { //less than a day ago, display hours
			long timeDiffHours = Math.round(timeDiffSecs/60/60);
			if(timeDiffHours == 1)
				return "1 hour ago";
			else
				return timeDiffHours + " hours ago";
		}
		else if(timeDiffSecs < (60*60*24*7)) { //less than a week, display days
			// 6.5 days rounds to 7, so the days branch can also return "last week".
			long timeDiffDays = Math.round(timeDiffSecs/60/60/24);
			if(timeDiffDays == 1)
				return "yesterday";
			else if(timeDiffDays == 7)
				return "last week";
			else
				return timeDiffDays + " days ago";
		}
		else { //display weeks
			// 1.4 weeks rounds to 1 and gives "last week"; 1.5 weeks gives "2 weeks ago".
			long timeDiffWeeks = Math.round(timeDiffSecs/60/60/24/7);
			if(timeDiffWeeks == 1)
				return "last week";
			else
				return timeDiffWeeks + " weeks ago";
		}
	}
	
	/**
	 * Given a start date, and a number of days before the start date, return a string in the log format.
	 * This correctly handles months and years.
	 * @param date MM-dd-yyyy format
	 * @return
	 */
	public static String getPrevDateStr(String date, int howMany) {
		// getMonth is 0-based and getYear counts from 1900, hence the +1 and +1900. Single digits
		// are padded, so March 5 gives "03-05-2012".
		Date prevDate = getPrevDate(date, howMany);
		//return a string in the format MM-dd-yyyy
		String month = String.valueOf(prevDate.getMonth() + 1);
		if(month.length() == 1)
			month = "0" + month;
		String day = String.valueOf(prevDate.getDate());
		if(day.length() == 1)
			day = "0" + day;
		return month + "-" + day + "-" + String.valueOf(prevDate.getYear() + 1900);		
	}
	
	/**
	 * Given a start date and a number of days before the start date, return a Date representing 
	 * that date.  Time will be set to midnight. This correctly handles months and years.
	 * @param date MM-dd-yyyy format
	 * @return
	 */
	public static Date getPrevDate(String date, int howMany) {
		String[] dateArr = date.split("-"); //get the month, day and year as ints -- format is MM-dd-yyyy
		Calendar calendar = getCalendarWithoutTime();
		calendar.set(Calendar.YEAR, Integer.parseInt(dateArr[2]));
		calendar.set(Calendar.MONTH, (Integer.parseInt(dateArr[0]) - 1)); //calendar months are 0-11 but log months are 1-12
		calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateArr[1]));
		calendar.set(Calendar.HOUR_OF_DAY, 0); //set the time to midnight
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		//subtract the number of days
		calendar.add(Calendar.DATE, -howMany);
		
		//return the date
		return calendar.getTime();
	}
	
	/**
	 * Given a start date, and a number of days after the start date, return a string in the log format.
	 * This correctly handles months and years.
	 * @param date MM-dd-yyyy format
	 * @return
	 */
	public static String getNextDateStr(String date, int howMany) {
		Date nextDate = getNextDate(date, howMany);
		//return a string in the format MM-dd-yyyy
		String month = String.valueOf(nextDate.getMonth() + 1);
		if(month.length() == 1)
			month = "0" + month;
		String day = String.valueOf(nextDate.getDate());
		if(day.length() == 1)
			day = "0" + day;
		return month + "-" + day + "-" + String.valueOf(nextDate.getYear() + 1900);		
	}
	
	/**
	 * Given a start date and a number of days after the start date, return a Date representing 
	 * that date.
	 * Time will be set to midnight
	 * This correctly handles months and years.
	 */
	public static Date getNextDate(String date, int howMany) {
		String[] dateArr = date.split("-"); //get the month, day and year as ints -- format is MM-dd-yyyy
		Calendar calendar = getCalendarWithoutTime();
		calendar.set(Calendar.YEAR, Integer.parseInt(dateArr[2]));
		calendar.set(Calendar.MONTH, (Integer.parseInt(dateArr[0]) - 1)); //calendar months are 0-11 but log months are 1-12
		calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateArr[1]));
		calendar.set(Calendar.HOUR_OF_DAY, 0); //set the time to midnight
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		//add the number of days
		calendar.add(Calendar.DATE, howMany);
		
		//return the date
		return calendar.getTime();
	}
	
	/*
	 * Takes local milliseconds, adds the local offset and gives back seconds.
	 */
	public static long toUtc(Context ctx, long date) {
		Calendar cal = getCalendar();
		TimeZone tz = cal.getTimeZone();
		// The offset is taken at that instant, so it includes daylight saving. With -5 h, 0 ms
		// becomes -18000 s.
		long theOffset = tz.getOffset(date);
		return (date+theOffset)/1000;
	}
	
	/*
	 * Takes UTC seconds since Jan 1 1970, and subtracts the local offset gives back local milliseconds.
	 */
	public static long fromUtc(Context ctx, long date) {
		// Input is seconds; the offset is looked up at the converted millisecond instant.
		date = date * 1000; //convert to milliseconds
		Calendar cal = getCalendar();
		TimeZone tz = cal.getTimeZone();
		long theOffset = tz.getOffset(date);
		return (date-theOffset);
	}

	public static Date removeTime(Date date) {
		Calendar cal = getCalendarWithoutTime();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
	
	/**
	 * Combine the date part from one date with the time part of another.
	 * 
	 * @param date
	 * @param time
	 * @return
	 */
	public static Date combineDateWithTime(Date date, Date time) {
		// Null date gives null; null time gives midnight of date.
		if(date == null) {
			return null;
		}
		
		//get a calendar and set the date part
		Calendar cal = getCalendarWithoutTime();
		cal.setTime(date);
		
		//set the time part
		if(time != null) {
			// Hour, minute and second are read from time in the default time zone.
			cal.set(Calendar.HOUR_OF_DAY, time.getHours());
			cal.set(Calendar.MINUTE, time.getMinutes());
			cal.set(Calendar.SECOND, time.getSeconds());
		}
		else {  //if no time passed, set to midnight
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
		}
		
		//set milliseconds to zero and return the date
		cal.set(Calendar.MILLISECOND, 0); 
		return cal.getTime();
	}

    /**
     * Return today's date at midnight.
     * @return
     */
    public static Date todayWithoutTime() {
    	Calendar cal = getCalendar();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
	
	/**
	 * Return the last day of the month as a date with zero out time fields (midnight).
	 * @param month 0-11
	 * @return AS A DATE
	 */
	public static Date getLastDayOfMonth (int year, int month) {
		// Years below 1900 are treated as Date.getYear-style offsets, so 112 gives 2012.
		if(year < 1900)
			year = year + 1900;
		Calendar calendar = getCalendarWithoutTime();
		
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Go to the first day of the next month and step back one day, which avoids month-length
		// tables. Month 1 of 2012 gives Mar 1 and then Feb 29.
		calendar.add(Calendar.MONTH, 1);
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		
		return calendar.getTime();
	}
	
	/**
	 * Return the first day of the month as a date with zero out time fields (midnight).
	 * @param month 0-11
	 * @return AS A DATE
	 */
	public static Date getFirstDayOfMonth (int year, int month) {
		if(year < 1900)
			year = year + 1900;
		Calendar calendar = getCalendarWithoutTime();
		
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0); 
		
		return calendar.getTime();
	}
	
	/**
	 * Return the beginning of a month given a source month and year and a number of months to look ahead or go back.
	 * @param month 0-11
	 * @return
	 */
	public static Date beginningOfMonth(int month, int year, int numMonthsLookAhead) {
		
		//move a month ahead or behind as necessary
		month = month + numMonthsLookAhead;
		//if we go past the end of the year, set accordingly
		if(month > 11) {
			// Only one 12-month adjustment is made. Example: month 10 plus 3 gives 13, which
			// becomes month 1 of the next year.
			year = year + 1;
			month  = month - 12;
		}
		//if we go past the beginning of the year for a previous month, set accordingly.
		if(month < 0) {
			year = year - 1;
			month  = month + 12;
		}
		//format the results and return the date
		return getFirstDayOfMonth(year, month);	
	}
	
	/**
	 * Return a date given the month (0-11), day (1-31) and year (4 digit year)
	 * with 0 for the time.
	 * @param month
	 * @param day
	 * @param year
	 * @return
	 */
	public static Date dateForMonthDayYear(int month, int day, int year) {
		Calendar calendar = getCalendar();
		// The seconds are zeroed here, but set(y,m,d,h,m,s) leaves milliseconds alone, hence the
		// next line.
		calendar.set(year, month, day, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}
	
	/**
	 * Add a number of days to a date, return the result as a new date.
	 * @param date
	 * @param numDays
	 * @return
	 */
	public static Date addToDate(Date date, int numDays) {
		//if there is no date return null
		if(date == null)
			return null;
		
		Calendar calendar = getCalendarWithoutTime();
		calendar.setTime(date);
		// add on DATE keeps the wall-clock time across daylight-saving changes.
		calendar.add(Calendar.DATE, numDays);
		return calendar.getTime();
	}
	
	
	/**
	 * Subtract a number of days from a date, return the result as a new date.
	 * @param date
	 * @param numDays
	 * @return
	 */
	public static Date subtractFromDate(Date date, int numDays) {
		//if there is no date return null
		if(date == null)
			return null;
		
		Calendar calendar = getCalendarWithoutTime();
		calendar.setTime(date);
		calendar.add(Calendar.DATE, -numDays);
		return calendar.getTime();
	}
	
	
	/**
	 * Finds and returns the difference in days from date1 to date2 (negative if date2 is before date1).
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static int differenceInDaysBetweenDates(Date date1, Date date2) {
		Calendar start = getCalendarWithoutTime(), end = getCalendarWithoutTime();
		start.setTime(date1);
		end.setTime(date2);
		//need to use utc times to correctly handle daylight savings (because when time springs forward one day will only be 23 hours in length)
		long endL = end.getTimeInMillis() +  end.getTimeZone().getOffset(end.getTimeInMillis());
		long startL = start.getTimeInMillis() + start.getTimeZone().getOffset(start.getTimeInMillis());
		// Integer division truncates toward zero, so 1.5 days gives 1 and -1.5 gives -1.
		return (int)((endL - startL)/MILLISECS_PER_DAY);
	}
	
}
